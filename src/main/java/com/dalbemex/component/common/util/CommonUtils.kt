/*
 * Extension helpers on Context and View convert between dp, sp and pixels by scaling with the
 * display density or the font-scaled density. They also read the screen size, the app's own
 * package info and system services. The free functions show toasts through the application context
 * held in BaseApplication.app, so that object must be set before any toast call. Remaining helpers
 * chain RxJava disposables, check for the main thread, open a URL and format doubles.
 */
package com.dalbemex.component.common.util

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

import com.dalbemex.component.common.BaseApplication

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * dp --> px
 */
fun Context.dp2px(value: Int): Int {
    // Multiplies by density and truncates toward zero, so 10 dp at density 2.75 gives 27.5,
    // returned as 27 rather than rounded.
    return (value * resources.displayMetrics.density).toInt()
}

fun Context.dp2px(value: Float): Int {
    return (value * resources.displayMetrics.density).toInt()
}

/**
 * scaledDensity includes the user's system font scale, so the same sp value yields more pixels
 * when larger text is chosen.
 */
fun Context.sp2px(value: Int): Int {
    return (value * resources.displayMetrics.scaledDensity).toInt()
}

fun Context.sp2px(value: Float): Int {
    return (value * resources.displayMetrics.scaledDensity).toInt()
}

/**
 * Inverse of dp2px without truncation: 27 px at density 2.75 gives about 9.82, so a round trip
 * through dp2px can lose a fraction.
 */
fun Context.px2dp(px: Int): Float {
    return px / resources.displayMetrics.density
}

fun Context.px2sp(px: Int): Float {
    return px / resources.displayMetrics.scaledDensity
}

val Context.screenWidth: Int
    get() = resources.displayMetrics.widthPixels

val Context.screenHeight: Int
    get() = resources.displayMetrics.heightPixels

/**
 * dimens -> px ...
 */
fun Context.dimen2px(@DimenRes resource: Int) =
    resources.getDimensionPixelSize(resource)

/**
 * dp --> px
 */
fun View.dp2px(value: Int): Int {
    // Same arithmetic as the Context versions, but uses the view's own resources, so it works
    // where only a View is at hand.
    return (value * resources.displayMetrics.density).toInt()
}

fun View.dp2px(value: Float): Int {
    return (value * resources.displayMetrics.density).toInt()
}

fun View.sp2px(value: Int): Int {
    return (value * resources.displayMetrics.scaledDensity).toInt()
}

fun View.sp2px(value: Float): Int {
    return (value * resources.displayMetrics.scaledDensity).toInt()
}

fun View.px2dp(px: Int): Float {
    return px / resources.displayMetrics.density
}

fun View.px2sp(px: Int): Float {
    return px / resources.displayMetrics.scaledDensity
}

fun View.dimen2px(@DimenRes resource: Int) =
    resources.getDimensionPixelSize(resource)

fun Context.getVersionName(): String =
    packageManager.getPackageInfo(packageName, 0).versionName

fun Context.getVersionCode(): Int =
    packageManager.getPackageInfo(packageName, 0).versionCode

@Throws(PackageManager.NameNotFoundException::class)
fun Context.getAppName(): String {
    // Flags 0 request only basic package info for this app's own package name.
    val info = packageManager.getPackageInfo(packageName, 0)
    // Resolves the label through its resource id, so the returned name follows the current locale.
    return resources.getString(info.applicationInfo.labelRes)
}

/**
 * With the default null parent, the root's layout_ attributes have no parent to produce
 * LayoutParams from.
 */
fun Context.inflateLayout(@LayoutRes layoutId: Int, parent: ViewGroup? = null, attachToRoot: Boolean = false): View =
    LayoutInflater.from(this).inflate(layoutId, parent, attachToRoot)

val Context.inputMethodManager: InputMethodManager
    get() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

val Context.telephonyManager: TelephonyManager
    get() = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

val Context.activityManager: ActivityManager
    get() = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

/**
 * Infix form reads as `disposable addTo composite`; clearing or disposing the composite then
 * disposes this subscription too.
 */
infix fun Disposable.addTo(mCompositeDisposable: CompositeDisposable): Unit {
    mCompositeDisposable.add(this)
}

fun toast(msg: String? = "error", duration: Int = Toast.LENGTH_SHORT) {
    // Uses the application context, so no Activity is needed, but Toast still requires a thread
    // with a Looper.
    Toast.makeText(BaseApplication.app, msg, duration).show()
}

fun toast(@StringRes msg: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(BaseApplication.app, BaseApplication.app.resources.getString(msg), duration).show()
}

/**
 * 是否为主线程
 */
fun isMainThread() = Looper.getMainLooper().thread == Thread.currentThread()

/**
 * If no installed app handles ACTION_VIEW for this URI, startActivity throws
 * ActivityNotFoundException.
 */
fun Context.toBrowser(url: String?) {
    val uri = Uri.parse(url)
    startActivity(Intent(Intent.ACTION_VIEW, uri))
}

/**
 * Formats with the default locale, so 3.14159 becomes "3.14" here and "3.1416" with keepFour, with
 * a comma separator in some locales.
 */
fun Double.keepTwo(): String = String.format("%.2f", this)
fun Double.keepFour(): String = String.format("%.4f", this)

fun log(msg: String) {
    // Logging is disabled.
}

/**
 * Delegates to the String toast overload with the short duration.
 */
fun String.toast() = toast(this)
