package com.dalbemex.zbt

import android.widget.LinearLayout
import com.dalbemex.zbt.dialog.HomeMoreModuleDialog

/**
 *================================================
 *描述：更多功能
 *================================================
 */
internal class MoreModuleLayoutAction(private val activity: MainActivity, private val types: IntArray) : (LinearLayout) -> Unit {

    /**
     * Only the listed types get a click action; unknown numbers are skipped and duplicates just
     * reassign the same action.
     */
    override fun invoke(p1: LinearLayout) {
        HomeMoreModuleDialog().let { dialog ->
            for (type in types) {
                when (type) {
                    0 -> dialog.setAccountDetectShow {
                        activity.toAccountDetect()
                    }
                    1 -> dialog.setOpenMyGameShow {
                        activity.toGameActivity()
                    }
                    2 -> dialog.setHandleDeliveryShow {
                        activity.toDeliveryHandle()
                    }
                    3 -> dialog.setBindAssistantShow {
                        activity.toBindAssistant()
                    }
                }
            }
            // A fresh dialog is shown on each click, using the tag "more_module".
            dialog.show(activity.supportFragmentManager, "more_module")
        }
    }
}
