/*
 * Adds a text watcher to a TextView or a page-change listener to a ViewPager, after running the
 * block on a new listener object.
 */
package com.dalbemex.component.common.util

import android.text.TextWatcher
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

fun TextView.textChangedListener(init: _TextWatcher.() ->Unit){
    val listener = _TextWatcher().apply(init)
    addTextChangedListener(listener)
}

fun ViewPager.pageChangeListener(init: _ViewPageChangeListener.() ->Unit){
    val listener = _ViewPageChangeListener().apply(init)
    addOnPageChangeListener(listener)
}
