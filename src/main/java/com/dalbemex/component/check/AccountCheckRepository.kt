/*
 * Fetches an account check result by handing the request body to the account-info call of the
 * CheckClientApi service that RetrofitHelper supplies, returning the Observable without
 * subscribing so callers choose threading and handling.
 */
package com.dalbemex.component.check

import com.dalbemex.component.check.api.CheckClientApi
import com.dalbemex.component.check.bean.CheckBodyBean
import com.dalbemex.component.check.bean.CheckResultBean
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.http.RetrofitHelper
import io.reactivex.Observable

class AccountCheckRepository {

    fun toCheck(checkBody: CheckBodyBean): Observable<CustomResponse<CheckResultBean>>{
        return RetrofitHelper.instance.getServer(CheckClientApi::class.java).getSteamAccountInfo(checkBody)
    }

}
