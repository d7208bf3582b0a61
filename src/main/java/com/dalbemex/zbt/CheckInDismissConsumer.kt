/*
 * Dismisses a check-in dialog whenever a Long value arrives, ignoring the value itself.
 */
package com.dalbemex.zbt

import com.dalbemex.zbt.dialog.CheckInDialog
import io.reactivex.functions.Consumer

/**
 *================================================
 *描述：签到取消消费
 *================================================
 */
internal class CheckInDismissConsumer(private val checkDialog: CheckInDialog) : Consumer<Long> {
    override fun accept(tick: Long?) {
        // Acts only when a dialog exists, and the dismissal is allowed even after the activity's
        // state has been saved.
        if (checkDialog.dialog != null) {
            checkDialog.dismissAllowingStateLoss()
        }
    }

}
