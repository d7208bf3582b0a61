/*
 * Binds each CheckListBean to an item_check row. The content text goes into tv_content, and the
 * item's status code picks the status icon, an optional progress spinner, and the text, color and
 * underline of tv_status. Rows with status 2 also depend on their layout position. Taps on
 * tv_status are routed to the adapter's child click listener.
 */
package com.dalbemex.component.check

import android.graphics.Paint
import android.text.TextUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dalbemex.component.check.bean.CheckListBean
import com.dalbemex.component.common.util.color
import com.dalbemex.component.common.util.dp2px
import com.dalbemex.component.common.util.string
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CheckAdapter(mData: List<CheckListBean>) :
    BaseQuickAdapter<CheckListBean, BaseViewHolder>(R.layout.item_check, mData) {

    /**
     * Views are recycled, so every branch starts from the defaults below: progress hidden, icon
     * shown, empty dark status text without underline. Statuses outside 0, 1, 2 and 100 keep only
     * these defaults.
     */
    override fun convert(helper: BaseViewHolder?, item: CheckListBean) {
        helper?.apply {
            setText(R.id.tv_content, item.content)
            // setGone with false makes the spinner GONE so it takes no space; only status 100
            // shows it again.
            setGone(R.id.progress_detect,false)
            setVisible(R.id.iv_status, true)
            setTextColor(R.id.tv_status,color(mContext, R.color.color23242A))
            setText(R.id.tv_status, "")
            // Assigning flags replaces the whole set, which clears an underline left on this
            // reused holder by an earlier status 2 bind.
            getView<TextView>(R.id.tv_status).paint.flags = Paint.ANTI_ALIAS_FLAG
            when (item.status) {
                0 -> {
                    Glide.with(mContext)
                        .load(R.drawable.ic_dot_black)
                        .into(getView<ImageView>(R.id.iv_status).apply {
                            // Status 0 passes 6 to dp2px, half the 12 used for the success and
                            // failure icons; the sizes are set on the layout params before Glide
                            // loads into the view.
                            layoutParams.height =dp2px(this,6)
                            layoutParams.width =dp2px(this,6)
                        })
                }
                1 -> {
                    Glide.with(mContext)
                        .load(R.drawable.ic_detection_success)
                        .into(getView<ImageView>(R.id.iv_status).apply {
                            layoutParams.height =dp2px(this,12)
                            layoutParams.width =dp2px(this,12)
                        })
                    // The grade is turned into a String and formatted into tv_item_result; for
                    // example, a grade of 85 fills the placeholder with "85".
                    setText(
                        R.id.tv_status,
                        string(mContext, R.string.tv_item_result, item.grade.toString())
                    )
                    getView<TextView>(R.id.tv_status).paint.flags = Paint.ANTI_ALIAS_FLAG
                    getView<TextView>(R.id.tv_status).paint.isAntiAlias = true
                }
                2 -> {
                    Glide.with(mContext)
                        .load(R.drawable.ic_detection_failure)
                        .into(getView<ImageView>(R.id.iv_status).apply {
                            layoutParams.height =dp2px(this,12)
                            layoutParams.width =dp2px(this,12)
                        })
                    // Rows 6 and 7 show the action text itself instead of an underlined link
                    if (helper.layoutPosition == 6 || helper.layoutPosition == 7) {
                        getView<TextView>(R.id.tv_status).paint.flags = Paint.ANTI_ALIAS_FLAG
                        getView<TextView>(R.id.tv_status).paint.isAntiAlias = true
                        getView<TextView>(R.id.tv_status).text = item.actionUrl
                    } else {
                        // Setting UNDERLINE_TEXT_FLAG alone drops anti-aliasing, so the next line
                        // turns it back on.
                        getView<TextView>(R.id.tv_status).paint.flags = Paint.UNDERLINE_TEXT_FLAG
                        getView<TextView>(R.id.tv_status).paint.isAntiAlias = true
                        setTextColor(
                            R.id.tv_status,
                            color(mContext,R.color.colorAccent)
                        )
                        // Link text is chosen by position first, then by actionUrl. A failed row
                        // at position 0 shows item_result_3 and one at position 5 shows
                        // item_result_2. Elsewhere it shows item_result if actionUrl is non-empty,
                        // and otherwise nothing, though the underline and accent color stay.
                        if(helper.layoutPosition==0){
                            getView<TextView>(R.id.tv_status).text =
                                mContext.getString(R.string.item_result_3)
                        }else if(helper.layoutPosition==5){
                            getView<TextView>(R.id.tv_status).text =
                                mContext.getString(R.string.item_result_2)
                        }else if(!TextUtils.isEmpty(item.actionUrl)){
                            getView<TextView>(R.id.tv_status).text =
                                mContext.getString(R.string.item_result)
                        }else{
                            getView<TextView>(R.id.tv_status).text = ""
                        }
                    }
                }
                100 -> {
                    getView<TextView>(R.id.tv_status).text =""
                    getView<ProgressBar>(R.id.progress_detect).apply {
                        layoutParams.height=dp2px(this,12)
                        layoutParams.width=dp2px(this,12)
                    }
                    // setVisible with false makes the icon INVISIBLE, so it keeps its space beside
                    // the spinner; the next bind makes it visible again.
                    setVisible(R.id.iv_status, false)
                    setGone(R.id.progress_detect,true)
                }
                else -> {
                }
            }
            // Registered for every row, so taps arrive even when the status text is empty.
            addOnClickListener(
                R.id.tv_status
            )
        }
    }

}
