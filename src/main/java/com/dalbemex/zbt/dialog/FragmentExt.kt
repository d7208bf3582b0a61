package com.dalbemex.zbt.dialog

import android.view.View
import androidx.fragment.app.Fragment

/**
 * The fragment's view, for the dialogs that read it once it exists (AndroidX fragment 1.0.0 has
 * no requireView of its own).
 */
internal fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this has no view yet")
