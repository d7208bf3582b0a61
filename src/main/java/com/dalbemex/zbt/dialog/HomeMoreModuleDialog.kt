/*
 * Shows a bottom sheet with up to four action rows (delivery, assistant binding, account detection
 * and opening the game), each turned on by its own setter. A setter stores a flag and a click
 * callback. onViewCreated then calls getData once, which makes each flagged row visible and wires
 * its click to run the callback and then dismiss the sheet. The setters must be called before the
 * sheet's view is created, because flags set later are never read again. Rows whose setter was
 * never called get no listener from this class.
 */
package com.dalbemex.zbt.dialog

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.widgets.BaseBottomSheet
import com.dalbemex.zbt.R

class HomeMoreModuleDialog : BaseBottomSheet(R.layout.dialog_home_more_module, false) {



    //获取交付的云雷神
    private var mHandleDelivery = false

    //绑定雷神助手
    private var mBindAssistant = false

    //账号检测
    private var mAccountDetect = false

    //打开游戏
    private var mOpenMyGame = false

    //打开游戏
    private var mGameClicks: (() -> Unit)? = null

    //获取交付的云雷神
    private var mDeliveryClicks: (() -> Unit)? = null

    //绑定雷神助手
    private var mBindClicks: (() -> Unit)? = null

    //账号检测
    private var mDetectClicks: (() -> Unit)? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so the inflated view exists; requireView below throws if it is called
        // when there is no view.
        getData(view)
    }

    private fun getData(view: View) {

        // All four blocks follow the same pattern. For example, after only setBindAssistantShow {
        // ... }, only the second block runs, so only the bind row is shown, and clicking it calls
        // that callback and then dismiss().
        if (mHandleDelivery) {
            val deliveryLayout =
                requireView().findViewById<ConstraintLayout>(R.id.layout_dialog_handle_delivery)
            deliveryLayout.setVisible()
            requireView().findViewById<ConstraintLayout>(R.id.layout_dialog_handle_delivery)
                .click {
                    mDeliveryClicks?.invoke()
                    // The callback runs first and the sheet closes afterwards, so a callback that
                    // throws stops dismiss from being reached.
                    dismiss()
                }
        }
        if (mBindAssistant) {
            val bindLayout =
                requireView().findViewById<ConstraintLayout>(R.id.layout_dialog_bind_assistant)
            bindLayout.setVisible()
            requireView().findViewById<ConstraintLayout>(R.id.layout_dialog_bind_assistant)
                .click {
                    mBindClicks?.invoke()
                    dismiss()
                }
        }
        if (mAccountDetect) {
            val accountDetectLayout =
                requireView().findViewById<ConstraintLayout>(R.id.layout_dialog_account_detect)
            accountDetectLayout.setVisible()
            requireView().findViewById<ConstraintLayout>(R.id.layout_dialog_account_detect)
                .click {
                    mDetectClicks?.invoke()
                    dismiss()
                }
        }
        if (mOpenMyGame) {
            val openMyGameLayout =
                requireView().findViewById<ConstraintLayout>(R.id.layout_dialog_open_game)
            openMyGameLayout.setVisible()
            requireView().findViewById<ConstraintLayout>(R.id.layout_dialog_open_game)
                .click {
                    mGameClicks?.invoke()
                    dismiss()
                }
        }
    }


    // the Fragment of AndroidX fragment 1.0.0 has no requireView() yet
    private fun requireView(): View = view!!

    /**
     * Calling a setter twice keeps the flag true and replaces the earlier callback with the new
     * one. The flags are plain fields, so a sheet rebuilt by the system starts with all of them
     * false.
     */
    fun setHandleDeliveryShow(callback: () -> Unit) {
        mHandleDelivery = true
        mDeliveryClicks = callback
    }


    fun setBindAssistantShow(callback: () -> Unit) {
        mBindAssistant = true
        mBindClicks = callback
    }

    fun setAccountDetectShow(callback: () -> Unit) {
        mAccountDetect = true
        mDetectClicks = callback
    }

    fun setOpenMyGameShow(callback: () -> Unit) {
        mOpenMyGame = true
        mGameClicks = callback
    }


}
