/*
 * Runs the login screen's network requests. Each public method takes a request from
 * LoginRegisterRepository and passes it through the observableToMain, handleError and
 * handleLoading transformers, in that order. It then writes each emitted CustomResponse into a
 * LiveData that the UI observes. Password, WeChat and Twitter login all write to the same
 * loginData, so an observer cannot tell which path produced a value. All five methods hand
 * _dataLoading, inherited from BaseViewModel, to handleLoading. They return the Disposable without
 * keeping it, so disposal is left to the caller.
 */
package com.dalbemex.zbt.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalbemex.component.common.BaseViewModel
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.handleLoading
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.zbt.bean.LoginBodyBean
import com.dalbemex.zbt.bean.LoginRegisterBean
import com.dalbemex.zbt.bean.ResetPasswordBodyBean
import com.dalbemex.zbt.bean.SteamLoginBean
import com.dalbemex.zbt.bean.TwitterBodyBean
import com.dalbemex.zbt.bean.WeChatBodyBean
import com.dalbemex.zbt.repository.LoginRegisterRepository
import io.reactivex.disposables.Disposable

class LoginViewModel : BaseViewModel() {
    /**
     * Built on first use by any request method, then reused for the life of the ViewModel.
     */
    private val mRepository by lazy { LoginRegisterRepository() }

    // --- LiveData for Login ---
    private val _loginData = MutableLiveData<CustomResponse<LoginRegisterBean>>()
    /**
     * Read-only view, so only this class can assign login results.
     */
    val loginData: LiveData<CustomResponse<LoginRegisterBean>> get() = _loginData

    // --- LiveData for Reset Password ---
    private val _passwordResetData = MutableLiveData<CustomResponse<Any>>()
    /**
     * Typed as Any, so observers can rely only on the CustomResponse wrapper, not on a specific
     * payload.
     */
    val passwordResetData: LiveData<CustomResponse<Any>> get() = _passwordResetData

    // --- LiveData for Steam Login URL ---
    private val _steamLoginUrl = MutableLiveData<CustomResponse<SteamLoginBean>>()
    val steamLoginUrl: LiveData<CustomResponse<SteamLoginBean>> get() = _steamLoginUrl

    fun toLogin(login: LoginBodyBean): Disposable {
        // Assigning value rather than calling postValue depends on the subscriber running on the
        // main thread, which LiveData's setValue requires. Errors reach an empty handler and leave
        // loginData unchanged.
        return mRepository.toLogin(login)
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading))
            .subscribe(
                { response ->
                    _loginData.value = response
                },
                { },
                { /* Completed */ })
    }

    /**
     * Same pipeline as toLogin, but results go to passwordResetData, so login observers are not
     * notified.
     */
    fun resetPassword(body: ResetPasswordBodyBean): Disposable {
        return mRepository.resetPassword(body)
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading))
            .subscribe(
                { response ->
                    _passwordResetData.value = response
                },
                { },
                { /* Completed */ })
    }

    /**
     * Fetches the Steam login URL
     */
    fun getSteamLoginUrl(): Disposable {
        // Completion and errors are ignored; only emitted responses update steamLoginUrl.
        return mRepository.getSteamLoginUrl()
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading))
            .subscribe({ response ->
                _steamLoginUrl.value = response
            }, { }, { })
    }

    /**
     * WeChat login
     * @param body WeChat login request body
     */
    fun toWeChatLogin(body: WeChatBodyBean): Disposable {
        // Shares loginData with toLogin, so a WeChat result replaces any earlier password-login
        // value.
        return mRepository.toWeChatLogin(body)
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading))
            .subscribe(
                { response ->
                    _loginData.value = response
                },
                { },
                { /* Completed */ })
    }

    /**
     * Twitter login
     * @param body Twitter login request body
     */
    fun toTwitterLogin(body: TwitterBodyBean): Disposable {
        // Also writes to loginData; whichever login request emits last determines the value
        // observers see.
        return mRepository.toTwitterLogin(body)
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading))
            .subscribe(
                { response ->
                    _loginData.value = response
                },
                { },
                { /* Completed */ })
    }

}
