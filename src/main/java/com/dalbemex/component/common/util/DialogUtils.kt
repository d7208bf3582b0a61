/*
 * Each helper creates a ZbtCustomDialog and runs the caller's receiver lambda on it before showing
 * it. The showing transaction first removes any existing dialog under the same tag. The Activity
 * version uses supportFragmentManager with tag "dialog", and the Fragment version uses
 * childFragmentManager with tag "dialog_fra".
 */
package com.dalbemex.component.common.util

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.dalbemex.component.common.dialog.ZbtCustomDialog

fun AppCompatActivity.showDialog(settings: (ZbtCustomDialog.() -> Unit)): ZbtCustomDialog {
    // The settings lambda runs before show, so values it sets are in place when the transaction
    // commits.
    return ZbtCustomDialog.newInstance().apply { settings.invoke(this) }.apply {
        supportFragmentManager.beginTransaction().let {
            // Removing the fragment under the same tag in this transaction keeps a second dialog
            // from stacking on an earlier one.
            supportFragmentManager.findFragmentByTag("dialog")?.let { fragment -> it.remove(fragment) }
            // show() commits this transaction, so the removal and the add form one back stack
            // entry.
            it.addToBackStack(null)
            show(it, "dialog")
        }
    }
}

fun Fragment.showDialog(settings: (ZbtCustomDialog.() -> Unit)): ZbtCustomDialog {
    return ZbtCustomDialog.newInstance().apply { settings.invoke(this) }.apply {
        childFragmentManager.beginTransaction().let {
            childFragmentManager.findFragmentByTag("dialog_fra")?.let { fragment -> it.remove(fragment) }
            it.addToBackStack(null)
            show(it, "dialog_fra")
        }
    }
}
