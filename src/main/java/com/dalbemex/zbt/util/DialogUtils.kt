/*
 * Opens one of four dialog fragments, each under its own fixed tag, through the same steps. Any
 * fragment already present under that tag is removed in the same transaction that shows the new
 * dialog, so at most one copy per tag stays. The transaction goes on the back stack so Back pops
 * the dialog. The caller's settings block runs on the new instance before show, and the instance
 * is returned for further use.
 */
package com.dalbemex.zbt.util

import androidx.appcompat.app.AppCompatActivity
import com.dalbemex.zbt.dialog.AllGameDialog
import com.dalbemex.zbt.dialog.CheckInDialog
import com.dalbemex.zbt.dialog.LocaleChooseDialog
import com.dalbemex.zbt.dialog.UpdateDialog

fun AppCompatActivity.showLocaleDialog(settings: LocaleChooseDialog.() -> Unit): LocaleChooseDialog {
    val transaction = supportFragmentManager.beginTransaction()
    val prev = supportFragmentManager.findFragmentByTag("locale_dialog")
    if (prev != null) {
        transaction.remove(prev)
    }
    transaction.addToBackStack(null)
    val newFragment = LocaleChooseDialog.newInstance()
    // Settings run before show commits the transaction, so the configuration is in place before
    // the dialog's view is created.
    newFragment.settings()
    newFragment.show(transaction, "locale_dialog")
    return newFragment
}

fun AppCompatActivity.showAllGameDialog(settings: AllGameDialog.() -> Unit): AllGameDialog {
    val transaction = supportFragmentManager.beginTransaction()
    val prev = supportFragmentManager.findFragmentByTag("all_game_dialog")
    if (prev != null) {
        transaction.remove(prev)
    }
    transaction.addToBackStack(null)
    val newFragment = AllGameDialog.newInstance()
    newFragment.settings()
    newFragment.show(transaction, "all_game_dialog")
    return newFragment
}

fun AppCompatActivity.showCheckInDialog(settings: CheckInDialog.() -> Unit): CheckInDialog {
    val transaction = supportFragmentManager.beginTransaction()
    val prev = supportFragmentManager.findFragmentByTag("check_in_dialog")
    if (prev != null) {
        transaction.remove(prev)
    }
    transaction.addToBackStack(null)
    val newFragment = CheckInDialog.newInstance()
    newFragment.settings()
    newFragment.show(transaction, "check_in_dialog")
    return newFragment
}

fun AppCompatActivity.showUpdateDialog(settings: UpdateDialog.() -> Unit): UpdateDialog {
    val transaction = supportFragmentManager.beginTransaction()
    val prev = supportFragmentManager.findFragmentByTag("update_dialog")
    if (prev != null) {
        transaction.remove(prev)
    }
    transaction.addToBackStack(null)
    val newFragment = UpdateDialog.newInstance()
    newFragment.settings()
    newFragment.show(transaction, "update_dialog")
    return newFragment
}
