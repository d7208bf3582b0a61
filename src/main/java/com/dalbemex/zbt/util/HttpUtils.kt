/*
 * Gives the ClientApi service built by the shared RetrofitHelper instance.
 */
package com.dalbemex.zbt.util

import com.dalbemex.component.common.http.RetrofitHelper
import com.dalbemex.zbt.net.ClientApi

fun apiService(): ClientApi = RetrofitHelper.instance.getServer(ClientApi::class.java)
