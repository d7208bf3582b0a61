/*
 * Forwards home-screen, region, launch-ad, configuration and web-page-address requests through
 * apiService(). Each Observable is returned as is, for the caller to subscribe to and handle.
 */
package com.dalbemex.zbt.repository

import com.dalbemex.component.common.bean.WebUrlBean
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.zbt.bean.AdBean
import com.dalbemex.zbt.bean.ConfigurationBean
import com.dalbemex.zbt.bean.HomeDataBean
import com.dalbemex.zbt.bean.RegionBodyBean
import com.dalbemex.zbt.util.apiService
import io.reactivex.Observable

class HomeRepository {
    // 首页数据
    fun getHomeData(): Observable<CustomResponse<HomeDataBean>> {
        return apiService().getHomeData()
    }

    // 切换地区
    fun putLocale(body: RegionBodyBean): Observable<CustomResponse<Any>> {
        // Only posts the region body to the server; any local locale change is left to the caller.
        return apiService().putLocale(body)
    }

    // 获取APP启动广告
    fun getAd(): Observable<CustomResponse<AdBean>> {
        return apiService().getAd()
    }

    // 获取配置
    fun getConfiguration(): Observable<CustomResponse<ConfigurationBean>> {
        // The endpoint is steward/v1/get-steam-proxy-url, and its reply is read into a
        // ConfigurationBean.
        return apiService().getConfiguration()
    }

    // H5页面地址
    fun getH5Url(): Observable<CustomResponse<WebUrlBean>> {
        return apiService().getH5Url()
    }

}
