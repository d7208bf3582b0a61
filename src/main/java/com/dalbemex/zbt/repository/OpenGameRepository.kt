/*
 * Wraps three requests on the shared API service in a plain class and returns each Observable as
 * the service gives it. It adds no scheduling, caching or state of its own between calls.
 */
package com.dalbemex.zbt.repository

import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.zbt.bean.IsOpenGameBean
import com.dalbemex.zbt.bean.MatchDataBean
import com.dalbemex.zbt.bean.MatchListBodyBean
import com.dalbemex.zbt.bean.MatchModeBean
import com.dalbemex.zbt.util.apiService
import io.reactivex.Observable

class OpenGameRepository {
    fun isOpenMyGame(): Observable<CustomResponse<IsOpenGameBean>> =
        apiService().isOpenMyGame()

    fun getMatchList(body: MatchListBodyBean): Observable<CustomResponse<MatchDataBean>> =
        apiService().getMatchList(body)

    fun getMatchModeList(): Observable<CustomResponse<List<MatchModeBean>>> =
        apiService().getMatchModeList()
}
