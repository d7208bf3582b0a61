/*
 * Plain top-level forms of extension functions from the other util files. Each passes its first
 * argument on as the receiver, so callers that cannot use extension syntax reach the same logic.
 * Every function here only forwards, and the behaviour stays in the extension.
 */
package com.dalbemex.component.common.util

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.StringRes

import com.alibaba.android.arouter.facade.Postcard
import com.dalbemex.component.common.BaseActivity

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

// Helpers of the other files called with their receiver as the first argument. They share JVM
// signatures with those extensions, so they live in a file of their own.

fun string(context: Context, @StringRes id: Int, vararg str: String?) = context.string(id, *str)

fun color(context: Context, @ColorRes id: Int) = context.color(id)

fun date(seconds: Long, pattern: String): String = seconds.date(pattern)

fun getVersionName(context: Context): String = context.getVersionName()

fun getVersionCode(context: Context): Int = context.getVersionCode()

fun toBrowser(context: Context, url: String?) = context.toBrowser(url)

fun dp2px(view: View, value: Int): Int = view.dp2px(value)

fun addTo(disposable: Disposable, composite: CompositeDisposable) = disposable.addTo(composite)

/**
 * Masks rather than validates: 13812345678 becomes 138****5678, and a number of seven digits or
 * fewer keeps only its first and last digit.
 */
fun phoneRegex(phone: String): String = phone.phoneRegex()

fun emailRegex(email: String): String = email.emailRegex()

/**
 * Each range ends before its last index, so 0..2 colours the first two characters.
 */
fun colorSpan(view: TextView, text: String, ranges: Array<IntRange>, color: Int) = view.colorSpan(text, ranges, color)

fun colorAndSizeSpan(view: TextView, text: String, ranges: Array<IntRange>, color: Int, size: Float) =
    view.colorAndSizeSpan(text, ranges, color, size)

fun click(view: View, action: (View) -> Unit) = view.click(action)

fun getValue(view: EditText): String = view.getValue()

/**
 * Emits only after each change; the text already present when subscribing is not emitted.
 * Disposing removes the watcher.
 */
fun textChanges(view: TextView): Observable<String> = view.textChanges()

fun setActTitle(activity: BaseActivity, title: String) = activity.setActTitle(title)

fun startActivity(context: Context, path: String): Postcard = context.startActivity(path)
