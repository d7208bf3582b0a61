/*
 * Every public call builds an observable from one lazily created repository and passes it through
 * the private request chain, which writes each successful response into a private MutableLiveData
 * that is exposed read-only. The loading flag (_dataLoading) and error channel (_errorData) come
 * from BaseViewModel and are shared by all requests, so overlapping calls drive the same
 * indicator. The caller owns each returned Disposable and has to add it to its own container, or
 * the request keeps running after the screen is gone. setPassword and updatePassword both post to
 * _stateUpdatePsw, so one observer serves both password screens.
 */
package com.dalbemex.zbt.ui.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalbemex.component.common.BaseViewModel
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.handleLoading
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.zbt.bean.AvatarBodyBean
import com.dalbemex.zbt.bean.BindEmailBodyBean
import com.dalbemex.zbt.bean.BindPhoneBodyBean
import com.dalbemex.zbt.bean.CheckInBean
import com.dalbemex.zbt.bean.CheckInBodyBean
import com.dalbemex.zbt.bean.NicknameBodyBean
import com.dalbemex.zbt.bean.OssTokenBean
import com.dalbemex.zbt.bean.PasswordBodyBean
import com.dalbemex.zbt.bean.PersonInfoBean
import com.dalbemex.zbt.bean.SetPasswordBodyBean
import com.dalbemex.zbt.bean.SteamLinkBodyBean
import com.dalbemex.zbt.bean.UpdateBean
import com.dalbemex.zbt.bean.UploadCidBodyBean
import com.dalbemex.zbt.repository.AccountSettingRepository
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * Account and settings requests for the home screen and the settings screens. Each request hands
 * its Disposable back to the caller; results arrive through the LiveData below.
 */
class SettingViewModel : BaseViewModel() {
    /**
     * Created on the first request, not when the view model is built.
     */
    private val mRepository by lazy { AccountSettingRepository() }

    //用户信息
    private val _userInfoData = MutableLiveData<CustomResponse<PersonInfoBean>>()
    /**
     * Each pair below follows this pattern: only this class posts to the private field, and
     * screens observe the public getter.
     */
    val userInfoData: LiveData<CustomResponse<PersonInfoBean>> get() = _userInfoData

    //签到
    private val _checkInfoData = MutableLiveData<CustomResponse<CheckInBean>>()
    /**
     * Written by getCheckInInfo, which runs without the loading flag.
     */
    val checkInfoData: LiveData<CustomResponse<CheckInBean>> get() = _checkInfoData

    //版本更新
    private val _updateInfoData = MutableLiveData<CustomResponse<UpdateBean>>()
    val updateInfoData: LiveData<CustomResponse<UpdateBean>> get() = _updateInfoData

    //退出登录
    private val _stateLoginOut = MutableLiveData<CustomResponse<Any>>()
    val stateLoginOut: LiveData<CustomResponse<Any>> get() = _stateLoginOut

    //上传文件TOKEN
    private val _ossToken = MutableLiveData<CustomResponse<OssTokenBean>>()
    val ossToken: LiveData<CustomResponse<OssTokenBean>> get() = _ossToken

    //修改头像
    private val _stateUpdateAvatar = MutableLiveData<CustomResponse<Any>>()
    val stateUpdateAvatar: LiveData<CustomResponse<Any>> get() = _stateUpdateAvatar

    //绑定手机号
    private val _stateBindPhone = MutableLiveData<CustomResponse<Any>>()
    val stateBindPhone: LiveData<CustomResponse<Any>> get() = _stateBindPhone

    //绑定邮箱
    private val _stateBindEmail = MutableLiveData<CustomResponse<Any>>()
    val stateBindEmail: LiveData<CustomResponse<Any>> get() = _stateBindEmail

    //Steam交易链接
    private val _stateUpdateSteamLink = MutableLiveData<CustomResponse<Any>>()
    val stateUpdateSteamLink: LiveData<CustomResponse<Any>> get() = _stateUpdateSteamLink

    //修改昵称
    private val _stateUpdateNickname = MutableLiveData<CustomResponse<Any>>()
    val stateUpdateNickname: LiveData<CustomResponse<Any>> get() = _stateUpdateNickname

    //设置或修改密码
    private val _stateUpdatePsw = MutableLiveData<CustomResponse<Any>>()
    /**
     * Shared by setPassword and updatePassword, so an observer cannot tell which of the two
     * answered.
     */
    val stateUpdatePsw: LiveData<CustomResponse<Any>> get() = _stateUpdatePsw

    /**
     * Each read starts a new profile request.
     */
    val personInfo: Disposable
        get() = request(mRepository.getPersonInfo(), _userInfoData)

    /**
     * showLoading is false, so the home screen's check-in runs without touching _dataLoading.
     */
    fun getCheckInInfo(body: CheckInBodyBean): Disposable =
        request(mRepository.getCheckInInfo(body), _checkInfoData, false)

    /**
     * A failed check posts "update" to errorData, so the home screen moves on to the region and
     * check-in step as it does after a successful check.
     */
    fun getUpdateInfo(): Disposable =
        request(mRepository.getUpdateInfo(), _updateInfoData, false) { _errorData.value = "update" }

    /**
     * The response goes into a fresh LiveData that nothing observes, so only the server-side
     * effect matters, and the default onError does nothing with a failure.
     */
    fun uploadCid(body: UploadCidBodyBean): Disposable =
        request(mRepository.uploadCid(body), MutableLiveData(), false)

    /**
     * Like the calls below, it uses the default showLoading of true, so _dataLoading follows the
     * request.
     */
    fun loginOut(): Disposable = request(mRepository.loginOut(), _stateLoginOut)

    fun requestOssToken(): Disposable = request(mRepository.getOssToken(), _ossToken)

    fun updateAvatar(body: AvatarBodyBean): Disposable =
        request(mRepository.updateAvatar(body), _stateUpdateAvatar)

    fun bindPhone(body: BindPhoneBodyBean): Disposable =
        request(mRepository.bindPhone(body), _stateBindPhone)

    fun bindEmail(body: BindEmailBodyBean): Disposable =
        request(mRepository.bindEmail(body), _stateBindEmail)

    fun updateSteamLink(body: SteamLinkBodyBean): Disposable =
        request(mRepository.updateSteamLink(body), _stateUpdateSteamLink)

    fun updateNickname(body: NicknameBodyBean): Disposable =
        request(mRepository.updateNickname(body), _stateUpdateNickname)

    /**
     * Posts to the same target as updatePassword.
     */
    fun setPassword(body: SetPasswordBodyBean): Disposable =
        request(mRepository.setPassword(body), _stateUpdatePsw)

    fun updatePassword(body: PasswordBodyBean): Disposable =
        request(mRepository.updatePassword(body), _stateUpdatePsw)

    /**
     * The chain every request here shares: delivery on the main thread, the global error handling
     * (a failed response reaches onError, not target), and the loading flag unless showLoading is
     * false.
     */
    private fun <T> request(
        source: Observable<CustomResponse<T>>,
        target: MutableLiveData<CustomResponse<T>>,
        showLoading: Boolean = true,
        onError: (Throwable) -> Unit = {}
    ): Disposable = source
        .compose(observableToMain())
        .compose(handleError())
        .compose(handleLoading(_dataLoading, showLoading))
        .subscribe({ target.value = it }, onError, {})
}
