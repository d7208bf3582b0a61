/*
 * Wraps a home-screen repository in a ViewModel. Each public method subscribes to one repository
 * call, runs it through shared transformers and publishes every emitted response into its own
 * LiveData, which observers read through the read-only property beside it. Apart from the
 * inherited loading flag used by two of them, the methods share no state. Each returns its
 * Disposable, so the caller decides when the request is cancelled.
 */
package com.dalbemex.zbt

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalbemex.component.common.BaseViewModel
import com.dalbemex.component.common.bean.WebUrlBean
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.handleLoading
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.zbt.bean.AdBean
import com.dalbemex.zbt.bean.ConfigurationBean
import com.dalbemex.zbt.bean.HomeDataBean
import com.dalbemex.zbt.bean.RegionBodyBean
import com.dalbemex.zbt.repository.HomeRepository

import io.reactivex.disposables.Disposable

class HomeViewModel : BaseViewModel() {
    /**
     * The repository is built on the first request, not when the ViewModel is created.
     */
    private val mRepository by lazy { HomeRepository() }

    private val _homeData = MutableLiveData<CustomResponse<HomeDataBean>>()

    //主页数据
    val homeData: LiveData<CustomResponse<HomeDataBean>> = _homeData

    //写入地区
    private val _statePostLocale = MutableLiveData<CustomResponse<Any>>()
    val statePostLocale: LiveData<CustomResponse<Any>> = _statePostLocale

    //广告
    private val _adData = MutableLiveData<CustomResponse<AdBean>>()
    val adData: LiveData<CustomResponse<AdBean>> = _adData

    //配置
    private val _configurationData = MutableLiveData<CustomResponse<ConfigurationBean>>()
    val configurationData: LiveData<CustomResponse<ConfigurationBean>> = _configurationData

    //h5地址
    private val _urlData = MutableLiveData<CustomResponse<WebUrlBean>>()
    val urlData: LiveData<CustomResponse<WebUrlBean>> = _urlData


    /**
     * Only loadHomeData and putRegion drive _dataLoading; getAd, getConfiguration and getH5Url
     * load without touching the loading state.
     */
    fun loadHomeData(): Disposable {
        // handleError sits after the thread switch and before handleLoading. The error and
        // completion callbacks are empty, so an error reaching onError leaves homeData holding its
        // previous value.
        return mRepository.getHomeData()
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading))
            .subscribe({
                // Assigning value directly relies on the stream delivering on the main thread, as
                // LiveData.setValue requires.
                _homeData.value = it
            }, {}, {})
    }

    fun putRegion(body: RegionBodyBean): Disposable {
        return mRepository.putLocale(body)
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading))
            .subscribe({
                _statePostLocale.value = it
            }, {}, {})
    }

    /**
     * Nothing here is chained to _dataLoading, so this request never changes the loading state
     * that loadHomeData and putRegion drive.
     */
    fun getAd(): Disposable {
        return mRepository.getAd()
            .compose(observableToMain())
            .compose(handleError())
            .subscribe({
                _adData.value = it
            }, {}, {})


    }

    fun getConfiguration(): Disposable {
        return mRepository.getConfiguration()
            .compose(observableToMain())
            .compose(handleError())
            .subscribe({
                _configurationData.value = it
            }, {}, {})
    }

    /**
     * Each emitted response replaces the previous one in urlData, so observers see only the
     * latest.
     */
    fun getH5Url():Disposable{
        return mRepository.getH5Url()
            .compose(observableToMain())
            .compose(handleError())
            .subscribe({
                _urlData.value = it
            }, {}, {})
    }


}
