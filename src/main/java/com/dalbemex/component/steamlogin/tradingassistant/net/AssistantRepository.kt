/*
 * Wraps each trading-assistant endpoint of CheckClientApi in a method, so callers such as
 * uploadData never touch Retrofit directly. Every method asks RetrofitHelper for the
 * CheckClientApi service on each call and returns the resulting Observable unchanged. No threading
 * or error handling is added here, so callers must apply schedulers, handle errors and subscribe
 * themselves.
 */
package com.dalbemex.component.steamlogin.tradingassistant.net

import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.http.RetrofitHelper
import com.dalbemex.component.steamlogin.tradingassistant.bean.BotInfoBean
import com.dalbemex.component.check.bean.CheckBodyBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferActionBodyBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferListBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferListBodyBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferNumBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.ZBTBotBodyBean
import io.reactivex.Observable

class AssistantRepository {

    /**
     * The reply payload is typed Any, so callers learn success or failure only from the
     * CustomResponse wrapper.
     */
    fun check(check: CheckBodyBean): Observable<CustomResponse<Any>> {
        return RetrofitHelper.instance.getServer(CheckClientApi::class.java).check(check)
    }

    /**
     * uploadData in SteamCommon calls this and navigates to the deploy-success screen when it
     * succeeds.
     */
    fun addAssistant(bot: ZBTBotBodyBean): Observable<CustomResponse<Any>> {
        return RetrofitHelper.instance.getServer(CheckClientApi::class.java).addSteamBot(bot)
    }


    fun getBotInfo(): Observable<CustomResponse<BotInfoBean>> {
        return RetrofitHelper.instance.getServer(CheckClientApi::class.java).getBotInfo()
    }


    fun getOfferNum(): Observable<CustomResponse<OfferNumBean>> {
        return RetrofitHelper.instance.getServer(CheckClientApi::class.java).getOfferNum()
    }

    fun offerAction(offerAction: OfferActionBodyBean): Observable<CustomResponse<Any>> {
        return RetrofitHelper.instance.getServer(CheckClientApi::class.java)
            .offerAction(offerAction)
    }


    fun getOfferList(offerListBodyBean: OfferListBodyBean): Observable<CustomResponse<OfferListBean>> {
        return RetrofitHelper.instance.getServer(CheckClientApi::class.java)
            .getOfferList(offerListBodyBean)
    }


}
