/*
 * Holds navigation helpers for this module. One shows a dialog that fetches a Steam binding URL
 * and opens the Steam login route with it. Others route to the index or intro screen in a freshly
 * cleared task.
 */
package com.dalbemex.zbt.util

import android.content.Intent

import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.dialog.ZbtCustomDialog
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.component.common.util.string
import com.dalbemex.zbt.R

/**
 * An empty msg falls back to the default bind-Steam message. The request subscription is added to
 * the activity's mCompositeDisposable, and errors go through handleError.
 */
fun steamBind(context: BaseActivity, msg: String = "") {
    val activity = context
    ZbtCustomDialog.newInstance().apply {
        title = context.string(R.string.dialog_tips)
        message = if (msg.isEmpty()) context.string(R.string.setting_need_bind_steam_id) else msg
        rightClicks(context.string(R.string.confirm)){
            apiService()
                    .getSteamBindUrl()
                    .compose(observableToMain())
                    .compose(handleError())
                    .subscribe({
                        // it.data may be null, in which case a null "url" extra is passed on
                        // unchanged.
                        startActivity(activity, "/ui/steam_login")
                                .withString("url", it.data?.url)
                                .navigation()
                    }, {}, {}).addTo(context.mCompositeDisposable)
        }
    }.let {
        // Any fragment already tagged "dialog" is removed in the same transaction that shows the
        // new one under that tag, and the transaction is added to the back stack.
        activity.supportFragmentManager.beginTransaction().let {
            activity.supportFragmentManager.findFragmentByTag("dialog")
                ?.let { f ->
                    it.remove(f)
                }
            it.addToBackStack(null)
            it
        }.let { t -> it.show(t, "dialog") }
    }
}

fun toMainActivity() {
    // NEW_TASK combined with CLEAR_TASK drops the current task's activities, so the index screen
    // becomes the root.
    ARouter.getInstance().build("/ui/index").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
}

fun toIntroActivity(url: String) {
    ARouter.getInstance().build("/ui/intro").withString("url", url)
        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
}

/**
 * When first is true, callback runs before the intro screen starts; otherwise callback is never
 * called and the main screen opens.
 */
fun toFirstEnterActivity(first: Boolean, url: String, callback:()->Unit){
    if (first) {
        callback()
        toIntroActivity(url)
    } else {
        toMainActivity()
    }
}
