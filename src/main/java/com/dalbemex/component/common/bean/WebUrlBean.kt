package com.dalbemex.component.common.bean

//项目Url
data class WebUrlBean(
    val moreCvUrl: String,//CV-号码
    val zbtAndCvUrl: String,//ZBT-号码
    val zbtSendUrl: String,//ZBT赠送说明
    val protocolUrl: String,//用户协议
    val secretUrl: String,//隐私政策

    val apiKeyHelpUrl: String,//apiKey申请教程

    val accountApiKeyUrl: String,//获取账户Api Key
    val accountHoldUrl: String,//获取账户饰品Hold状态
    val accountTradeUrl: String,//获取账户交易链接
    val openMatchUrl: String,//获取播放自动开赛策略
    val sendItemRuleUrl: String,//关于赠送饰品的规则

    val steamOpenUrl:String,//Steam市场开放时间
    val offerFailedUrl:String,//挂刀失败原因说明
    val steamTimeUrl:String//查看steam时间
                           )
