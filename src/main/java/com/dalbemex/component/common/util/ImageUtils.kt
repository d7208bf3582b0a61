/*
 * Loads an image into an ImageView with Glide, set up by a builder block. loadImg runs the block
 * on a new GlideWrapper and hands it to execute. execute turns the wrapper's placeholder, error
 * and transform into RequestOptions, then picks one source: a Base64-decoded bitmap, a URL, or a
 * resource id. The ImageView.get overloads start a Glide request bound to the view's context.
 */
package com.dalbemex.component.common.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.Base64
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.RequestOptions

fun ImageView.get(url: String?) = Glide.with(context).load(url)

fun ImageView.get(bitmap: Bitmap?) = Glide.with(context).load(bitmap)

fun ImageView.get(resource: Int?) = Glide.with(context).load(resource)

fun loadImg(init: GlideWrapper.() -> Unit) {
    val wrap = GlideWrapper()
    wrap.init()
    execute(wrap)
}

private fun execute(wrap: GlideWrapper) {
    // If the block never set image, no request is made and the other settings are ignored.
    wrap.image?.let {
        val options = RequestOptions()
        if (wrap.placeholder != null) {
            options.placeholder(wrap.placeholder!!)
        }
        if (wrap.error != null) {
            options.error(wrap.error!!)
        }
        if (wrap.transform != null) {
            options.transform(wrap.transform!!)
        }

        // With needBase64 set, url holds Base64 text, which is decoded to bytes and then to a
        // Bitmap for Glide.
        if (wrap.needBase64) {
            val bytes = Base64.decode(wrap.url, Base64.DEFAULT)
            it.get(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)).apply(options).into(it)
        } else {
            // A null or empty url falls back to the resource id.
            if (wrap.url.isNullOrEmpty()) {
                it.get(wrap.resource).apply(options).into(it)
            } else {
                it.get(wrap.url).apply(options).into(it)
            }
        }
    }

}
