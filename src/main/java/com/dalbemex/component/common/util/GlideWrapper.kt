package com.dalbemex.component.common.util

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.load.Transformation

/**
 * What loadImg loads into which view. Callers write the properties or call setUrl(...) /
 * setImage(...).
 */
class GlideWrapper {
    var image: ImageView? = null
    var url: String? = null
    var resource: Int? = null
    var placeholder: Drawable? = null
    var error: Drawable? = null
    var transform: Transformation<Bitmap>? = null
    // the url holds Base64 image bytes instead of an address
    var needBase64 = false

    /**
     * JvmName gives Java callers url(...) and image(...), so these do not clash with the property
     * setters setUrl and setImage.
     */
    @JvmName("url")
    fun setUrl(url: String?) {
        this.url = url
    }

    @JvmName("image")
    fun setImage(image: ImageView?) {
        this.image = image
    }
}
