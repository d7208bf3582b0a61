/*
 * Shared base for register fragments: initView turns the protocol and log-in texts into clickable
 * spans, and subclasses call setVerificationCodeVisible to reveal the image-code input row. Both
 * look views up on the fragment's root through view!!, so they only work while that view exists.
 */
package com.dalbemex.zbt.ui.register

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.common.util.clickSpan
import com.dalbemex.component.common.util.color
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toNextPage
import com.dalbemex.zbt.R
import com.dalbemex.zbt.base.BaseFragment
import com.dalbemex.zbt.bean.SmsCodeBodyBean
import kotlin.ranges.IntRange

abstract class BaseRegisterFragment: BaseFragment() {

    var imgCodeId: String? = null
    var info: SmsCodeBodyBean? = null

    override fun initView() {
        val text = string(R.string.register_protocol)
        // clickable ranges: the first and the last 《…》 title in the text
        val span = arrayOf(
            IntRange(text.indexOf("《"), text.indexOf("》") + 1),
            IntRange(text.lastIndexOf("《"), text.lastIndexOf("》") + 1)
        )
        // Span index follows the array order: 0 opens the register agreement and 1 the second
        // agreement page, both through the web route. Language "CN" picks zh_CN and any other
        // value picks en_US.
        view!!.findViewById<TextView>(R.id.tv_agree_register_protocol).clickSpan(text, span, mContext!!.color(R.color.colorAccent)) { index ->
            if (index == 0) {
                val url = if (prefsHelper.mLanguage == "CN") "http://h5.portal.example/agreement/register?lang=zh_CN"
                else "http://h5.portal.example/agreement/register?lang=en_US"
                toNextPage {
                    setRoute("/ui/web")
                    setParams("url" to url)
                }
            }else if (index == 1){
                val url = if (prefsHelper.mLanguage == "CN") "http://h5.portal.example/agreement/secret?lang=zh_CN"
                else "http://h5.portal.example/agreement/secret?lang=en_US"
                toNextPage {
                    setRoute("/ui/web")
                    setParams("url" to url)
                }
            }
        }
        val text1 = string(R.string.log_in_now)
        // The link covers everything after the full-width question mark; if the mark is missing,
        // indexOf gives -1, so the range starts at 0 and the whole text becomes clickable.
        view!!.findViewById<TextView>(R.id.tv_log_in_now).clickSpan(text1, arrayOf(IntRange(text1.indexOf("？")+1,text1.length)), mContext!!.color(R.color.color23242A)) {
            ARouter.getInstance().build("/ui/login").navigation()
        }
    }

    /**
     * Each lookup uses ids from the subclass layout, and the view!! assertion throws if this is
     * called before the view is created.
     */
    fun setVerificationCodeVisible() {
        view!!.findViewById<ImageView>(R.id.iv_code).setVisible()
        view!!.findViewById<EditText>(R.id.et_register_code).setVisible()
        view!!.findViewById<ImageView>(R.id.iv_verification_code).setVisible()
        view!!.findViewById<View>(R.id.view_line2).setVisible()
    }

}
