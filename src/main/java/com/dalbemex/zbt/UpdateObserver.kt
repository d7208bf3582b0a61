/*
 * Reacts to an update-check response by first recording the check time. It then either shows an
 * update dialog when the server reports a newer version code, or continues the startup flow. The
 * activity's clickToCheckUpdate flag separates a manual check, which ends with a toast, from an
 * automatic one, which moves on to setRegionAndCheck.
 */
package com.dalbemex.zbt

import androidx.lifecycle.Observer
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.date
import com.dalbemex.component.common.util.getVersionCode
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toBrowser
import com.dalbemex.component.common.util.toast
import com.dalbemex.zbt.bean.UpdateBean
import com.dalbemex.zbt.dialog.UpdateDialog

/**
 *================================================
 *描述：更新观察者
 *================================================
 */
internal class UpdateObserver(private val mainActivity: MainActivity) : Observer<CustomResponse<UpdateBean>> {
    override fun onChanged(response: CustomResponse<UpdateBean>) {
        // The time is stored in seconds, and integer division drops the remainder, so 5999 ms
        // becomes 5.
        mainActivity.prefsHelper.mUpdateTime = System.currentTimeMillis() / 1000

        // Null data ends handling here, after the timestamp has been saved.
        response.data?.let { bean ->
            if (bean.versionCode > getVersionCode(mainActivity)) {
                UpdateDialog.newInstance().let { dialog ->
                    dialog.title = bean.versionName
                    dialog.releaseTime =
                            string(mainActivity, R.string.update_publish_time, date(bean.publishTime, "yyyy-MM-dd"))
                    dialog.updateContent =
                            string(mainActivity, R.string.update_content, bean.description)
                    // Only a non-mandatory update lets outside touches and the back key close the
                    // dialog.
                    dialog.cancelOutside = bean.forcedUpdate == ZbtConst.UPDATE_NON_MANDATORY
                    dialog.cancelBack = bean.forcedUpdate == ZbtConst.UPDATE_NON_MANDATORY
                    dialog.updateClicks {
                        toBrowser(mainActivity, bean.downloadUrl)
                    }
                    // After the dialog closes, an automatic check with a non-null userInfo
                    // continues to setRegionAndCheck.
                    dialog.dismissListener {
                        if (mainActivity.userInfo != null) {
                            if (mainActivity.clickToCheckUpdate.not()) {
                                mainActivity.setRegionAndCheck()
                            }
                        }
                    }
                    // Any fragment already tagged update_dialog is removed in the same
                    // transaction, so two update dialogs never stack.
                    val ft = mainActivity.supportFragmentManager.beginTransaction()
                    val prev = mainActivity.supportFragmentManager.findFragmentByTag("update_dialog")
                    if (prev != null) {
                        ft.remove(prev)
                    }
                    ft.addToBackStack(null)
                    dialog.show(ft, "update_dialog")
                }
            } else {
                // A manual check ends here with the flag reset, so the next automatic result
                // proceeds normally.
                if (mainActivity.clickToCheckUpdate) {
                    toast(string(mainActivity, R.string.common_version_is_new))
                    mainActivity.clickToCheckUpdate = false
                } else {
                    mainActivity.setRegionAndCheck()
                }

            }
        }
    }
}
