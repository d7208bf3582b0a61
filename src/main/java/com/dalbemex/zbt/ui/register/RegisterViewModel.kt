/*
 * Bridges LoginRegisterRepository requests to observers through LiveData. Each public method calls
 * a repository method, composes observableToMain, handleError and handleLoading(_dataLoading) onto
 * the result, and writes the emitted CustomResponse into a private MutableLiveData exposed through
 * a read-only getter. The calls are independent, and each returns its Disposable to the caller.
 * SMS-code failures forward a ToastErrorException message to _errorData, while graphics-code
 * failures and the input prompt are signalled by an empty string.
 */
package com.dalbemex.zbt.ui.register

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalbemex.component.common.BaseViewModel
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.handleLoading
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.component.common.util.error.Errors
import com.dalbemex.zbt.bean.CheckGraphicsCodeBodyBean
import com.dalbemex.zbt.bean.CheckSmsCodeBodyBean
import com.dalbemex.zbt.bean.GraphicsCodeBean
import com.dalbemex.zbt.bean.LoginRegisterBean
import com.dalbemex.zbt.bean.RegisterBodyBean
import com.dalbemex.zbt.bean.SmsCodeBodyBean
import com.dalbemex.zbt.bean.UserBindAccountBean
import com.dalbemex.zbt.repository.LoginRegisterRepository
import com.dalbemex.zbt.ui.areacode.CountryListBean

import io.reactivex.disposables.Disposable

class RegisterViewModel : BaseViewModel() {
    /**
     * Built lazily, so the repository is only created when the first request method runs.
     */
    private val mRepository: LoginRegisterRepository by lazy { LoginRegisterRepository() }

    private val _registerData = MutableLiveData<CustomResponse<LoginRegisterBean>>()
    val registerData: LiveData<CustomResponse<LoginRegisterBean>> get() = _registerData

    private val _smsCodeData = MutableLiveData<CustomResponse<Any>>()
    val smsCodeData: LiveData<CustomResponse<Any>> get() = _smsCodeData

    private val _checkSmsCodeData = MutableLiveData<CustomResponse<Any>>()
    val checkSmsCodeData: LiveData<CustomResponse<Any>> get() = _checkSmsCodeData

    private val _graphicsCode = MutableLiveData<CustomResponse<GraphicsCodeBean>>()
    val graphicsCode: LiveData<CustomResponse<GraphicsCodeBean>> get() = _graphicsCode

    private val _checkGraphicsCode = MutableLiveData<CustomResponse<Any>>()
    val checkGraphicsCodeData: LiveData<CustomResponse<Any>> get() = _checkGraphicsCode

    private val _userBindAccountData = MutableLiveData<CustomResponse<UserBindAccountBean>>()
    val userBindAccountData: LiveData<CustomResponse<UserBindAccountBean>> get() = _userBindAccountData

    /**
     * Unlike the other holders, this one is filled locally by setCountryCode rather than from a
     * response.
     */
    private val _countryData = MutableLiveData<String>()
    val countryCodeData: LiveData<String>
        get() = _countryData

    private val _graphicsErrorData = MutableLiveData<String>()
    val graphicsErrorData: LiveData<String> get() = _graphicsErrorData

    private val _showInput = MutableLiveData<String>()
    val showInput: LiveData<String> get() = _showInput

    /**
     * Assigns value directly, so this must be called on the main thread, as LiveData's setValue
     * requires.
     */
    fun setCountryCode(code: String) {
        _countryData.value = code
    }

    private val _countryListData = MutableLiveData<CustomResponse<List<CountryListBean>>>()
    val countryListCodeData: LiveData<CustomResponse<List<CountryListBean>>> get() = _countryListData

    /**
     * The error and completion callbacks are empty, so a failure leaves registerData unchanged.
     * Supplying an error callback at all keeps RxJava from treating the error as unhandled.
     */
    fun toRegister(register: RegisterBodyBean): Disposable {
        return mRepository.toRegister(register).compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading)).subscribe(
                {
                    _registerData.value = it
                },
                {},
                {}
            )
    }

    /**
     * showToast is passed to handleError and defaults to true. smsCode may be null and is handed
     * to the repository as is.
     */
    fun getSmsCodeData(smsCode: SmsCodeBodyBean?, showToast: Boolean = true): Disposable {
        return mRepository.getSmsCode(smsCode).compose(observableToMain())
            .compose(handleError(showToast))
            .compose(handleLoading(_dataLoading)).subscribe(
                {
                    _smsCodeData.value = it
                },
                {
                    // Only a ToastErrorException carries msg and code here. Any other error type
                    // reaches this callback and is dropped without touching any LiveData.
                    if (it is Errors.ToastErrorException) {
                        _errorData.value = it.msg
                        // 错误码 10 时通知界面显示输入框
                        if (it.code == 10) {
                            // The empty string is only a signal. LiveData notifies observers on
                            // every set, even when the value is unchanged, so each code-10 error
                            // fires the prompt again.
                            _showInput.value = ""
                        }
                    }
                },
                {}
            )
    }

    /**
     * Handles errors like getSmsCodeData but has no code-10 input prompt.
     */
    fun checkSmsCode(smsCode: CheckSmsCodeBodyBean, showToast: Boolean = true): Disposable {
        return mRepository.checkSmsCode(smsCode).compose(observableToMain())
            .compose(handleError(showToast))
            .compose(handleLoading(_dataLoading)).subscribe(
                {
                    _checkSmsCodeData.value = it
                },
                {
                    if (it is Errors.ToastErrorException) {
                        _errorData.value = it.msg
                    }
                },
                {}
            )
    }

    fun generateGraphicsCode(): Disposable {
        return mRepository.generateGraphicsCode().compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading)).subscribe(
                {
                    _graphicsCode.value = it
                },
                {
                    // The value emitted on failure is always empty, so observers must react to the
                    // emission itself. The failure is reported here instead of through _errorData.
                    _graphicsErrorData.value = ""
                },
                {}
            )
    }

    fun getCountryList(): Disposable {
        return mRepository.getCountryList().compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading)).subscribe(
                {
                    _countryListData.value = it
                },
                {},
                {}
            )
    }

    /**
     * Shares graphicsErrorData with generateGraphicsCode, so an observer of that stream cannot
     * tell which of the two calls failed.
     */
    fun checkGraphicsCode(code: CheckGraphicsCodeBodyBean): Disposable {
        return mRepository.checkGraphicsCode(code).compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading)).subscribe(
                {
                    _checkGraphicsCode.value = it
                },
                {
                    _graphicsErrorData.value = ""
                },
                {}
            )
    }

    /**
     * On failure, userBindAccountData keeps its previous value, or stays unset if no request has
     * succeeded yet.
     */
    fun getUserBindAccount(username: String): Disposable {
        return mRepository.getUserBindAccount(username).compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading)).subscribe(
                {
                    _userBindAccountData.value = it
                },
                {},
                {}
            )
    }
}
