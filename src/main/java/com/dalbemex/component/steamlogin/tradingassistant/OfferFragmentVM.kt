/*
 * Exposes a trade offer list, a loading flag and an action-finished signal to the UI as read-only
 * LiveData, each fed by a repository request. Each public method builds an Rx chain, applies the
 * shared main-thread and error transformers, subscribes, and returns the Disposable so the caller
 * owns cancellation.
 */
package com.dalbemex.component.steamlogin.tradingassistant

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.handleLoading
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferActionBodyBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferListBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferListBodyBean
import com.dalbemex.component.steamlogin.tradingassistant.net.AssistantRepository
import io.reactivex.disposables.Disposable

class OfferFragmentVM : ViewModel() {
    /**
     * Created lazily, so the repository is only built on the first request.
     */
    private val mRepository by lazy { AssistantRepository() }

    private val _dataLoading= MutableLiveData<Boolean>()
    private val _offerListData=MutableLiveData<OfferListBean>()
    private val _actionFinish=MutableLiveData<Boolean>()
    val dataLoading: LiveData<Boolean>
        get() = _dataLoading
    val offerListBean:LiveData<OfferListBean>
        get() = _offerListData
    val actionFinish:LiveData<Boolean>
        get() = _actionFinish

    /**
     * Only this request drives _dataLoading; offerAction never touches the loading flag.
     */
    fun getOfferList(offerListBodyBean: OfferListBodyBean):Disposable{
        return mRepository.getOfferList(offerListBodyBean).compose(observableToMain())
                .compose(handleError())
                .compose(handleLoading(_dataLoading))
                .subscribe(
                        {
                            // Only the response's data field is published; the wrapper itself is
                            // dropped.
                            _offerListData.value=it.data
                        },
                        {},{}
                )
    }
    fun offerAction(offerActionBodyBean: OfferActionBodyBean):Disposable{
        return mRepository.offerAction(offerActionBodyBean).compose(observableToMain())
                .compose(handleError())
                .subscribe(
                        {
                            // Set only to true and never reset, so an observer that subscribes
                            // later still receives the last true.
                            _actionFinish.value=true
                        },
                        {},{}
                )
    }
}
