/*
 * Runs a Steam account check screen: it shows eight check rows in a fixed order in a RecyclerView,
 * starts a check through AccountCheckViewModel when submit or reload is tapped, and shows the
 * result as a status per row, a total score and a verdict line. On open, initView loads help URLs
 * and the last cached result from prefsHelper, so the list starts from the previous outcome or
 * from placeholder rows. Each result that reaches steamAccountInfo does one of two things. Either
 * it shows the checking state and schedules a second-pass request, or dataWrapper maps it into
 * rows and setContent sums them. Every result is also cached for next time. A pulsing search-icon
 * animation runs while a check is pending and is cancelled when a final result arrives.
 */
package com.dalbemex.component.check

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.check.bean.CheckBodyBean
import com.dalbemex.component.check.bean.CheckListBean
import com.dalbemex.component.check.bean.CheckResultBean
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.bean.WebUrlBean
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.color
import com.dalbemex.component.common.util.sizeSpan
import com.dalbemex.component.common.util.colorAndSizeSpan
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.setGone
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.setActTitle
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_check.*

@Route(path = "/check/main")
class AccountCheckActivity : BaseActivity() {

    // Help URLs parsed from the prefsHelper.mUrls JSON. This stays null when that string is empty.
    // A pending row that would use one of these URLs then gets an empty actionUrl, and the click
    // handler ignores it.
    private var mH5Url: WebUrlBean? = null

    lateinit var viewModel: AccountCheckViewModel

    // Filled from the "steamId" intent extra by the ARouter injector. It stays "" when the extra
    // is absent, and it is sent with every check request.
    @Autowired(name = "steamId")
    @JvmField
    var mSteamId: String = ""

    // Rebuilt wholesale by one of the three builders below, always as eight rows in a fixed order.
    // setContent and the click handler read these rows by position.
    private val mItems = ArrayList<CheckListBean>()
    private val mAdapter by lazy { CheckAdapter(mItems) }

    // Built once by doAnimator. It starts on each submit or reload and is cancelled when a final
    // result arrives or the screen is destroyed.
    val animatorSet = AnimatorSet()

    override fun setLayout(): Int = R.layout.activity_check

    override fun initView() {
        setActTitle(this, string(R.string.account_check))
        // This must run before defaultContent. A cached result is mapped through dataWrapper,
        // which reads mH5Url for the help links.
        if (prefsHelper.mUrls.isNotEmpty()) {
            mH5Url = Gson().fromJson(prefsHelper.mUrls, WebUrlBean::class.java)
        }
        defaultContent()
        doAnimator()
        setAdapter()

        // Check type 1 is the first pass. These listeners only fire after initView returns, and by
        // then viewModel has been assigned below.
        tv_submit.click {
            animatorSet.start()
            viewModel.toCheck(CheckBodyBean(mSteamId, 1)).addTo(mCompositeDisposable)
        }

        tv_open_helper.click {
            startActivity("/assistant/un_open").navigation()
        }

        tv_reload.click {
            animatorSet.start()
            viewModel.toCheck(CheckBodyBean(mSteamId, 1)).addTo(mCompositeDisposable)
        }

        viewModel = obtainViewModel(AccountCheckViewModel::class.java)
        viewModel.apply {

            steamAccountInfo.observe(this@AccountCheckActivity, {

                if (it.data?.isChecking == 1) { // 开始检测

                    // Each response still marked as checking schedules another type-2 request 2000
                    // ms later. Polling therefore repeats until a response arrives with isChecking
                    // other than 1.
                    tv_submit.postDelayed({
                        // 开始二次检测
                        viewModel.toCheck(CheckBodyBean(mSteamId, 2)).addTo(mCompositeDisposable)
                    }, 2000)

                    dataRefresh()
                    checking()
                } else {
                    dataWrapper(it.data)
                    setContent()
                    animatorSet.cancel()
                }

                // The result is cached whether or not the check has finished. On the next launch,
                // defaultContent maps this JSON straight through dataWrapper.
                prefsHelper.mCheck = Gson().toJson(it.data)
            })

            dataLoading.observe(this@AccountCheckActivity, {

            })
        }



    }

