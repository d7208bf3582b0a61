package com.dalbemex.component.common.util

import android.view.View
import android.widget.EditText

// These two share names with functions in ViewUtils.kt, so they live in their own file.

val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

/**
 * Reading returns trimmed text; writing sets the text as given.
 */
var EditText.value: String
    get() = getValue()
    set(value) = setValue(value)
