/*
 * Builds an alert-style dialog whose parts appear only when configured: callers set the public
 * fields or call leftClicks, rightClicks, spanMessage and showCodeImg before showing it. Those
 * values wait in fields until onCreateView inflates the layout, finds each view and runs init,
 * which applies the cancel flags, fills text and hints and wires the buttons to the stored
 * callbacks. Changes made after the view exists are not applied until the view is created again.
 */
package com.dalbemex.component.common.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.dalbemex.component.common.R
import com.dalbemex.component.common.util.getValue

class ZbtCustomDialog : DialogFragment() {

    var title: String? = null
    var message: String? = null

    var inputHint: String? = null
    var inputTipsMsg: String? = null

    var leftKey: String? = null
    var rightKey: String? = null

    var cancelOutside = true
    var cancelBack = true

    /**
     * Set only through the matching functions, which store the button label and dismiss choice at
     * the same time.
     */
    private var leftClicks: (() -> Unit)? = null
    private var rightClicks: ((String) -> Unit)? = null
    /**
     * Receives the message TextView so the caller can set styled text; when present, message is
     * not written as plain text.
     */
    private var spanMessage: ((TextView?) -> Unit)? = null
    private var showCodeImg: ((ImageView?) -> Unit)? = null

    var leftButtonDismissAfterClick = true
    var rightButtonDismissAfterClick = true

    private var titleTv: TextView? = null
    private var messageTv: TextView? = null
    private var leftButton: TextView? = null
    private var rightButton: TextView? = null
    private var divide: View? = null
    private var inputTips: TextView? = null
    private var imgCode: ImageView? = null
    private var inputBox: EditText? = null

    // also called as setTitle(...) / setMessage(...) / setInputHint(...)
    @JvmName("title")
    fun setTitle(title: String?) {
        this.title = title
    }

    /**
     * Renamed on the JVM because the var message already generates a setMessage(String) setter
     * with the same signature.
     */
    @JvmName("message")
    fun setMessage(message: String?) {
        this.message = message
    }

    @JvmName("inputHint")
    fun setInputHint(inputHint: String?) {
        this.inputHint = inputHint
    }

    /**
     * Without this call the left button gets no label or listener. Example: leftClicks { } uses
     * the default label and dismisses after the click.
     */
    fun leftClicks(key: String = "取消", dismissAfterClick: Boolean = true, callback: () -> Unit) {
        leftKey = key
        leftButtonDismissAfterClick = dismissAfterClick
        leftClicks = callback
    }

    /**
     * The callback receives the input box text, so it can read what the user typed when inputHint
     * made the box visible.
     */
    fun rightClicks(key: String = "确定", dismissAfterClick: Boolean = true, callback: (String) -> Unit) {
        rightKey = key
        rightButtonDismissAfterClick = dismissAfterClick
        rightClicks = callback
    }

    fun spanMessage(callback: (TextView?) -> Unit) {
        spanMessage = callback
    }

    fun showCodeImg(callback: (ImageView?) -> Unit) {
        showCodeImg = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must be chosen before the Dialog is built.
        setStyle(STYLE_NO_TITLE,
            android.R.style.Theme_Material_Light_Dialog_Alert
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.dialog_custom, container)

        titleTv = view?.findViewById(R.id.title_tv)
        messageTv = view?.findViewById(R.id.message_tv)
        leftButton = view?.findViewById(R.id.left_button)
        rightButton = view?.findViewById(R.id.right_button)
        divide = view?.findViewById(R.id.view_dialog_line)
        inputBox = view?.findViewById(R.id.et_box)
        inputTips = view?.findViewById(R.id.tv_input_tips)
        imgCode = view?.findViewById(R.id.iv_dialog_verification_code)

        init()

        return view
    }

    private fun init() {
        val dialog = dialog

        // cancelOutside only governs outside taps; isCancelable, taken from cancelBack, decides
        // whether the dialog can be cancelled at all.
        dialog?.setCanceledOnTouchOutside(cancelOutside)
        //是否能够返回键返回
        isCancelable = cancelBack

        title?.run {
            titleTv?.visibility = View.VISIBLE
            titleTv?.text = this
        }

        message?.run {
            if (spanMessage == null){
                messageTv?.visibility = View.VISIBLE
                messageTv?.text = this
            }
        }

        spanMessage?.run {
            if (message == null) messageTv?.visibility = View.VISIBLE
            this(messageTv)
        }

        inputTipsMsg?.run {
            inputTips?.visibility = View.VISIBLE
            inputTips?.text = this
        }

        inputHint?.run {
            inputBox?.visibility = View.VISIBLE
            inputBox?.hint = this
        }

        showCodeImg?.run {
            imgCode?.visibility = View.VISIBLE
            this(imgCode)
        }

        leftClicks?.run {
            leftButton?.text = leftKey
            leftButton?.visibility = View.VISIBLE
            //一个按钮时，不需要加分割线
            divide?.visibility = View.VISIBLE

            leftButton?.setOnClickListener {
                invoke()
                // The callback runs first; dismissAllowingStateLoss avoids an exception when the
                // click lands after state was saved.
                if (leftButtonDismissAfterClick) dismissAllowingStateLoss()
            }
        }

        rightClicks?.run {
            rightButton?.text = rightKey
            rightButton?.setOnClickListener {
                if (rightButtonDismissAfterClick) {
                    // If the input box is missing or getValue yields null, the callback receives
                    // an empty string.
                    inputBox?.getValue()?.let { value -> invoke(value) }
                            ?: run { invoke("") }
                    dismissAllowingStateLoss()
                }else{
                    inputBox?.getValue()?.let { value -> invoke(value) }
                        ?: run { invoke("") }
                }
            }
        }
    }

    companion object {
        fun newInstance() = ZbtCustomDialog()
    }
}
