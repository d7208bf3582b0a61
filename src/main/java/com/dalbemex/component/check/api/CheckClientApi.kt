/*
 * Declares one Retrofit POST endpoint, and its call is delivered as an RxJava Observable.
 */
package com.dalbemex.component.check.api

import com.dalbemex.component.check.bean.CheckBodyBean
import com.dalbemex.component.check.bean.CheckResultBean
import com.dalbemex.component.common.http.CustomResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit builds the implementation, and the Observable yields a CustomResponse wrapping a
 * CheckResultBean.
 */
interface CheckClientApi {

    /**绑定查询*/
    @POST("/octopus/v1/steam/account/status")
    fun getSteamAccountInfo(@Body steam: CheckBodyBean): Observable<CustomResponse<CheckResultBean>>

}
