/*
 * Wraps four DeliveryRepository requests for the delivery screens and publishes their results
 * through read-only LiveData. Each method chains the same composers (observableToMain,
 * handleError, then handleLoading with the inherited _dataLoading flag) and subscribes, writing
 * the response to that request's own LiveData. Each method returns its Disposable, so the caller
 * decides when to cancel it. On failure, getOrderList and sendOrder write a fixed key to the
 * inherited _errorData, and sendOrder sends a Steam ID error to steamErrorData instead.
 */
package com.dalbemex.zbt.ui.deliveryhandle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalbemex.component.common.BaseViewModel
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.handleLoading
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.component.common.util.error.Errors
import com.dalbemex.zbt.bean.DecorationDetailBodyBean
import com.dalbemex.zbt.bean.DecorationInfoBean
import com.dalbemex.zbt.bean.OrderListBean
import com.dalbemex.zbt.bean.OrderListBodyBean
import com.dalbemex.zbt.bean.OrderSendBodyBean
import com.dalbemex.zbt.bean.QuoteListBean
import com.dalbemex.zbt.repository.DeliveryRepository

import io.reactivex.disposables.Disposable

class DeliveryHandleVM : BaseViewModel() {

    /**
     * Created lazily, so the repository is built on the first request rather than with the
     * ViewModel.
     */
    private val mRepository by lazy { DeliveryRepository() }

    private val _orderListData = MutableLiveData<CustomResponse<List<OrderListBean>>>()

    val orderListData: LiveData<CustomResponse<List<OrderListBean>>>
        get() = _orderListData

    private val _orderSendData = MutableLiveData<CustomResponse<List<String>>>()

    val orderSendData: LiveData<CustomResponse<List<String>>>
        get() = _orderSendData

    private val _quoteListData = MutableLiveData<CustomResponse<List<QuoteListBean>>>()

    val quoteListData: LiveData<CustomResponse<List<QuoteListBean>>>
        get() = _quoteListData

    private val _decorationInfoData = MutableLiveData<CustomResponse<DecorationInfoBean>>()

    val decorationInfoData: LiveData<CustomResponse<DecorationInfoBean>>
        get() = _decorationInfoData

    /**
     * Holds the server's message text rather than a fixed key, so the view can show it directly.
     */
    private val _steamErrorData = MutableLiveData<String>()

    val steamErrorData: LiveData<String>
        get() = _steamErrorData

    fun getOrderList(body: OrderListBodyBean): Disposable {
        return mRepository.getOrderList(body)
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading))
            .subscribe({
                _orderListData.value = it
            }, {
                // Writes the fixed key "loadError" instead of the exception text; sendOrder uses
                // "sendError", so one _errorData observer can tell the two failures apart.
                _errorData.value = "loadError"
            }, {
            })
    }

    fun sendOrder(body: OrderSendBodyBean): Disposable {
        return mRepository.sendOrder(body)
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading))
            .subscribe({
                _orderSendData.value = it
            }, {
                // A SteamIdErrorException has its msg sent to steamErrorData; every other failure
                // writes "sendError" to _errorData.
                when (it) {
                    is Errors.SteamIdErrorException -> {
                        _steamErrorData.value = it.msg
                    }
                    else -> {
                        _errorData.value = "sendError"
                    }
                }
            }, {
            })
    }

    /**
     * The empty error callback stops RxJava from passing a failure to its global error handler. A
     * failure here writes no error value to any LiveData.
     */
    fun getQuoteList(offerId: String): Disposable {
        return mRepository.getQuoteList(offerId)
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading))
            .subscribe({
                _quoteListData.value = it
            }, { }, {
            })
    }

    /**
     * Same pattern as getQuoteList: failures are dropped in the empty callback and write no error
     * value.
     */
    fun getDecorationInfo(body: DecorationDetailBodyBean): Disposable {
        return mRepository.getDecorationInfo(body)
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading))
            .subscribe({
                _decorationInfoData.value = it
            }, { }, {
            })
    }
}
