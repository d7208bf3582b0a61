package com.dalbemex.component.steamlogin.tradingassistant

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.dialog.ZbtCustomDialog
import com.dalbemex.component.common.util.colorAndSizeSpan
import com.dalbemex.component.common.util.colorSpan
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.color
import com.dalbemex.component.common.util.date
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.setActTitle
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.widgets.CircleImageView
import com.dalbemex.component.common.widgets.SpaceItemDecoration
import com.dalbemex.component.steamlogin.R
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferActionBodyBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferListBean

@Route(path = "/assistant/quote/detail")
class QuoteDetailActivity : BaseActivity() {

    /**
     * 报价详情数据
     */
    @JvmField
    @Autowired(name = "data")
    var mData: OfferListBean.Offer? = null
    /**
     * true 收到的报价 false 发出的报价
     */
    private var mIsReceive = false

    /**
     * viewmodel
     */
    private lateinit var mViewModel: OfferFragmentVM

    override fun setLayout(): Int {
        return R.layout.activity_quote_detail
    }

    override fun initView() {
        setActTitle(string(R.string.quote_detail))
        // 既不是收到也不是发出的报价时不再初始化
        mIsReceive = when {
            mData?.sentCount == 0 -> true
            mData?.receivedCount == 0 -> false
            else -> return
        }
        mViewModel = obtainViewModel(OfferFragmentVM::class.java)
        mViewModel.actionFinish.observe(this, Observer {
            finish()
        })
        //勾选的饰品数量
        val count: String
        loadImg {
            url = mData?.accountInfo?.avatar
            image = findViewById<CircleImageView>(R.id.iv_avatar)
        }
        findViewById<TextView>(R.id.tv_user_name).text = mData?.accountInfo?.nickname
        //接受文字
        val accept = string(R.string.assistant_dialog_content_accept)
        //拒绝的提示文字
        val refuse = string(R.string.assistant_dialog_content_refuse)
        //选择的饰品
        val selectItems = if (mIsReceive) mData?.receivedItems else mData?.sentItems
        count = selectItems?.size.toString()
        val topText = if (mIsReceive) {
            string(R.string.assistant_top_re, count)
        } else {
            string(R.string.assistant_top_se, count)
        }
        val steamTv = findViewById<TextView>(R.id.tv_steam_date)
        val mColor = color(R.color.colorFFB000)
        steamTv.colorAndSizeSpan(
            topText, arrayOf(IntRange(topText.indexOf(count),
                topText.indexOf(count) + count.length)), mColor, 1.3f
        )
        findViewById<TextView>(R.id.tv_delivery_time).text = mData?.offerTime?.date()

        findViewById<RecyclerView>(R.id.delivery_detail_list).layoutManager =
                GridLayoutManager(mContext, 3)
        findViewById<RecyclerView>(R.id.delivery_detail_list).addItemDecoration(
            SpaceItemDecoration(
                mContext
            ).setSpace(6))
        findViewById<RecyclerView>(R.id.delivery_detail_list).adapter =
            QuoteDetailAdapter(if (mIsReceive) mData?.receivedItems else mData?.sentItems)
        if (selectItems?.any { it.isSell == 1 } == true) {
            findViewById<TextView>(R.id.tv_quote_refuse).visibility = View.GONE
            findViewById<TextView>(R.id.tv_quote_receive).text =
                string(R.string.assistant_close_order)
        }
        //拒绝完成报价
        findViewById<TextView>(R.id.tv_quote_refuse).click {
            val message = string(R.string.assistant_re_se, count)
            val dialog = ZbtCustomDialog.newInstance()
            dialog.title = string(R.string.dialog_tips)
            dialog.spanMessage {
                if (it != null) {
                    val mColor = color(R.color.colorErrorRed)
                    it.colorSpan(message, arrayOf(
                        IntRange(message.indexOf(count),
                            message.indexOf(count) + count.length),
                        IntRange(message.lastIndexOf(refuse),
                            message.lastIndexOf(refuse) + refuse.length)
                    ), mColor)
                }
            }
            dialog.leftClicks(string(R.string.cancel)) {
            }
            dialog.rightClicks(string(R.string.confirm)) {
                mViewModel.offerAction(OfferActionBodyBean(mData?.offerId ?: "", OfferActionBodyBean.ACTION_TYPE_REFUSE))
            }
            val transaction = supportFragmentManager.beginTransaction()
            val fragment = supportFragmentManager.findFragmentByTag("dialog")
            if (fragment != null) {
                transaction.remove(fragment)
            }
            transaction.addToBackStack(null)
            dialog.show(transaction, "dialog")
        }
        //接受完成报价
        findViewById<TextView>(R.id.tv_quote_receive).click {
            if (selectItems?.any { it.isSell == 1 } == true) {
                mViewModel.offerAction(OfferActionBodyBean(mData?.offerId ?: "", OfferActionBodyBean.ACTION_TYPE_CLOSE))
            } else {
                val message = string(R.string.assistant_re_re, count)
                val dialog = ZbtCustomDialog.newInstance()
                dialog.title = string(R.string.dialog_tips)
                dialog.spanMessage {
                    if (it != null) {
                        val mColor = color(R.color.colorErrorRed)
                        it.colorSpan(message, arrayOf(
                            IntRange(message.indexOf(count),
                                message.indexOf(count) + count.length),
                            IntRange(message.lastIndexOf(accept),
                                message.lastIndexOf(accept) + accept.length)
                        ), mColor)
                    }
                }
                dialog.leftClicks(string(R.string.cancel)) {
                }
                dialog.rightClicks(string(R.string.confirm)) {
                    mViewModel.offerAction(OfferActionBodyBean(mData?.offerId ?: "", OfferActionBodyBean.ACTION_TYPE_RECEIVE))
                }
                val transaction = supportFragmentManager.beginTransaction()
                val fragment = supportFragmentManager.findFragmentByTag("dialog")
                if (fragment != null) {
                    transaction.remove(fragment)
                }
                transaction.addToBackStack(null)
                dialog.show(transaction, "dialog")
            }
        }
    }
}
