/*
 * Provides RxJava helpers for network calls and timers. handleError turns unsuccessful responses
 * into typed errors by code, then reacts to each error kind with a toast, silence or a logout to
 * the login route. observableToMain and handleLoading are composed around a request: the first
 * moves work to the io scheduler and delivery to the main thread, and the second switches a
 * loading flag around the subscription. countDown emits a falling seconds count on the main
 * thread.
 */
package com.dalbemex.component.common.util

import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData

import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.error.Errors
import com.dalbemex.component.common.util.error.GlobalErrorTransformer
import com.google.gson.JsonSyntaxException
import com.google.gson.stream.MalformedJsonException

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.text.ParseException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import org.json.JSONException

import retrofit2.HttpException

/**
 * showToast only gates ToastErrorException messages; server and token errors are toasted whatever
 * its value.
 */
fun <T : CustomResponse<*>> handleError(showToast: Boolean = true): GlobalErrorTransformer<T> {
    return GlobalErrorTransformer<T>(
        errorChecker =
        {
            if (it.success)
                Observable.just(it)
            else
                when (it.errorCode) {
                    // Codes 101, 120 and 1301 map to their own errors; any other failing code, for
                    // example 500, becomes a ToastErrorException that carries both the message and
                    // the code.
                    101 -> Observable.error(Errors.AuthorizationError)
                    120 -> Observable.error(Errors.CheckErrorException(it.errorMsg))
                    1301 -> Observable.error(Errors.SteamIdErrorException(it.errorMsg))
                    else -> Observable.error(Errors.ToastErrorException(it.errorMsg, it.errorCode))
                }
        },
        finallyTask = { thr: Throwable ->
            when (thr) {
                is HttpException, is TimeoutException, is ConnectException, is SocketTimeoutException,
                is IllegalArgumentException, is JSONException, is ParseException,
                is MalformedJsonException, is JsonSyntaxException
                -> {
                    // network and parsing failures are not shown to the user
                }
                is Errors.ServerErrorException -> toast(thr.msg)
                is Errors.TokenErrorException -> toast(thr.msg)
                is Errors.ToastErrorException -> if (showToast)
                    toast(thr.msg)
                is Errors.AuthorizationError -> {
                    // clear the stored session and restart at the login screen
                    prefsHelper.mToken = ""
                    prefsHelper.mCheck = ""
                    prefsHelper.mCheckScore = 0
                    // NEW_TASK together with CLEAR_TASK replaces the current task, so pressing
                    // back cannot return to screens from the logged-out session.
                    ARouter.getInstance()
                        .build("/ui/login")
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .navigation()
                }
            }
        }
    )
}

/**
 * Created on first use, which happens at the first authorization error, so BaseApplication.app
 * must be set by then.
 */
private val prefsHelper: PrefsHelper by lazy {
    val sharedPreferences =
        BaseApplication.app.getSharedPreferences(
            ZbtConst.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE
        )
    PrefsHelper(sharedPreferences)
}


fun <T> observableToMain(): ObservableTransformer<T, T> =
    ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

fun <T> handleLoading(
    load: MutableLiveData<Boolean>,
    showLoading: Boolean = true
) =
    ObservableTransformer<T, T> { upstream ->
        upstream
            .doOnSubscribe {
                // LiveData allows setting value only on the main thread, so subscription and
                // termination must happen there, for example by composing this after
                // observableToMain.
                if (showLoading) load.value = true
            }
            .doFinally {
                if (showLoading) load.value = false
            }
    }

/**
 * take(seconds + 1) lets the first tick, at zero delay, show seconds and the last show 0; for
 * seconds = 3 it emits 3, 2, 1, 0 and completes about three seconds in. after runs once at
 * subscription, on a computation thread because it sits above subscribeOn.
 */
fun countDown(seconds: Int, after: () -> Unit = {}): Observable<Int> =
    Observable.interval(0, 1, TimeUnit.SECONDS)
        .doOnSubscribe { after() }
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .take(seconds.toLong() + 1)
        .map { t ->
            seconds - t.toInt()
        }
