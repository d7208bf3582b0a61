/*
 * Shows the task-center screen: it loads the pending ZBT reward through TaskViewModel, displays
 * the amount and contribution value, and lets the user claim it. Each info response calls down(),
 * which replaces the running countdown. When that countdown emits zero it requests the info again,
 * so loading and counting keep cycling. Claim results arrive through stateReceive and zero the
 * displayed amount. Rx subscriptions are added to mCompositeDisposable, and three text links parse
 * the stored URL JSON to open a web route.
 */
package com.dalbemex.zbt.ui.my

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.bean.WebUrlBean
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.color
import com.dalbemex.component.common.util.colorSpan
import com.dalbemex.component.common.util.countDown
import com.dalbemex.component.common.util.getCountTime
import com.dalbemex.component.common.util.keepFour
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toNextPage
import com.dalbemex.component.common.util.toast
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.ZbtReceiveBodyBean
import com.google.gson.Gson
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_task_center.*

@Route(path = "/person/task_center")
class TaskCenterActivity : BaseActivity() {
    // Assigned in initView before the observers are registered; the click lambdas read it only
    // when tapped, which happens after initView has returned.
    private lateinit var mViewModel: TaskViewModel

    // Pending amount as text, sent when claiming; it stays empty until the first info response
    // with data arrives.
    private var amount: String = ""
    // Holds only the latest countdown so that a newer response can dispose of it before starting
    // another.
    private var mCountDown: Disposable? = null

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text = string(R.string.task_center)

        findViewById<ImageView>(R.id.iv_back).click {
            onBackPressed()
        }

        tv_get_more.click {
            // Navigates only when URL JSON has been stored, so an empty preference makes the tap
            // do nothing; the JSON is parsed again on every tap.
            if (prefsHelper.mUrls.isNotEmpty()) {
                val bean =
                    Gson().fromJson(prefsHelper.mUrls, WebUrlBean::class.java)
                toNextPage {
                    route = "/ui/web"
                    params = arrayOf("url" to bean.moreCvUrl)
                }
            }
        }

        tv_zbt_description.click {
            if (prefsHelper.mUrls.isNotEmpty()) {
                val bean =
                    Gson().fromJson(prefsHelper.mUrls, WebUrlBean::class.java)
                toNextPage {
                    route = "/ui/web"
                    params = arrayOf("url" to bean.zbtAndCvUrl)
                }
            }
        }

        tv_zbt_info.click {
            if (prefsHelper.mUrls.isNotEmpty()) {
                val bean =
                    Gson().fromJson(prefsHelper.mUrls, WebUrlBean::class.java)
                toNextPage {
                    route = "/ui/web"
                    params = arrayOf("url" to bean.zbtSendUrl)
                }
            }
        }

        tv_submit.click {
            // Sends the amount from the latest info response; the outcome reaches the stateReceive
            // observer rather than this lambda.
            mViewModel.receiveZbt(ZbtReceiveBodyBean(amount)).addTo(mCompositeDisposable)
        }
        mViewModel = obtainViewModel(TaskViewModel::class.java)
        // First info request; later ones come from the countdown reaching zero.
        mViewModel.loadReceiveZbtInfo().addTo(mCompositeDisposable)

        mViewModel.receiveZbtInfo.observe(this, Observer {
            // Responses without data are ignored, which leaves the previous values and countdown
            // in place.
            it.data?.run {
                amount = zbtAmount.toString()
                tv_wait_get_zbt.text = zbtAmount.keepFour()
                tv_today.text = contributionValue
                // Restarts the countdown from the remaining time in this response.
                down(remainTime)
                // Claiming is allowed only while something is pending, so an amount of 0 disables
                // the button.
                tv_submit.isEnabled = zbtAmount > 0
            }
        })
        // Runs for every value posted after a claim; the display is zeroed locally instead of
        // being reloaded.
        mViewModel.stateReceive.observe(this, Observer {
            toast(string(R.string.task_get_zbt_success))
            tv_submit.isEnabled = false
            tv_wait_get_zbt.text = "0.0000"
        })
    }

    override fun setLayout(): Int {
        return R.layout.activity_task_center
    }

    // Counts down to the next exchange, reloading the info when it reaches zero
    // and highlighting the remaining time in the label.
    private fun down(time: Int) {
        // Every info response starts a new countdown subscription in place of the earlier one.
        mCountDown?.dispose()
        mCountDown = countDown(time).subscribe {
            // On zero it reloads, and the new response calls down again, which replaces this
            // subscription.
            if (it != null && it == 0) {
                mViewModel.loadReceiveZbtInfo().addTo(mCompositeDisposable)
            }
            val times = getCountTime(it, prefsHelper.mLanguage)
            tv_time_to_exchange.text =
                string(R.string.task_time_to_exchange_zbt, times)
            // Colors only the time part: the range starts where times appears in the formatted
            // text and ends times.length characters later, e.g. times found at index 12 with
            // length 8 gives 12..20.
            tv_time_to_exchange.colorSpan(
                string(R.string.task_time_to_exchange_zbt, times),
                arrayOf(
                    IntRange(
                        string(
                            R.string.task_time_to_exchange_zbt,
                            times
                        )
                            .indexOf(times),
                        string(
                            R.string.task_time_to_exchange_zbt,
                            times
                        )
                            .indexOf(times) + times.length
                    )
                ),
                color(R.color.colorE9FFC)
            )
        }.apply { addTo(mCompositeDisposable) }
    }

}
