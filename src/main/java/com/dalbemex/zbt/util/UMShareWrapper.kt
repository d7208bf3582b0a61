/*
 * Holds the share settings and the result, error and cancel callbacks that toShare and
 * toShareWithUM read after running their configuration lambda. Each public setter stores its
 * lambda in an internal field, which the share listener invokes when that event arrives.
 */
package com.dalbemex.zbt.util

import com.umeng.socialize.bean.SHARE_MEDIA

class UMShareWrapper {

    var imageUrl: String? = null

    var platform: SHARE_MEDIA? = null

    var language: String? = null

    var resource: Int? = null

    var webUrl: String? = null

    var title: String? = null

    var description: String? = null

    fun shareResult(init: () -> Unit) {
        shareResultInner = init
    }

    internal var shareResultInner: (() -> Unit)? = null

    fun shareError(init: (SHARE_MEDIA?, Throwable?) -> Unit) {
        shareErrorInner = init
    }

    internal var shareErrorInner: ((SHARE_MEDIA?, Throwable?) -> Unit)? = null

    fun shareCancel(init: () -> Unit) {
        shareCancelInner = init
    }

    internal var shareCancelInner: (() -> Unit)? = null

}
