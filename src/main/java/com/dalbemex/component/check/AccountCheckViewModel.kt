/*
 * Holds the account check result and a loading flag for a screen, fetched through
 * AccountCheckRepository. Callers pass a request body to toCheck and observe the two read-only
 * LiveData views. Only this class writes the backing mutable fields, and each toCheck call starts
 * a separate request.
 */
package com.dalbemex.component.check

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalbemex.component.check.bean.CheckBodyBean
import com.dalbemex.component.check.bean.CheckResultBean
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.handleLoading
import com.dalbemex.component.common.util.log
import com.dalbemex.component.common.util.observableToMain

class AccountCheckViewModel : ViewModel() {

    private val mRepository: AccountCheckRepository by lazy { AccountCheckRepository() }

    private val _steamAccountInfo = MutableLiveData<CustomResponse<CheckResultBean>>()

    val steamAccountInfo: LiveData<CustomResponse<CheckResultBean>>
        get() = _steamAccountInfo

    private val _dataLoading = MutableLiveData<Boolean>()

    val dataLoading: LiveData<Boolean>
        get() = _dataLoading

    /**
     * _dataLoading is handed to handleLoading, the only place this class writes it. The lint
     * suppression covers the Disposable from subscribe, which is not kept.
     */
    @SuppressLint("CheckResult")
    fun toCheck(checkBody: CheckBodyBean) =
        mRepository.toCheck(checkBody)
            .compose<CustomResponse<CheckResultBean>>(observableToMain())
            .compose<CustomResponse<CheckResultBean>>(handleError())
            .compose<CustomResponse<CheckResultBean>>(handleLoading(_dataLoading))
            .subscribe(
                {
                    log("============$it")
                    // LiveData.setValue must run on the main thread, so this relies on the
                    // observableToMain step earlier in the chain.
                    _steamAccountInfo.value = it},
                {},
                {}
            )
}
