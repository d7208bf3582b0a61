/*
 * Wraps NotificationRepository calls for the notification screens and publishes the results as
 * LiveData. Each call applies observableToMain, handleError and handleLoading on _dataLoading,
 * then subscribes and returns the subscription for the caller to add to its disposables. Success
 * values go to _noticeData or _stateRead, and notice-load failures post their message to
 * _errorData.
 */
package com.dalbemex.zbt.ui.notification

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalbemex.component.common.BaseViewModel
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.handleLoading
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.zbt.bean.NotificationBean
import com.dalbemex.zbt.bean.ReadBodyBean
import com.dalbemex.zbt.repository.NotificationRepository

class NotificationViewModel : BaseViewModel() {

    /**
     * The repository is created on first use.
     */
    private val mRepository by lazy { NotificationRepository() }

    private val _noticeData = MutableLiveData<CustomResponse<NotificationBean>>()
    /**
     * Exposed as read-only LiveData, so only this class posts values.
     */
    fun getNoticeData(): LiveData<CustomResponse<NotificationBean>> {
        return _noticeData
    }

    private val _stateRead = MutableLiveData<CustomResponse<Any>>()
    fun getStateRead(): LiveData<CustomResponse<Any>> {
        return _stateRead
    }

    /**
     * lastId is the paging cursor, with "-1" for the first page. showLoading defaults to true, and
     * load-more passes false.
     */
    fun getNotification(type:Int,lastId:String,showLoading: Boolean = true) =
            mRepository.getNotification(type,lastId)
                    .compose(observableToMain())
                    .compose(handleError())
                    .compose(handleLoading(_dataLoading, showLoading))
                    .subscribe({
                        _noticeData.value = it
                    }, {
                        // Only the message text is forwarded, and the fragment reacts to any value
                        // by failing load-more.
                        _errorData.value = it.message
                    }, {

                    })

    fun setMessageRead(body: ReadBodyBean) =
            mRepository.setMessageRead(body)
                    .compose(observableToMain())
                    .compose(handleError())
                    .compose(handleLoading(_dataLoading))
                    .subscribe({
                        // The error callback below is empty, so a failed mark-read posts nothing
                        // and the row stays unread.
                        _stateRead.value = it
                    }, {
                    }, {

                    })
}
