/*
 * Forwards the order-list, order-send, offer-tracking and item-detail requests through
 * apiService() with their arguments unchanged. Each Observable is returned unsubscribed and
 * unmapped.
 */
package com.dalbemex.zbt.repository

import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.zbt.bean.DecorationDetailBodyBean
import com.dalbemex.zbt.bean.DecorationInfoBean
import com.dalbemex.zbt.bean.OrderListBean
import com.dalbemex.zbt.bean.OrderListBodyBean
import com.dalbemex.zbt.bean.OrderSendBodyBean
import com.dalbemex.zbt.bean.QuoteListBean
import com.dalbemex.zbt.util.apiService
import io.reactivex.Observable

class DeliveryRepository {

    // 订单列表
    fun getOrderList(body: OrderListBodyBean): Observable<CustomResponse<List<OrderListBean>>> {
        return apiService().getOrderList(body)
    }

    // 发货
    fun sendOrder(body: OrderSendBodyBean): Observable<CustomResponse<List<String>>> {
        // The reply carries a list of strings that this layer never inspects.
        return apiService().sendOrder(body)
    }

    // 报价列表
    fun getQuoteList(offerId: String): Observable<CustomResponse<List<QuoteListBean>>> {
        // offerId becomes the offerId query parameter of a GET to octopus/v1/offer/track.
        return apiService().getQuoteList(offerId)
    }

    // 饰品详情
    fun getDecorationInfo(body: DecorationDetailBodyBean): Observable<CustomResponse<DecorationInfoBean>> {
        // Item details are fetched with a POST body rather than with query parameters.
        return apiService().getDecorationInfo(body)
    }
}
