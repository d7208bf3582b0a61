/*
 * Forwards two receive requests to the shared API service and returns its Observables unchanged;
 * receiveZbt types its payload as Any, giving callers no typed data.
 */
package com.dalbemex.zbt.repository

import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.zbt.bean.ReceiveZbtBean
import com.dalbemex.zbt.bean.ZbtReceiveBodyBean
import com.dalbemex.zbt.util.apiService
import io.reactivex.Observable

class TaskRepository {
    fun receiveZbt(body: ZbtReceiveBodyBean): Observable<CustomResponse<Any>> =
        apiService().receiveZbt(body)

    fun receiveZbtInfo(): Observable<CustomResponse<ReceiveZbtBean>> =
        apiService().receiveZbtInfo()
}
