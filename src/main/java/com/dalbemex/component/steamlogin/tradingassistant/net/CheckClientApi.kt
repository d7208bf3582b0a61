/*
 * Declares the Retrofit service for the assistant's bot and trade-offer endpoints, all under
 * /octopus/v1/bot. The GET methods take no body, and the POST methods send their bean as the
 * request body. Each method returns an Observable of CustomResponse, using Any where no payload is
 * read. Every path starts with a slash, so Retrofit resolves it against the host of the base URL
 * and drops any path the base URL carries.
 */
package com.dalbemex.component.steamlogin.tradingassistant.net

import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.steamlogin.tradingassistant.bean.BotInfoBean
import com.dalbemex.component.check.bean.CheckBodyBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferActionBodyBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferListBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferListBodyBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferNumBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.ZBTBotBodyBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface CheckClientApi {
    /** 获取交易报价个数 */
    @GET("/octopus/v1/bot/offer/num")
    fun getOfferNum(): Observable<CustomResponse<OfferNumBean>>

    /** 交易操作 */
    @POST("/octopus/v1/bot/offer/action")
    fun offerAction(@Body offerAction: OfferActionBodyBean): Observable<CustomResponse<Any>>

    /** 获取交易报价列表信息 */
    @POST("/octopus/v1/bot/offer/list")
    fun getOfferList(@Body offerListBodyBean: OfferListBodyBean): Observable<CustomResponse<OfferListBean>>

    /**
     * Sends the Steam check body and leaves the reply payload untyped.
     */
    @POST("/octopus/v1/bot/steam/check")
    fun check(@Body check: CheckBodyBean): Observable<CustomResponse<Any>>

    /** 添加 */
    @POST("/octopus/v1/bot/add")
    fun addSteamBot(@Body steam: ZBTBotBodyBean): Observable<CustomResponse<Any>>

    /** bot信息 */
    @GET("/octopus/v1/bot/info")
    fun getBotInfo(): Observable<CustomResponse<BotInfoBean>>
}
