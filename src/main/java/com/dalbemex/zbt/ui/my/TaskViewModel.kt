/*
 * Fetches reward info and submits claims through TaskRepository, then publishes the results to
 * LiveData that the activity observes. Both requests run through the same transformer chain and
 * share _dataLoading from BaseViewModel. Each returns its Disposable so the caller can tie it to
 * its own lifetime.
 */
package com.dalbemex.zbt.ui.my

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalbemex.component.common.BaseViewModel
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.handleLoading
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.zbt.bean.ReceiveZbtBean
import com.dalbemex.zbt.bean.ZbtReceiveBodyBean
import com.dalbemex.zbt.repository.TaskRepository
import io.reactivex.disposables.Disposable

class TaskViewModel : BaseViewModel() {
    /**
     * Created on first use by either request.
     */
    private val mRepository by lazy {
        TaskRepository()
    }

    /**
     * Write access stays private, so the view sees only the read-only stateReceive.
     */
    private val _stateReceive: MutableLiveData<CustomResponse<Any>> = MutableLiveData()
    val stateReceive: LiveData<CustomResponse<Any>> get() = _stateReceive

    private val _receiveZbtInfo: MutableLiveData<CustomResponse<ReceiveZbtBean>> = MutableLiveData()
    val receiveZbtInfo: LiveData<CustomResponse<ReceiveZbtBean>> get() = _receiveZbtInfo

    fun receiveZbt(body: ZbtReceiveBodyBean): Disposable {
        return mRepository.receiveZbt(body)
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading))
            .subscribe(
                {
                    // Only emitted values are posted; the error and completion callbacks are
                    // empty, so a failed claim leaves stateReceive unchanged and the activity
                    // shows nothing.
                    _stateReceive.value = it
                },
                {

                },
                {

                })
    }

    fun loadReceiveZbtInfo(): Disposable {
        return mRepository.receiveZbtInfo()
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading))
            .subscribe(
                {
                    // Each emission replaces the previous info, and a failed request keeps the old
                    // value.
                    _receiveZbtInfo.value = it
                },
                {

                },
                {

                })
    }
}
