/*
 * Forwards the login, registration, verification-code, password-reset and country-list requests
 * through apiService(). Arguments pass through unchanged and each Observable is returned
 * unsubscribed. Login, registration, WeChat login and Twitter login all yield a LoginRegisterBean,
 * so callers can handle them through one success path.
 */
package com.dalbemex.zbt.repository

import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.zbt.bean.CheckGraphicsCodeBodyBean
import com.dalbemex.zbt.bean.CheckSmsCodeBodyBean
import com.dalbemex.zbt.bean.GraphicsCodeBean
import com.dalbemex.zbt.bean.LoginBodyBean
import com.dalbemex.zbt.bean.LoginRegisterBean
import com.dalbemex.zbt.bean.RegisterBodyBean
import com.dalbemex.zbt.bean.ResetPasswordBodyBean
import com.dalbemex.zbt.bean.SmsCodeBodyBean
import com.dalbemex.zbt.bean.SteamLoginBean
import com.dalbemex.zbt.bean.TwitterBodyBean
import com.dalbemex.zbt.bean.UserBindAccountBean
import com.dalbemex.zbt.bean.WeChatBodyBean
import com.dalbemex.zbt.ui.areacode.CountryListBean
import com.dalbemex.zbt.util.apiService
import io.reactivex.Observable

class LoginRegisterRepository {

    // 登录
    fun toLogin(login: LoginBodyBean): Observable<CustomResponse<LoginRegisterBean>> {
        // Password login and registration both produce a LoginRegisterBean.
        return apiService().toLogin(login)
    }

    // 注册
    fun toRegister(register: RegisterBodyBean): Observable<CustomResponse<LoginRegisterBean>> {
        return apiService().toRegister(register)
    }

    // 检测用户名是否绑定手机号或邮箱
    fun getUserBindAccount(username: String): Observable<CustomResponse<UserBindAccountBean>> {
        return apiService().getUserBindAccount(username)
    }

    // 获取Steam登录页面地址
    fun getSteamLoginUrl(): Observable<CustomResponse<SteamLoginBean>> {
        // Only fetches the Steam page address. Logging in with that address goes through
        // ClientApi.toSteamLogin, which this class never calls.
        return apiService().getSteamLoginUrl()
    }

    // 发送短信验证码
    fun getSmsCode(smsCode: SmsCodeBodyBean?): Observable<CustomResponse<Any>> {
        // The parameter accepts null. Retrofit, however, rejects a null @Body value with an
        // IllegalArgumentException when it builds the request, so a null here produces an error
        // instead of a bodyless POST.
        return apiService().getSmsCode(smsCode)
    }

    // 校验短信验证码
    fun checkSmsCode(smsCode: CheckSmsCodeBodyBean): Observable<CustomResponse<Any>> {
        return apiService().checkSmsCode(smsCode)
    }

    // 生成图形验证码
    fun generateGraphicsCode(): Observable<CustomResponse<GraphicsCodeBean>> {
        return apiService().generateGraphicsCode()
    }

    // 校验图形验证码
    fun checkGraphicsCode(code: CheckGraphicsCodeBodyBean): Observable<CustomResponse<Any>> {
        // The verification result is read only from the CustomResponse, because the payload type
        // is Any.
        return apiService().checkGraphicsCode(code)
    }

    // 重置密码
    fun resetPassword(body: ResetPasswordBodyBean): Observable<CustomResponse<Any>> {
        return apiService().resetPassword(body)
    }

    // 获取区号列表
    fun getCountryList(): Observable<CustomResponse<List<CountryListBean>>> {
        // The country list comes from user/common/v1/country-list, a path under common rather than
        // user/v1.
        return apiService().getCountryList()
    }

    // 微信登录
    fun toWeChatLogin(body: WeChatBodyBean): Observable<CustomResponse<LoginRegisterBean>> {
        return apiService().toWeChatLogin(body)
    }

    // 推特登录
    fun toTwitterLogin(body: TwitterBodyBean): Observable<CustomResponse<LoginRegisterBean>> {
        // The ClientApi path for Twitter login starts with a slash, so it ignores any path part of
        // the base URL.
        return apiService().toTwitterLogin(body)
    }
}
