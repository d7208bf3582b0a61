/*
 * Shows a dialog pinned to the top-end corner that lists match modes, reports the tapped row
 * position to a registered callback and then closes itself. Callers set data, modeType and
 * marginTop and register modeClicks before the view is created, because init() reads them only
 * once, during onCreateView. onStart then makes the window background transparent.
 */
package com.dalbemex.zbt.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.itemClick
import com.dalbemex.component.common.util.vertical
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.MatchModeBean
import com.dalbemex.zbt.ui.game.MatchModeAdapter

class AllGameDialog : DialogFragment() {

    /**
     * Passed to MatchModeAdapter along with data.
     */
    var modeType = ZbtConst.GAME_MODE_ALL_MATCH
    private var mModeListLayout: RecyclerView? = null

    /**
     * If still null when the view is created, the list gets no adapter and stays empty.
     */
    var data: List<MatchModeBean>? = null
    var marginTop = 0

    //点击回调
    private var modeClick: ((Int) -> Unit)? = null
    fun modeClicks(callback: (Int) -> Unit) {
        modeClick = callback
    }

    companion object {
        fun newInstance(): AllGameDialog {
            return AllGameDialog()
        }
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        // Clears the theme's window background so only the inflated layout draws.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.dialog_all_games, container)
        mModeListLayout = root?.findViewById(R.id.mode_list)
        init()
        return root
    }

    private fun init() {
        //获取对话框所在的窗体
        val win = dialog?.window
        //设置Dialog的显示位置
        win?.attributes?.gravity = Gravity.TOP or Gravity.END
        // Window offset in pixels from the top-end corner: with marginTop 100 the dialog sits 130
        // px down and 20 px in from the end edge.
        win?.attributes?.y = marginTop + 30
        win?.attributes?.x = 20
        win?.setAttributes(win.attributes)
        data?.let {
            val adapter = MatchModeAdapter(modeType, it)
            mModeListLayout?.vertical()
            mModeListLayout?.adapter = adapter
            // Tapping row p sends p to the callback, if one is set, then dismisses even if state
            // was already saved.
            mModeListLayout?.itemClick { _, position ->
                modeClick?.invoke(position)
                dismissAllowingStateLoss()
            }
        }
    }
}
