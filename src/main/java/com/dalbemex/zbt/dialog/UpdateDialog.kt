/*
 * Shows a software update dialog whose title, release time, message and update button are filled
 * from properties and callbacks set before it is shown. onCreateView looks up the four views and
 * calls init. init shows each text view only when its property is non-null, and shows the update
 * button only when an update callback was registered. Clicking update runs the callback without
 * dismissing the dialog. Any dismissal, whether by back, outside touch or dismiss(), triggers
 * dismissListener through onDismiss.
 */
package com.dalbemex.zbt.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalbemex.zbt.R

class UpdateDialog : DialogFragment() {

    private var titleTv: TextView? = null
    var title: String? = null

    private var releaseTimeTv: TextView? = null
    var releaseTime: String? = null

    private var updateContentTv: TextView? = null
    var updateContent: String? = null

    private var updateBtn: TextView? = null
    private var updateClicks: (() -> Unit)? = null

    private var dismissListener: (() -> Unit)? = null

    // Outside cancel. Default is open.
    var cancelOutside = true
    //BACK cancel. Default is open.
    var cancelBack = true

    fun updateClicks(callback: () -> Unit) {
        updateClicks = callback
    }

    fun dismissListener(callback: () -> Unit) {
        dismissListener = callback
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Invoked after super.onDismiss, so the fragment's own dismissal handling has already run
        // when the listener is called.
        dismissListener?.invoke()
    }

    companion object {
        fun newInstance(): UpdateDialog {
            return UpdateDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog_Alert)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View? = inflater.inflate(R.layout.dialog_update, container)

        titleTv = view?.findViewById<TextView>(R.id.title_tv)
        releaseTimeTv = view?.findViewById<TextView>(R.id.tv_release_time)
        updateContentTv = view?.findViewById<TextView>(R.id.message_tv)
        updateBtn = view?.findViewById<TextView>(R.id.tv_to_update)

        init()
        return view
    }

    private fun init() {

        // These read cancelOutside and cancelBack at view creation, so both must be set before the
        // dialog is shown.
        dialog?.setCanceledOnTouchOutside(cancelOutside)
        isCancelable = cancelBack

        // A null property leaves its view as the layout defines it, while an empty string still
        // makes the view visible with no text.
        title?.let {
            titleTv?.visibility = View.VISIBLE
            titleTv?.text = it
        }
        releaseTime?.let {
            releaseTimeTv?.visibility = View.VISIBLE
            releaseTimeTv?.text = it
        }
        updateContent?.let {
            updateContentTv?.visibility = View.VISIBLE
            updateContentTv?.text = it
        }
        updateClicks?.let { onClick ->
            updateBtn?.visibility = View.VISIBLE
            updateBtn?.setOnClickListener {
                onClick()
            }
        }

    }
}
