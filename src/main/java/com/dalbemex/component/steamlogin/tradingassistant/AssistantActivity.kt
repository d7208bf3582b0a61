/*
 * Shows the trading assistant screen: a bot panel with the current token, its countdown, the Steam
 * id and a status icon, above a two-tab pager of received and pending offers. The view model's
 * botInfo and offerNum streams drive the screen. Each emission updates the views and schedules the
 * next request, so both streams keep refreshing on their own timers. The token and trade link from
 * the latest bot info are cached in fields so the copy buttons can put them on the clipboard. Back
 * and the toolbar arrow both go to the index route instead of finishing normally.
 */
package com.dalbemex.component.steamlogin.tradingassistant

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.adapter.ZbtFragmentPagerAdapter
import com.dalbemex.component.common.dialog.ZbtCustomDialog
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.clickSpan
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.color
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toast
import com.dalbemex.component.common.util.toNextPage
import com.dalbemex.component.common.bean.WebUrlBean
import com.dalbemex.component.steamlogin.R
import com.dalbemex.component.steamlogin.tradingassistant.bean.BotInfoBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferNumBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.STATUS_NORMAL
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_assistant.*
import kotlin.ranges.IntRange

@Route(path = "/assistant/run")
class AssistantActivity : BaseActivity() {

    private lateinit var viewModel: AssistantActivityVM
    private val fragments = mutableListOf<Fragment>()
    private val mTitles = arrayListOf<String>()
    /**
     * Both cached values stay empty until the first botInfo emission, so copying before then puts
     * an empty string on the clipboard.
     */
    var mToken = ""//token
    var mTokenLink = ""//交易链接

    override fun setLayout(): Int {
        return R.layout.activity_assistant
    }

    /**
     * Routes to the index page with NEW_TASK and CLEAR_TOP instead of the default back behaviour,
     * the same as the toolbar back arrow.
     */
    override fun onBackPressed() {
        toNextPage {
            route = "/ui/index"
            flag = arrayOf(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text = string(R.string.my_trading_assistant)
        findViewById<View>(R.id.toolbar_left_back).click {
            toNextPage {
                route = "/ui/index"
                flag = arrayOf(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }
        // Tab titles start with a count of "0". The offerNum observer later rewrites them through
        // the tab title views at the same indexes.
        fragments.add(QuoteReceiveFragment.newInstance())
        fragments.add(QuotePendingFragment.newInstance(isPause = false))
        mTitles.add(string(R.string.quote_receive, "0"))
        mTitles.add(string(R.string.quote_pending, "0"))

        viewModel = obtainViewModel(AssistantActivityVM::class.java)
        viewModel.apply {
            botInfo.observe(this@AssistantActivity, Observer<BotInfoBean> {
                it.apply {
                    mTokenLink = it.tradeUrl
                    mToken = it.tokenCode
                    token_progress.setTokenStr(it.tokenCode)
                    // The countdown and the delayed refresh below both read tokenTimeout as
                    // seconds, so a value of 30 schedules the refresh 30000 ms later.
                    token_progress.setMafAndTime(it.tokenTimeout)
                    // refresh the bot info once the current token expires
                    token_progress.postDelayed({
                        botInfoRequest.addTo(mCompositeDisposable)
                    }, it.tokenTimeout * 1000L)
                    tv_steam_id.text = it.steamId.toString()
                    tv_error_info.text = it.statusMessage
                    // Any status other than STATUS_NORMAL shows the error icon. The icon is made
                    // visible in both branches, so only the drawable differs.
                    if (it.status != STATUS_NORMAL) {
                        iv_status.visibility = View.VISIBLE
                        iv_status.setBackgroundResource(R.drawable.ic_assistant_error)
                    } else {
                        iv_status.visibility = View.VISIBLE
                        iv_status.setBackgroundResource(R.drawable.ic_assistant_normal)
                    }
                }
            })
            offerNum.observe(this@AssistantActivity, Observer<OfferNumBean> {
                it.apply {
                    quote_method.getTitleView(0).text =
                            string(
                                R.string.quote_receive,
                                it.receive.toString()
                            )
                    quote_method.getTitleView(1).text =
                            string(R.string.quote_pending, it.sent.toString())
                }
                // poll the offer counts again after five seconds
                quote_method.postDelayed({
                    offerNumRequest.addTo(mCompositeDisposable)
                }, 5000)
            })
            // These two first requests start both refresh chains, and their disposables join
            // mCompositeDisposable.
            botInfoRequest.addTo(mCompositeDisposable)
            offerNumRequest.addTo(mCompositeDisposable)
        }
        // Both pager tabs come from index-matched lists, so fragments and mTitles must stay the
        // same length and order; the receive page is index 0 and the pending page is index 1.
        quote_page.adapter = ZbtFragmentPagerAdapter(supportFragmentManager, fragments, mTitles)
        quote_method.setViewPager(quote_page)
        //点击问号
        val notice = string(R.string.assistant_notice)
        iv_error_logo.click {
            val dialog = ZbtCustomDialog.newInstance()
            dialog.title = string(R.string.dialog_notice)
            dialog.spanMessage { view ->
                view?.run {
                    clickSpan(
                        notice,
                        arrayOf(IntRange(notice.indexOf("<"), notice.indexOf(">") + 1)),
                        color(R.color.colorAccent)
                    ) {
                        // With no saved URL JSON the span click does nothing. Otherwise the JSON
                        // is parsed into WebUrlBean and its sendItemRuleUrl is opened on the web
                        // route.
                        if (this@AssistantActivity.prefsHelper.mUrls.isNotEmpty()) {
                            val webUrls = Gson().fromJson(
                                this@AssistantActivity.prefsHelper.mUrls,
                                WebUrlBean::class.java
                            )
                            toNextPage {
                                route = "/ui/web"
                                params = arrayOf("url" to webUrls.sendItemRuleUrl)
                            }
                        }
                    }
                }
            }
            dialog.rightClicks(string(R.string.confirm)) { }
            val transaction = supportFragmentManager.beginTransaction()
            // Any fragment still tagged "dialog" is removed in the same transaction before the new
            // one is shown. The transaction goes on the back stack, so Back pops the dialog.
            val fragment = supportFragmentManager.findFragmentByTag("dialog")
            if (fragment != null) {
                transaction.remove(fragment)
            }
            transaction.addToBackStack(null)
            dialog.show(transaction, "dialog")
        }

        tv_copy_token.click {//点击拷贝token
            // Each copy button looks up the clipboard service on click, copies its cached field as
            // plain text and then shows a toast.
            val clipboardManager = mContext.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("zbt_token", mToken)
            clipboardManager.setPrimaryClip(mClipData)
            toast(string(R.string.copied))
        }
        tv_copy_trade_link.click {//点击拷贝交易链接
            val clipboardManager = mContext.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("zbt_token", mTokenLink)
            clipboardManager.setPrimaryClip(mClipData)
            toast(string(R.string.copied))
        }
    }

}
