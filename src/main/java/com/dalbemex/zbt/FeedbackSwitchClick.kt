/*
 * Toggles shake-to-feedback from a click on a text view, keeping the activity's switch, the shake
 * manager registration and a stored preference in step. Turning it on also requests
 * audio-recording permission, and that subscription is tied to the activity's disposables.
 */
package com.dalbemex.zbt

import android.Manifest
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toast
import com.pgyersdk.feedback.PgyFeedbackShakeManager

/*
 *================================================
 *描述：反馈开关点击
 *================================================
 */
internal class FeedbackSwitchClick(private val activity: MainActivity) : (TextView) -> Unit {
    override fun invoke(clicked: TextView) {
        // The switch's current state decides which way to toggle, because the click lands on the
        // text view rather than on the switch.
        if (activity.findViewById<SwitchCompat>(R.id.switch_feedback).isChecked) {
            activity.findViewById<SwitchCompat>(R.id.switch_feedback).isChecked = false
            PgyFeedbackShakeManager.unregister()
            activity.prefsHelper.mOpenFeedBack = false
        } else {
            // The permission result only produces a toast on denial, and enabling below goes ahead
            // without waiting for it.
            activity.permission.request(Manifest.permission.RECORD_AUDIO)
                    .subscribe {
                        if (it.not()) {
                            toast(string(activity, R.string.permission_denied))
                        }
                    }.addTo(activity.mCompositeDisposable)
            activity.findViewById<SwitchCompat>(R.id.switch_feedback).isChecked = true

            PgyFeedbackShakeManager.register(activity)
            activity.prefsHelper.mOpenFeedBack = true
        }
    }
}
