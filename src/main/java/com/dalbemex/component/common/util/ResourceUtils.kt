/*
 * Reads strings, string arrays and colors from resources with the same short calls on a Fragment,
 * a Context or a View. The View versions forward to the Context versions through the view's
 * context, and colors are read through ContextCompat.
 */
package com.dalbemex.component.common.util

import android.content.Context
import android.view.View

import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun Fragment.string(@StringRes id: Int) = getString(id)

fun Fragment.string(@StringRes id: Int, vararg str: String) = getString(id, *str)

fun Fragment.stringArr(@ArrayRes id: Int) = resources.getStringArray(id)

/**
 * context!! requires the fragment to be attached, and throws otherwise.
 */
fun Fragment.color(@ColorRes id: Int) = ContextCompat.getColor(context!!, id)

fun Context.string(@StringRes id: Int) = getString(id)

/**
 * The arguments fill the format placeholders of the string resource in order.
 */
fun Context.string(@StringRes id: Int, vararg str: String?) = getString(id, *str)

fun Context.stringArr(@ArrayRes id: Int) = resources.getStringArray(id)

fun Context.color(@ColorRes id: Int) = ContextCompat.getColor(this, id)

fun View.string(@StringRes id: Int) = context.string(id)

fun View.string(@StringRes id: Int, vararg str: String) = context.string(id, *str)

fun View.stringArr(@ArrayRes id: Int) = context.stringArr(id)

fun View.color(@ColorRes id: Int) = context.color(id)
