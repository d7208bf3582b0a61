/*
 * Helpers for screen setup and in-app navigation through ARouter. toNextPage runs a configuration
 * lambda on a fresh ARouteWrapper, then setPage builds a postcard from its route, adds its params
 * with put and its flags with setFlag, and navigates. put and setFlag return the same postcard so
 * calls can be chained. setActTitle wires the toolbar title text and back view of a BaseActivity.
 */
package com.dalbemex.component.common.util

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.R
import java.io.Serializable

/**
 * Both views are looked up by id in the activity's current layout, so the layout must contain
 * toolbar_title and toolbar_left_back.
 */
fun BaseActivity.setActTitle(title: String) {
    val tvTitle = findViewById<TextView>(R.id.toolbar_title)
    tvTitle.text = title
    val tvBack = findViewById<View>(R.id.toolbar_left_back)

    // The back view's handler delegates to the activity's own back handling.
    click(tvBack) {
        onBackPressed()
    }

}

/**
 * Pairs are applied in argument order. Each value goes to the first typed branch that matches it.
 * For example, put("id" to 5, "name" to "a") writes 5 with withInt. It writes "a" with
 * withCharSequence, because a String is a CharSequence and that branch comes first.
 */
fun Postcard.put(vararg params: Pair<String, Any?>): Postcard {
    for ((k, v) in params) {
        // Order matters: the first matching type decides which extra is written
        when (v) {
            is Int -> withInt(k, v)
            is Long -> withLong(k, v)
            is CharSequence -> withCharSequence(k, v)
            is String -> withString(k, v)
            is Float -> withFloat(k, v)
            is FloatArray -> withFloatArray(k, v)
            is Double -> withDouble(k, v)
            is Char -> withChar(k, v)
            is CharArray -> withCharArray(k, v)
            is Short -> withShort(k, v)
            is ShortArray -> withShortArray(k, v)
            is Boolean -> withBoolean(k, v)
            is Byte -> withByte(k, v)
            is ByteArray -> withByteArray(k, v)
            is Serializable -> withSerializable(k, v)
            is Parcelable -> withParcelable(k, v)
            is Bundle -> withBundle(k, v)
            is Array<*> -> when {
                v.isArrayOf<Parcelable>() -> {
                    @Suppress("UNCHECKED_CAST")
                    withParcelableArray(k, v as Array<Parcelable>)
                }
            }
            else -> this.withObject(k, v)
        }
    }
    // Returning the receiver lets further postcard calls chain after put.
    return this
}

/**
 * Each flag goes through its own addFlags call, which combines it with those already set.
 */
fun Postcard.setFlag(flag: Array<Int>): Postcard {
    // An empty array leaves the flags unchanged.
    for (f in flag) {
        addFlags(f)
    }
    return this
}

/**
 * Each call configures its own wrapper and navigates immediately, so no wrapper state carries over
 * between calls.
 */
fun toNextPage(init: ARouteWrapper.() -> Unit) {
    val wrap = ARouteWrapper()
    wrap.init()
    setPage(wrap)
}

private fun setPage(wrap: ARouteWrapper) {
    val build = ARouter.getInstance().build(wrap.route)
    // A null params or flag skips that step. The spread passes the stored array as put's vararg.
    wrap.params?.let {
        build.put(*it)
    }
    wrap.flag?.let {
        build.setFlag(it)
    }
    // Navigation runs last, so the extras and flags set above apply to this navigation.
    build.navigation()
}

/**
 * The postcard for an in-app route; the caller adds extras and navigates.
 */
fun Context.startActivity(path: String): Postcard = ARouter.getInstance().build(path)
