/*
 * Declares the HTTP endpoints of the app as a Retrofit interface, where each method pairs an HTTP
 * verb and path with a Kotlin signature and Retrofit turns each call into a request. Request data
 * goes in as a @Body object, as @Query parameters, or as a whole @Url. Every reply is typed as
 * CustomResponse around a bean, a list, or Any where the payload is not read. The repository
 * classes have methods with the same names, which forward to the object returned by apiService()
 * and hand the resulting Observable straight back to their callers.
 */
package com.dalbemex.zbt.net

import com.dalbemex.component.common.bean.WebUrlBean
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.zbt.bean.AdBean
import com.dalbemex.zbt.bean.AvatarBodyBean
import com.dalbemex.zbt.bean.BindEmailBodyBean
import com.dalbemex.zbt.bean.BindPhoneBodyBean
import com.dalbemex.zbt.bean.CheckGraphicsCodeBodyBean
import com.dalbemex.zbt.bean.CheckInBean
import com.dalbemex.zbt.bean.CheckInBodyBean
import com.dalbemex.zbt.bean.CheckSmsCodeBodyBean
import com.dalbemex.zbt.bean.ConfigurationBean
import com.dalbemex.zbt.bean.DecorationDetailBodyBean
import com.dalbemex.zbt.bean.DecorationInfoBean
import com.dalbemex.zbt.bean.GraphicsCodeBean
import com.dalbemex.zbt.bean.HomeDataBean
import com.dalbemex.zbt.bean.IsOpenGameBean
import com.dalbemex.zbt.bean.LoginBodyBean
import com.dalbemex.zbt.bean.LoginRegisterBean
import com.dalbemex.zbt.bean.MatchDataBean
import com.dalbemex.zbt.bean.MatchListBodyBean
import com.dalbemex.zbt.bean.MatchModeBean
import com.dalbemex.zbt.bean.NicknameBodyBean
import com.dalbemex.zbt.bean.NotificationBean
import com.dalbemex.zbt.bean.OrderListBean
import com.dalbemex.zbt.bean.OrderListBodyBean
import com.dalbemex.zbt.bean.OrderSendBodyBean
import com.dalbemex.zbt.bean.OssTokenBean
import com.dalbemex.zbt.bean.PasswordBodyBean
import com.dalbemex.zbt.bean.PersonInfoBean
import com.dalbemex.zbt.bean.QuoteListBean
import com.dalbemex.zbt.bean.ReadBodyBean
import com.dalbemex.zbt.bean.ReceiveZbtBean
import com.dalbemex.zbt.bean.RegionBodyBean
import com.dalbemex.zbt.bean.RegisterBodyBean
import com.dalbemex.zbt.bean.ResetPasswordBodyBean
import com.dalbemex.zbt.bean.SetPasswordBodyBean
import com.dalbemex.zbt.bean.SmsCodeBodyBean
import com.dalbemex.zbt.bean.SteamLinkBodyBean
import com.dalbemex.zbt.bean.SteamLoginBean
import com.dalbemex.zbt.bean.TwitterBodyBean
import com.dalbemex.zbt.bean.UpdateBean
import com.dalbemex.zbt.bean.UploadCidBodyBean
import com.dalbemex.zbt.bean.UserBindAccountBean
import com.dalbemex.zbt.bean.WeChatBodyBean
import com.dalbemex.zbt.bean.ZbtReceiveBodyBean
import com.dalbemex.zbt.ui.areacode.CountryListBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ClientApi {
    // 首页数据
    @GET("octopus/v1/home")
    fun getHomeData(): Observable<CustomResponse<HomeDataBean>>

    // 切换地区
    @POST("user/v1/country-code/update")
    fun putLocale(@Body body: RegionBodyBean): Observable<CustomResponse<Any>>

    // 获取APP启动广告
    @GET("steward/v1/get-start-page-ad")
    fun getAd(): Observable<CustomResponse<AdBean>>

    // 获取配置
    @GET("steward/v1/get-steam-proxy-url")
    fun getConfiguration(): Observable<CustomResponse<ConfigurationBean>>

    // H5页面地址
    @GET("steward/v1/h5/urls")
    fun getH5Url(): Observable<CustomResponse<WebUrlBean>>

    // 订单列表
    @POST("octopus/v1/order/list")
    fun getOrderList(@Body body: OrderListBodyBean): Observable<CustomResponse<List<OrderListBean>>>

    // 发货
    @POST("octopus/v1/order/send")
    fun sendOrder(@Body body: OrderSendBodyBean): Observable<CustomResponse<List<String>>>

    // 报价列表
    @GET("octopus/v1/offer/track")
    fun getQuoteList(@Query("offerId") offerId: String): Observable<CustomResponse<List<QuoteListBean>>>

    // 登录
    @POST("user/v1/login")
    fun toLogin(@Body login: LoginBodyBean): Observable<CustomResponse<LoginRegisterBean>>

    // 微信登录
    @POST("user/v1/wx/login")
    fun toWeChatLogin(@Body login: WeChatBodyBean): Observable<CustomResponse<LoginRegisterBean>>

    // 推特登录
    @POST("/user/v1/twitter/login")
    fun toTwitterLogin(@Body login: TwitterBodyBean): Observable<CustomResponse<LoginRegisterBean>>

    // Steam登录
    @GET
    fun toSteamLogin(@Url url: String): Observable<CustomResponse<LoginRegisterBean>>

    // Steam绑定
    @GET
    fun toSteamBind(@Url url: String): Observable<CustomResponse<Any>>

    // 注册
    @POST("user/v1/register")
    fun toRegister(@Body register: RegisterBodyBean): Observable<CustomResponse<LoginRegisterBean>>

    // 检测用户名是否绑定手机号或邮箱
    @GET("user/v1/username/check")
    fun getUserBindAccount(@Query("username") username: String): Observable<CustomResponse<UserBindAccountBean>>

    // 获取Steam登录页面地址
    @GET("user/v1/steam/login")
    fun getSteamLoginUrl(): Observable<CustomResponse<SteamLoginBean>>

    // 获取Steam绑定账号页面地址
    @GET("/user/v1/steam/bind")
    fun getSteamBindUrl(): Observable<CustomResponse<SteamLoginBean>>

    // 发送短信验证码
    @POST("user/v1/sms/send")
    fun getSmsCode(@Body smsCode: SmsCodeBodyBean?): Observable<CustomResponse<Any>>

    // 校验短信验证码
    @POST("user/v1/sms/validate")
    fun checkSmsCode(@Body smsCode: CheckSmsCodeBodyBean): Observable<CustomResponse<Any>>

    // 生成图形验证码
    @GET("user/v1/captcha/create")
    fun generateGraphicsCode(): Observable<CustomResponse<GraphicsCodeBean>>

    // 校验图形验证码
    @POST("user/v1/captcha/validate")
    fun checkGraphicsCode(@Body code: CheckGraphicsCodeBodyBean): Observable<CustomResponse<Any>>

    // 重置密码
    @POST("user/v1/password/reset")
    fun resetPassword(@Body code: ResetPasswordBodyBean): Observable<CustomResponse<Any>>

    // 获取区号列表
    @GET("user/common/v1/country-list")
    fun getCountryList(): Observable<CustomResponse<List<CountryListBean>>>

    // 用户信息
    @GET("user/v1/info")
    fun getPersonInfo(): Observable<CustomResponse<PersonInfoBean>>

    // 修改昵称
    @POST("user/v1/info/update-nickname")
    fun updateNickname(@Body body: NicknameBodyBean): Observable<CustomResponse<Any>>

    // 获取上传文件TOKEN
    @GET("user/v1/oss/token")
    fun getOssToken(): Observable<CustomResponse<OssTokenBean>>

    // 更新版本
    @GET("steward/v1/common/app/version")
    fun getUpdateInfo(): Observable<CustomResponse<UpdateBean>>

    // 修改头像
    @POST("user/v1/info/update-avatar")
    fun updateAvatar(@Body body: AvatarBodyBean): Observable<CustomResponse<Any>>

    // 设置密码
    @POST("user/v1/password/set")
    fun setPassword(@Body body: SetPasswordBodyBean): Observable<CustomResponse<Any>>

    // 修改密码
    @POST("user/v1/password/update")
    fun updatePassword(@Body body: PasswordBodyBean): Observable<CustomResponse<Any>>

    // 绑定手机号
    @POST("user/v1/bind-mobile")
    fun bindPhone(@Body body: BindPhoneBodyBean): Observable<CustomResponse<Any>>

    // 绑定邮箱
    @POST("user/v1/bind-email")
    fun bindEmail(@Body body: BindEmailBodyBean): Observable<CustomResponse<Any>>

    // Steam交易链接
    @POST("user/v1/update-steam-trade-url")
    fun updateSteamLink(@Body body: SteamLinkBodyBean): Observable<CustomResponse<Any>>

    // 退出登录
    @GET("user/v1/logout")
    fun loginOut(): Observable<CustomResponse<Any>>

    // 签到
    @POST("user/v1/task/signin")
    fun getCheckInInfo(@Body body: CheckInBodyBean): Observable<CustomResponse<CheckInBean>>

    // 上传客户端CID
    @POST("/user/v1/app/client/save")
    fun uploadCid(@Body body: UploadCidBodyBean): Observable<CustomResponse<Any>>

    // 通知列表
    @GET("user/v1/message/list")
    fun getNotification(
        @Query("type") type: Int,
        @Query("lastId") lastId: String,
        @Query("pageSize") pageSize: Int // 页长
    ): Observable<CustomResponse<NotificationBean>>

    // 消息已读
    @POST("user/v1/message/read")
    fun setMessageRead(@Body body: ReadBodyBean): Observable<CustomResponse<Any>>

    // 饰品详情
    @POST("octopus/v1/steam/item/description")
    fun getDecorationInfo(@Body body: DecorationDetailBodyBean): Observable<CustomResponse<DecorationInfoBean>>

    // 我的ZBT：待领取ZBT数量
    @GET("user/v1/zbt/unReceiveZbtAmount")
    fun receiveZbtInfo(): Observable<CustomResponse<ReceiveZbtBean>>

    // 我的ZBT：领取ZBT
    @POST("user/v1/zbt/receive")
    fun receiveZbt(@Body body: ZbtReceiveBodyBean): Observable<CustomResponse<Any>>

    // zbt比赛大厅：比赛模式列表
    @GET("gamedata/v1/match/dota2/mode/list")
    fun getMatchModeList(): Observable<CustomResponse<List<MatchModeBean>>>

    // zbt比赛大厅：获取比赛列表
    @POST("gamedata/v1/match/dota2/game/list")
    fun getMatchList(@Body body: MatchListBodyBean): Observable<CustomResponse<MatchDataBean>>

    // 我的对局：是否可以进入我的对局的房间（dota2）
    @GET("octopus/v1/match/dota2/status")
    fun isOpenMyGame(): Observable<CustomResponse<IsOpenGameBean>>
}
