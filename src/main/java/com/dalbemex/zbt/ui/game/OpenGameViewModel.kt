/*
 * Exposes three server queries about open games, match lists and match modes to the UI as
 * LiveData, each holding a CustomResponse. Each fetch method takes a repository Observable,
 * applies observableToMain, handleError and handleLoading(_dataLoading) in that order, and writes
 * the response into its own MutableLiveData. Every method returns the Disposable, so the caller
 * must keep and dispose it to stop delivery after the screen goes away.
 */
package com.dalbemex.zbt.ui.game

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dalbemex.component.common.BaseViewModel
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.handleLoading
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.zbt.bean.IsOpenGameBean
import com.dalbemex.zbt.bean.MatchDataBean
import com.dalbemex.zbt.bean.MatchListBodyBean
import com.dalbemex.zbt.bean.MatchModeBean
import com.dalbemex.zbt.repository.OpenGameRepository

import io.reactivex.disposables.Disposable

class OpenGameViewModel : BaseViewModel() {
    /**
     * Created lazily, so no repository exists until the first fetch call.
     */
    private val mRepository: OpenGameRepository by lazy { OpenGameRepository() }

    private val _stateOpen = MutableLiveData<CustomResponse<IsOpenGameBean>>()
    private val _matchData = MutableLiveData<CustomResponse<MatchDataBean>>()
    private val _matchModeData = MutableLiveData<CustomResponse<List<MatchModeBean>>>()

    val stateOpen: LiveData<CustomResponse<IsOpenGameBean>>
        get() = _stateOpen

    val matchData: LiveData<CustomResponse<MatchDataBean>>
        get() = _matchData

    val matchModeData: LiveData<CustomResponse<List<MatchModeBean>>>
        get() = _matchModeData

    /**
     * The result goes only to stateOpen; the error and completion handlers are empty, so a failure
     * reaching subscribe leaves stateOpen unchanged.
     */
    fun isOpenMyGame(): Disposable =
        mRepository.isOpenMyGame()
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading))
            .subscribe(
                { response ->
                    _stateOpen.value = response
                },
                {
                },
                {
                })

    /**
     * showLoading is passed to handleLoading, so callers can pass false to refresh silently; the
     * default true shows loading.
     */
    fun getMatchList(body: MatchListBodyBean, showLoading: Boolean = true): Disposable =
        mRepository.getMatchList(body)
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading, showLoading))
            .subscribe(
                { response ->
                    _matchData.value = response
                },
                {
                    // Of the three fetches, only this one forwards a failure message to
                    // _errorData; LiveData.value must be set on the main thread.
                    _errorData.value = it.message
                },
                {
                })

    /**
     * Like isOpenMyGame, a failure here leaves matchModeData untouched because the error handler
     * is empty.
     */
    fun getMatchModeList(): Disposable =
        mRepository.getMatchModeList()
            .compose(observableToMain())
            .compose(handleError())
            .compose(handleLoading(_dataLoading))
            .subscribe(
                { response ->
                    _matchModeData.value = response
                },
                {
                },
                {
                })

}
