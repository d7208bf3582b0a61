package com.dalbemex.zbt.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dalbemex.component.common.util.string
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.CheckInBean

/**
 * Daily check-in result. The contribution is read in onCreateView, so it must be set before the
 * dialog is shown; the home screen closes the dialog two seconds after showing it.
 */
class CheckInDialog : DialogFragment() {

    //签到获得的贡献值
    var contribution = 0

    /**
     * A null result counts as a contribution of 0.
     */
    fun setData(data: CheckInBean?) {
        contribution = data?.contribution ?: 0
    }

    companion object {
        /**
         * Takes no arguments. The contribution is set through setData after this.
         */
        fun newInstance(): CheckInDialog {
            return CheckInDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog window is built, so the no-title style takes effect.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog_Alert)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_check_in, container, false)
        // Passed as text, so the resource's placeholder gets the number as a string, e.g. "5".
        view.findViewById<TextView>(R.id.tv_check_in_contribution).text =
            string(R.string.check_in_contribution, "$contribution")
        return view
    }
}
