/*
 * Builds and starts a UMeng share from an Activity, using a UMShareWrapper filled in by a
 * configuration lambda. Both functions run the lambda first and then pick the media. With no
 * webUrl they share a plain image; otherwise they share a web link with a title, a description and
 * a thumbnail. Result, cancel and error events go to the lambdas stored on the wrapper, and start
 * events are ignored. toShare sends straight to the wrapper's platform, while toShareWithUM opens
 * a panel of platforms chosen by language.
 */
package com.dalbemex.zbt.util

import android.app.Activity

import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

fun Activity.toShare(init: UMShareWrapper.() -> Unit) {

    val wrap = UMShareWrapper()
    // init must run before anything else, because every later step reads the wrapper's fields.
    init(wrap)

    val shareAction = ShareAction(this).setPlatform(wrap.platform)

    if (wrap.webUrl.isNullOrEmpty()) {
        // The image uses imageUrl when it is non-empty, otherwise the resource id, falling back to
        // 0 when resource is null.
        shareAction.withMedia(if (wrap.imageUrl.isNullOrEmpty()) UMImage(this, wrap.resource ?: 0) else UMImage(this, wrap.imageUrl))
    } else {
        val umWeb = UMWeb(wrap.webUrl)
        umWeb.title = wrap.title
        umWeb.description = wrap.description
        if (wrap.imageUrl.isNullOrEmpty()) {
            umWeb.setThumb(UMImage(this, wrap.resource ?: 0))
        } else {
            umWeb.setThumb(UMImage(this, wrap.imageUrl))
        }
        shareAction.withMedia(umWeb)
    }

    shareAction.setCallback(object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA?) {
            wrap.shareResultInner?.invoke()
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            wrap.shareCancelInner?.invoke()
        }

        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            wrap.shareErrorInner?.invoke(platform, t)
        }

        override fun onStart(platform: SHARE_MEDIA?) {
        }
    })

    shareAction.share()
}

/**
 * No platform is set here, so wrap.platform is ignored and the user picks a target from the
 * display list.
 */
fun Activity.toShareWithUM(init: UMShareWrapper.() -> Unit) {
    val wrap = UMShareWrapper()
    init(wrap)

    val shareAction = ShareAction(this)

    if (wrap.webUrl.isNullOrEmpty()) {
        shareAction.withMedia(if (wrap.imageUrl.isNullOrEmpty()) UMImage(this, wrap.resource ?: 0) else UMImage(this, wrap.imageUrl))
    } else {
        val umWeb = UMWeb(wrap.webUrl)
        umWeb.title = wrap.title
        umWeb.description = wrap.description
        if (wrap.imageUrl.isNullOrEmpty()) {
            umWeb.setThumb(UMImage(this, wrap.resource ?: 0))
        } else {
            umWeb.setThumb(UMImage(this, wrap.imageUrl))
        }
        shareAction.withMedia(umWeb)
    }

    // Only the exact string "CN" selects the list with QQ and Sina; "cn", "EN" or a null language
    // all get WeChat, Moments and Twitter.
    if (wrap.language == "CN") {
        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA)
    } else {
        shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.TWITTER)
    }


    shareAction.setCallback(object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA?) {
            wrap.shareResultInner?.invoke()
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            wrap.shareCancelInner?.invoke()
        }

        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            wrap.shareErrorInner?.invoke(platform, t)
        }

        override fun onStart(platform: SHARE_MEDIA?) {
        }
    })

    shareAction.open()

}
