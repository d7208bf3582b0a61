/*
 * Wraps the account and profile requests. Each method fetches the API through apiService() and
 * returns that call's Observable unchanged. Nothing here subscribes, picks threads, maps results
 * or checks the CustomResponse; all of that is left to the caller.
 */
package com.dalbemex.zbt.repository

import com.dalbemex.component.common.http.CustomResponse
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
import com.dalbemex.zbt.util.apiService
import io.reactivex.Observable

/**
 * Holds no fields, so instances are interchangeable, and apiService() is looked up again on every
 * call instead of being cached.
 */
class AccountSettingRepository {

    // 用户信息
    fun getPersonInfo(): Observable<CustomResponse<PersonInfoBean>> {
        return apiService().getPersonInfo()
    }

    // 修改昵称
    fun updateNickname(body: NicknameBodyBean): Observable<CustomResponse<Any>> {
        return apiService().updateNickname(body)
    }

    // 获取上传文件TOKEN
    fun getOssToken(): Observable<CustomResponse<OssTokenBean>> {
        // The OssTokenBean is only passed through, so using or refreshing the token is up to the
        // caller.
        return apiService().getOssToken()
    }

    // 更新版本
    fun getUpdateInfo(): Observable<CustomResponse<UpdateBean>> {
        return apiService().getUpdateInfo()
    }

    // 修改头像
    fun updateAvatar(bodyBean: AvatarBodyBean): Observable<CustomResponse<Any>> {
        return apiService().updateAvatar(bodyBean)
    }

    // 设置密码
    fun setPassword(bodyBean: SetPasswordBodyBean): Observable<CustomResponse<Any>> {
        // Goes to user/v1/password/set, a different endpoint from the one updatePassword below
        // calls.
        return apiService().setPassword(bodyBean)
    }

    // 修改密码
    fun updatePassword(bodyBean: PasswordBodyBean): Observable<CustomResponse<Any>> {
        // Goes to user/v1/password/update, separate from setPassword above.
        return apiService().updatePassword(bodyBean)
    }

    // 绑定手机号
    fun bindPhone(bodyBean: BindPhoneBodyBean): Observable<CustomResponse<Any>> {
        return apiService().bindPhone(bodyBean)
    }

    // 绑定邮箱
    fun bindEmail(bodyBean: BindEmailBodyBean): Observable<CustomResponse<Any>> {
        return apiService().bindEmail(bodyBean)
    }

    // Steam交易链接
    fun updateSteamLink(bodyBean: SteamLinkBodyBean): Observable<CustomResponse<Any>> {
        return apiService().updateSteamLink(bodyBean)
    }

    // 退出登录
    fun loginOut(): Observable<CustomResponse<Any>> {
        // Logout is a GET with no body, and any clearing of local login state happens outside this
        // method.
        return apiService().loginOut()
    }

    // 签到
    fun getCheckInInfo(body: CheckInBodyBean): Observable<CustomResponse<CheckInBean>> {
        // Although named like a getter, this sends a POST carrying CheckInBodyBean, and the
        // CheckInBean arrives in the response.
        return apiService().getCheckInInfo(body)
    }

    // 上传客户端CID
    fun uploadCid(body: UploadCidBodyBean): Observable<CustomResponse<Any>> {
        // The ClientApi path for this call starts with a slash, so it resolves from the host root
        // rather than under the base URL's path.
        return apiService().uploadCid(body)
    }
}
