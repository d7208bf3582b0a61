/*
 * Builds a more-module dialog whose entries depend on an array of type codes, then shows it. Each
 * matching entry is wired to the activity's navigation method for that code. All setters run
 * before show, so the entries are configured when the dialog appears.
 */
package com.dalbemex.zbt

import android.widget.LinearLayout
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.zbt.dialog.HomeMoreModuleDialog

/**
 *================================================
 *描述：更多功能
 *================================================
 */
internal class MoreModuleLayoutAction(private val activity: MainActivity, private val types: IntArray) : (LinearLayout) -> Unit {

    override fun invoke(layout: LinearLayout) {
        HomeMoreModuleDialog().let { dialog ->
            for (type in types) {
                // Unknown codes are skipped and a repeated code calls its setter again. An empty
                // array shows the dialog without any setter being called.
                when (type) {
                    ZbtConst.HOME_DIALOG_SHOW_DETECT -> dialog.setAccountDetectShow {
                        activity.toAccountDetect()
                    }
                    ZbtConst.HOME_DIALOG_SHOW_GAME -> dialog.setOpenMyGameShow {
                        activity.toGameActivity()
                    }
                    ZbtConst.HOME_DIALOG_SHOW_DEAL -> dialog.setHandleDeliveryShow {
                        activity.toDeliveryHandle()
                    }
                    ZbtConst.HOME_DIALOG_SHOW_BIND -> dialog.setBindAssistantShow {
                        activity.toBindAssistant()
                    }
                }
            }
            dialog.show(activity.supportFragmentManager, "more_module")
        }
    }
}
