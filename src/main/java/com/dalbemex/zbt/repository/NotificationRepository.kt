/*
 * Forwards the notification-list and mark-read requests through apiService(), fixing the list's
 * page length at this layer.
 */
package com.dalbemex.zbt.repository

import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.zbt.bean.NotificationBean
import com.dalbemex.zbt.bean.ReadBodyBean
import com.dalbemex.zbt.util.apiService
import io.reactivex.Observable

class NotificationRepository {

    // 通知列表
    fun getNotification(
        type: Int,
        lastId: String
    ): Observable<CustomResponse<NotificationBean>> {
        // The page size is fixed at 10, so a call with type 2 and lastId "x" sends
        // type=2&lastId=x&pageSize=10, and callers cannot change it.
        return apiService().getNotification(type, lastId, 10)
    }

    // 消息已读
    fun setMessageRead(body: ReadBodyBean): Observable<CustomResponse<Any>> {
        // The read state is sent as a POST body, and the result is read only from the
        // CustomResponse.
        return apiService().setMessageRead(body)
    }

}