    private fun setAdapter() {
        //设置 RecyclerView 布局管理器为垂直布局
        rv.layoutManager = LinearLayoutManager(mContext)
        //设置 item 大小不随内容的变化而变化
        rv.setHasFixedSize(true)
        //设置Adapter
        rv.adapter = mAdapter
        //设置子 item 点击事件
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val bean = mItems[position]
            if (bean.status == 2 && bean.actionUrl.isNotEmpty()) { // 待处理且url不为空
                // Positions are tied to the fixed row order built in dataWrapper: 0 is the first
                // row, 5 the sixth; rows 6 and 7 hold a hint, not a link; every other pending row
                // opens actionUrl in the login page.
                when (position) {
                    // Rows 0 and 5 carry resource text rather than a URL in actionUrl. Whenever
                    // either of them is pending, its position alone decides where it goes.
                    0 -> {
                        startActivity("/setting/steam_link")
                            .withString("steamId", mSteamId)
                            .navigation()
                    }
                    5 -> {
                        startActivity("/assistant/un_open").navigation()
                    }
                    6, 7 -> {}
                    else -> {
                        startActivity("/check/steamlogin")
                            .withString("url", bean.actionUrl)
                            .navigation()
                    }
                }

            }
        }
    }

    private fun doAnimator() {
        val scaleX = ObjectAnimator.ofFloat(iv_search, "scaleX", 1f, 0.5f, 1f)
        scaleX.repeatCount = ValueAnimator.INFINITE

        val scaleY = ObjectAnimator.ofFloat(iv_search, "scaleY", 1f, 0.5f, 1f)
        scaleY.repeatCount = ValueAnimator.INFINITE

        animatorSet.playTogether(scaleX, scaleY)
        // On an AnimatorSet this duration applies to both child animators. Each 1 → 0.5 → 1 pulse
        // takes one second and repeats without end.
        animatorSet.duration = 1000

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            // Cancelling the set also ends it, so this restores full size when a result stops the
            // pulse partway through.
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                iv_search.scaleX = 1f
                iv_search.scaleY = 1f
            }
        })

    }

    // Placeholder rows with the same titles and points as the result rows. Status is 3 when isload
    // is true and 0 otherwise; defaultContent only calls it with false.
    private fun dataWrapper(
        isload: Boolean = false
    ) {
        mItems.clear()
        mItems.add(CheckListBean(string(R.string.item1), if (isload) 3 else 0, 10))
        mItems.add(CheckListBean(string(R.string.item2), if (isload) 3 else 0, 10))
        mItems.add(CheckListBean(string(R.string.item3), if (isload) 3 else 0, 10))
        mItems.add(CheckListBean(string(R.string.item4), if (isload) 3 else 0, 20))
        mItems.add(CheckListBean(string(R.string.item5), if (isload) 3 else 0, 10))
        mItems.add(CheckListBean(string(R.string.item6), if (isload) 3 else 0, 20))
        mItems.add(CheckListBean(string(R.string.item7), if (isload) 3 else 0, 10))
        mItems.add(CheckListBean(string(R.string.item8), if (isload) 3 else 0, 10))
        mAdapter.notifyDataSetChanged()
    }

    // Gives every row status 100 while a check is running, keeping the same row order and point
    // values.
    internal fun dataRefresh() {
        mItems.clear()
        mItems.add(CheckListBean(string(R.string.item1), 100, 10))
        mItems.add(CheckListBean(string(R.string.item2), 100, 10))
        mItems.add(CheckListBean(string(R.string.item3), 100, 10))
        mItems.add(CheckListBean(string(R.string.item4), 100, 20))
        mItems.add(CheckListBean(string(R.string.item5), 100, 10))
        mItems.add(CheckListBean(string(R.string.item6), 100, 20))
        mItems.add(CheckListBean(string(R.string.item7), 100, 10))
        mItems.add(CheckListBean(string(R.string.item8), 100, 10))
        mAdapter.notifyDataSetChanged()
    }


    // Maps each result field to (status, grade, actionUrl): 1 passed with its points, 2 pending
    // with 0 points and a hint or help URL, 0 for unknown codes and missing fields, so every row
    // keeps its position.
    private fun dataWrapper(
        data: CheckResultBean?
    ) {
        mItems.clear()

        data?.tokenStatus.let {
            val (status, grade, actionUrl) = when(it) {
                0 -> Triple(2, 0, string(R.string.item_result_3))
                1 -> Triple(1, 10, "")
                2 -> {
                    Triple(
                        2,
                        0,
                        string(R.string.item_result_3)
                    )
                }
                else -> Triple(0, 0, "")
            }

            mItems.add(
                CheckListBean(
                    string(R.string.item1),
                    status,
                    grade,
                    actionUrl
                )
            )
        }
        data?.isPublic.let {
            val (status, grade, actionUrl) = when (it) {
                0 -> Triple(2, 0, mH5Url?.steamOpenUrl ?: "")
                1 -> Triple(1, 10, "")
                else -> Triple(0, 0, "")
            }

            mItems.add(
                CheckListBean(
                    string(R.string.item2),
                    status,
                    grade,
                    actionUrl
                )
            )
        }
        data?.isHanging.let {
            val (status, grade, actionUrl) = when (it) {
                1 -> Triple(2, 0, mH5Url?.accountHoldUrl ?: "")
                0 -> Triple(1, 10, "")
                else -> Triple(0, 0, "")
            }

            mItems.add(
                CheckListBean(
                    string(R.string.item3),
                    status,
                    grade,
                    actionUrl
                )
            )
        }
        data?.isTradeable.let {
            val (status, grade, actionUrl) = when (it) {
                0 -> Triple(2, 0, mH5Url?.accountTradeUrl ?: "")
                1 -> Triple(1, 20, "")
                else -> Triple(0, 0, "")
            }

            mItems.add(
                CheckListBean(
                    string(R.string.item4),
                    status,
                    grade,
                    actionUrl
                )
            )
        }
        data?.apiKeyStatus.let {
            val (status, grade, actionUrl) = when (it) {
                0 -> Triple(2, 0, mH5Url?.apiKeyHelpUrl ?: "")
                2 -> {
                    Triple(
                        2,
                        0,
                        mH5Url?.apiKeyHelpUrl ?: ""
                    )
                }
                1 -> Triple(1, 10, "")
                else -> Triple(0, 0, "")
            }

            mItems.add(
                CheckListBean(
                    string(R.string.item5),
                    status,
                    grade,
                    actionUrl
                )
            )
        }
        data?.hasBot.let {
            val (status, grade, actionUrl) = when (it) {
                0 -> Triple(2, 0, string(R.string.item_result_2))
                1 -> Triple(1, 20, "")
                else -> Triple(0, 0, "")
            }

            mItems.add(
                CheckListBean(
                    string(R.string.item6),
                    status,
                    grade,
                    actionUrl
                )
            )
        }
        // Fewer than 10 friends marks the row pending and puts the count into the hint; for
        // example, 7 gives the text with "7". Exactly 10 passes with 10 points.
        data?.friendsCount.let {
            val (status, grade, actionUrl) = if (it == null) Triple(0, 0, "") else if (it < 10) Triple(
                2,
                0,
                string(
                    R.string.detect_current_friends,
                    it.toString()
                )
            ) else Triple(1, 10, "")

            mItems.add(
                CheckListBean(
                    string(R.string.item7),
                    status,
                    grade,
                    actionUrl
                )
            )
        }
        // gameTime below 6000 fails; e.g. 5999 shows 99, the minutes rounded down.
        data.let {
            // Here data itself is tested, because gameTime is read without a safe call. A null
            // result gives status 0.
            val (status, grade, actionUrl) =
                if (it == null) Triple(0, 0, "") else if (it.gameTime < 6000) Triple(
                    2,
                    0,
                    string(
                        R.string.detect_current_online_time,
                        Math.floor(it.gameTime / 60).toInt().toString()
                    )
                ) else Triple(1, 10, "")

            mItems.add(
                CheckListBean(
                    string(R.string.item8),
                    status,
                    grade,
                    actionUrl
                )
            )
        }

        mAdapter.notifyDataSetChanged()
    }

    // Only swaps the header texts and hides both action views. dataRefresh resets the row list
    // separately.
    internal fun checking() {
        tv_top1.text = string(R.string.detect_checking)
        tv_top2.text = string(R.string.detect_wait_patiently)
        tv_submit.setGone()
        ll_bottom.setGone()
    }

    private fun defaultContent() {
        // When a cached result exists, it is shown with its score. Without one, the header
        // enlarges the tv_top_1_5 text inside tv_top_1 to 1.2×, and the placeholder rows are shown
        // with no score.
        if (!TextUtils.isEmpty(prefsHelper.mCheck)) {
            val data = Gson().fromJson(prefsHelper.mCheck, CheckResultBean::class.java)
            dataWrapper(data)
            setContent()
        } else {
            val item_1_5 = string(R.string.tv_top_1_5)
            val item_1 = string(R.string.tv_top_1, item_1_5)
            val item_2 = string(R.string.tv_top_2)
            // The span starts where the inserted text begins in the formatted string and ends at
            // that start plus the text's length.
            sizeSpan(
                tv_top1,
                item_1,
                arrayOf(IntRange(item_1.indexOf(item_1_5), (item_1.indexOf(item_1_5) + item_1_5.length))),
                1.2f
            )
            tv_top2.text = item_2
            dataWrapper(false)
        }
    }

    internal fun setContent() {
        ll_bottom.setGone()
        tv_submit.setVisible()
        // Sums grade over all rows. Passed rows carry their points and other rows carry 0, so the
        // maximum is 10+10+10+20+10+20+10+10 = 100.
        var score = 0
        mItems.forEach {
            score += it.grade
        }

        prefsHelper.mCheckScore = score

        // For example, if everything passed except the bot row, the score is 80, which falls in
        // the white band. Only a full 100 reaches the last color.
        val scoreColor = when {
            score < 20 -> color(R.color.colorFF5650)
            score < 60 -> Color.parseColor("#FFB000")
            score < 100 -> Color.WHITE
            else -> Color.parseColor("#23FFD1")
        }

        // scoreHighlight is found inside scoreText, and that span is colored and drawn at 2× size.
        val scoreText = string(R.string.tv_top_1_result, score.toString())
        val scoreHighlight = string(R.string.tv_top_1_result_1, score.toString())

        colorAndSizeSpan(
            tv_top1,
            scoreText,
            arrayOf(
                IntRange(
                    scoreText.indexOf(scoreHighlight),
                    (scoreText.indexOf(scoreHighlight) + scoreHighlight.length)
                )
            ),
            scoreColor,
            2f
        )

        // The "one-click enable" row replaces the submit button only when rows 0 and 1 passed and
        // row 5 (bot) is pending; dataWrapper(data) always adds all eight rows.
        if (mItems[0].status == 1 && mItems[1].status == 1 && mItems[5].status == 2) {
            // 一键开启
            tv_submit.setGone()
            ll_bottom.setVisible()
        } else {
            ll_bottom.setGone()
            tv_submit.setVisible()
        }


        // The verdict checks run from the weakest result upward, and the first match returns. If
        // no branch matches, for example when row 0 has status 0, tv_top2 keeps its previous text.
        if (mItems[0].status == 2 || mItems[1].status == 2 || mItems[3].status == 2) {
            tv_top2.text = string(R.string.tv_top_2_result_0)
            return
        }

        if (mItems[0].status == 1 && mItems[1].status == 1 && mItems[3].status == 1 && (mItems[2].status == 2 || mItems[4].status == 2)) {
            tv_top2.text = string(R.string.tv_top_2_result_40)
            return
        }

        // With rows 0–4 all passed, a pending bot row gives the 60 text. Rows 6 and 7 both passed
        // give 100, and any other combination gives 80.
        if (mItems[0].status == 1 && mItems[1].status == 1 && mItems[3].status == 1 && mItems[2].status == 1 && mItems[4].status == 1) {
            if (mItems[5].status == 2) {
                tv_top2.text = string(R.string.tv_top_2_result_60)
            } else
                if (mItems[6].status == 1 && mItems[7].status == 1) {
                    tv_top2.text = string(R.string.tv_top_2_result_100)
                } else {
                    tv_top2.text = string(R.string.tv_top_2_result_80)
                }
            return
        }


    }

    // Stops the endlessly repeating pulse so it does not keep running after the activity is gone.
    override fun onDestroy() {
        super.onDestroy()
        animatorSet.cancel()
    }
}
