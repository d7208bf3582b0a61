/*
 * Shows a two-option language picker dialog, with one Chinese and one foreign option, and hands
 * the choice to callbacks supplied by the caller. Callers set cancelOutside, cancelBack,
 * defaultChinese and the click callbacks on a new instance, then show it. onCreateView finds both
 * buttons and calls init, which applies those settings, so anything set after the view is created
 * is not applied. Clicking an option only runs its callback; the dialog does not dismiss itself.
 */
package com.dalbemex.zbt.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalbemex.zbt.R

class LocaleChooseDialog : DialogFragment() {

    private var chineseButton: TextView? = null
    private var chineseClicks: (() -> Unit)? = null

    private var foreignButton: TextView? = null
    private var foreignClicks: (() -> Unit)? = null

    // Outside cancel. Default is open.
    var cancelOutside = true
    //BACK cancel. Default is open.
    var cancelBack = true

    //Default is Chinese.
    var defaultChinese = true

    fun chineseClicks(callback: () -> Unit) {
        chineseClicks = callback
    }

    fun foreignClicks(callback: () -> Unit) {
        foreignClicks = callback
    }

    companion object {
        fun newInstance(): LocaleChooseDialog {
            return LocaleChooseDialog()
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

        val view: View? = inflater.inflate(R.layout.dialog_locale_choose, container)

        chineseButton = view?.findViewById<TextView>(R.id.tv_chinese)
        foreignButton = view?.findViewById<TextView>(R.id.tv_foreign)

        init()
        return view
    }

    private fun init() {

        dialog?.setCanceledOnTouchOutside(cancelOutside)
        isCancelable = cancelBack

        // Exactly one button is marked selected: the Chinese one when defaultChinese is true,
        // otherwise the foreign one.
        if (defaultChinese) {
            chineseButton?.isSelected = true

        } else {
            foreignButton?.isSelected = true
        }

        // A button gets a listener only if its callback was registered beforehand; with no
        // callback it is left without a listener.
        chineseClicks?.let { onClick ->
            chineseButton?.setOnClickListener {
                onClick()
            }
        }
        foreignClicks?.let { onClick ->
            foreignButton?.setOnClickListener {
                onClick()
            }
        }

    }
}
