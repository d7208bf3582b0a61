package com.dalbemex.component.steamlogin.tradingassistant

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.component.steamlogin.tradingassistant.bean.BotInfoBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferNumBean
import com.dalbemex.component.steamlogin.tradingassistant.net.AssistantRepository
import io.reactivex.disposables.Disposable

/**
 * The bot's info (token, Steam id, state) and the offer counts of the assistant screen. Reading
 * botInfoRequest or offerNumRequest sends a new request; its result reaches botInfo or offerNum.
 */
class AssistantActivityVM : ViewModel() {
    private val mRepository by lazy { AssistantRepository() }

    /**
     * Only the main thread sets these (value =), after observableToMain.
     */
    private val _botInfo = MutableLiveData<BotInfoBean>()
    private val _offerNum = MutableLiveData<OfferNumBean>()
    val botInfo: LiveData<BotInfoBean>
        get() = _botInfo
    val offerNum: LiveData<OfferNumBean>
        get() = _offerNum

    /**
     * A getter, so each read subscribes anew. The caller owns the returned Disposable, since this
     * ViewModel keeps none.
     */
    val botInfoRequest: Disposable
        get() = mRepository.getBotInfo().compose(observableToMain())
                .compose(handleError())
                .subscribe(
                        {
                            // A reply without data leaves the previous value in place.
                            it.data?.let { data -> _botInfo.value = data }
                        },
                        {}, {}
                )

    val offerNumRequest: Disposable
        get() = mRepository.getOfferNum().compose(observableToMain())
                .compose(handleError())
                .subscribe(
                        {
                            it.data?.let { data -> _offerNum.value = data }
                        },
                        {}, {}
                )
}
