/*
 * Holds the results of the Steam login and Steam bind requests as LiveData for a web login screen.
 * Each request runs on apiService with main-thread delivery, shared error handling and the
 * inherited _dataLoading flag.
 */
package com.dalbemex.zbt.ui.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalbemex.component.common.BaseViewModel
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.handleLoading
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.zbt.bean.LoginRegisterBean
import com.dalbemex.zbt.util.apiService

class SteamLoginWebVM : BaseViewModel() {

    private val _steamLoginData = MutableLiveData<CustomResponse<LoginRegisterBean>>()
    private val _steamBind = MutableLiveData<CustomResponse<Any>>()

    val steamLoginData: LiveData<CustomResponse<LoginRegisterBean>>
        get() = _steamLoginData

    val steamBind: LiveData<CustomResponse<Any>>
        get() = _steamBind

    /**
     * Returns the Disposable from subscribe, so the caller owns disposal. A failure stores the tag
     * "loginError" in the inherited _errorData instead of the throwable, which lets observers tell
     * it apart from the bind failure tag.
     */
    fun toSteamLogin(url: String) = apiService().toSteamLogin(url)
        .compose(observableToMain())
        .compose(handleError())
        .compose(handleLoading(_dataLoading))
        .subscribe({
            _steamLoginData.value = it
        }, {
            _errorData.value = "loginError"
        }, {})

    fun toSteamBind(url: String) = apiService().toSteamBind(url)
        .compose(observableToMain())
        .compose(handleError())
        .compose(handleLoading(_dataLoading))
        .subscribe({
            _steamBind.value = it
        }, {
            _errorData.value = "bindError"
        }, {})

}
