/*
 * Gathers the app's shared constant values in one object: storage and provider names, integer
 * codes for verification, home progress, quotes, notices, bots and games, and addresses of help
 * and agreement pages. Every entry is a const val, so Kotlin inlines each value into its use sites
 * when compiling, and a changed value only reaches code that is recompiled. Several groups reuse
 * the same integers, so a number's meaning depends on which group it belongs to.
 */
package com.dalbemex.component.common

object ZbtConst {

    const val SHARED_PREFERENCES_NAME = "zbt_name"
    const val ZBT_PROVIDER = "com.dalbemex.zbt.provider"
    /**
     * Being const false, this is fixed when the code is compiled and cannot be switched at run
     * time.
     */
    const val DEBUG = false

    //region 获取验证码的type
    const val CODE_TYPE_TO_REGISTER = 1        // 手机注册
    /**
     * These values overlap the later code-type group: 4 here equals CODE_TYPE_BIND_PHONE, while 5
     * here equals CODE_TYPE_CHANGE_PHONE rather than CODE_TYPE_BIND_EMAIL, so the two groups must
     * not be mixed.
     */
    const val CODE_TYPE_TO_BIND_PHONE = 4        // 手机绑定
    const val CODE_TYPE_TO_BIND_EMAIL = 5        // 绑定邮箱
    //endregion

    const val COUNTRY_CODE_REQUEST_CODE = 345
    const val COUNTRY_CODE_EXTRA = "country_code"

    //region DX
    const val CODE_TYPE_LOGIN = 1                 // 登录验证码
    const val CODE_TYPE_REGISTER = 2              // 注册验证码
    const val CODE_TYPE_FORGET = 3                // 忘记密码验证码
    const val CODE_TYPE_BIND_PHONE = 4            // 绑定手机验证码
    const val CODE_TYPE_CHANGE_PHONE = 5          // 手机改绑验证码
    const val CODE_TYPE_BIND_EMAIL = 6            // 绑定邮箱验证码
    const val CODE_TYPE_CHANGE_EMAIL = 7          // 邮箱改绑验证码
    //endregion

    const val CURRENCY_ZBT = 2
    const val CURRENCY_T = 3

    //region 主页完成度
    const val HOME_COMPLETE_NONE = 0                   // 安全未检测
    /**
     * Each non-zero value is a distinct power of two, so several can share one Int as bit flags
     * without clashing; for example DETECT or DEAL gives 5, and 5 and DEAL is 4, non-zero.
     */
    const val HOME_COMPLETE_DETECT = 1                 // 安全已检测
    const val HOME_COMPLETE_GAME = 2                   // 账号已绑定
    const val HOME_COMPLETE_DEAL = 4                   // 交易已绑定
    const val HOME_COMPLETE_BIND = 8                   // 全部绑定

    //endregion

    /**
     * 密码设置
     */
    const val PASSWORD_NOT_SET = 0 //未设置密码
    const val PASSWORD_IS_SET = 1 //已设置密码

    /* 主页弹窗显示类型 */
    const val HOME_DIALOG_SHOW_DETECT = 0        // 未安全检测
    /**
     * Unlike the completion values, these run 0 to 3 in sequence, so one value names exactly one
     * dialog case and cannot be combined with others.
     */
    const val HOME_DIALOG_SHOW_GAME = 1          // 账号未绑定
    const val HOME_DIALOG_SHOW_DEAL = 2          // 交易未绑定
    const val HOME_DIALOG_SHOW_BIND = 3          // 均未绑定

    /**
     * Game type ids are neither ordered nor contiguous, so they are matched one by one and cannot
     * be range-checked.
     */
    const val GAME_TYPE_CSGO = 730              //CSGO gameType
    const val GAME_TYPE_DOTA2 = 570             //DOTA2 gameType
    const val GAME_TYPE_H1Z1 = 433850           //H1Z1 gameType

    /* 注册类型 */
    const val REGISTER_EMAIL = "register_email"   // 邮箱注册
    const val REGISTER_PHONE = "register_phone"   // 手机注册

    /* 绑定类型 */
    const val BIND_EMAIL = "bind_email"           // 邮箱绑定
    const val BIND_PHONE = "bind_phone"           // 手机绑定

    /* 进入设置验证码类型 */
    const val CODE_TYPE_TO_NEW_PSW = 2            // 忘记密码重设

    /* 进入设置验证码类型 */
    const val CODE_TYPE_TO_SETTING = 3            // 输入原密码修改

    /**
     * Pairs with UPDATE_FORCED further down; 0 and 1 are the only update flags defined.
     */
    const val UPDATE_NON_MANDATORY = 0                // 非强制更新

    /* 干员模式 */
    const val GAME_MODE_ACCELERATE = 0               // 尖端模式
    const val GAME_MODE_FULL_HERO_SELECT = 1         // 普通模式
    const val GAME_MODE_RANDOM_RECRUITMENT = 3       // 随机招募
    /**
     * A negative sentinel outside the mode values 0, 1 and 3, so it cannot collide with any single
     * mode.
     */
    const val GAME_MODE_ALL_MATCH = -1               // 不限模式

    /* 更新标识 0:非强制更新 1:强制更新*/
    const val UPDATE_FORCED = 1                      // 强制

    // ===== 通报信息类型 =========
    const val BULLETIN_TYPE_NO_NEED_JUMP = 0          // 不需要跳转
    const val BULLETIN_TYPE_JUMP_WEB = 1              // 跳转网页
    const val BULLETIN_TYPE_JUMP_ACTIVITY = 2         // 跳转活动页

    /**
     * Kept distinct from COUNTRY_CODE_REQUEST_CODE (345), so a result handler can tell the two
     * apart by code alone.
     */
    const val REQUEST_CODE_INFO_REFRESH = 346      // 首页更新绑定信息

    //region 用户消息 ====================

    const val QUOTE_STATE_ACTIVITY = 1               // 进行中
    const val QUOTE_STATE_SUCCESS = 3                // 报价成功
    const val QUOTE_STATE_FAIL = 4                   // 报价失败
    /**
     * Failure reasons are a separate axis from the quote states: 3 is both QUOTE_STATE_SUCCESS and
     * QUOTE_FAIL_TRADE_LINK, so the field a number came from decides its meaning.
     */
    const val QUOTE_FAIL_INVENTORY_PRIVACY = 1       // 报价失败原因 库存隐私设置
    const val QUOTE_FAIL_TRADE_LINK = 3              // 报价失败原因 tradeLink错误

    const val QUOTE_STATE_PENDING_DEAL = 0           // 正在报价

    const val NOTICE_TYPE_SYSTEM = 2                 // 公告消息
    const val NOTICE_TYPE_TRADE = 3                  // 订单消息
    const val NOTICE_TYPE_NEWS = 4                   // 新闻消息

    //---- NOTICE_TYPE_TRADE ----- 出售及收购端，机器人消息 -----
    const val DELIVERY_TYPE_AUTO_DELIVERY = 1       //自动购买的发货消息，最后跳转到订单页 ，状态:1发货中 ，2 已发货
    const val DELIVERY_TYPE_MANUAL_DELIVERY = 2     //手动购买的发货消息，最后跳转到手动购买的发货弹窗，状态:10 待发货，7    发货中
    const val DELIVERY_TYPE_AUTO_SUPPLY = 3         //自动购买的补充发货消息，最后跳转到订单页 ，状态:1待补发，7 补发中
    const val DELIVERY_TYPE_MANUAL_SUPPLY = 4       //手动购买的补充发货消息，最后跳转到手动购买的发货弹窗，状态:10 待补发，7发货中

    /**
     * 1 and 7 match the state numbers given in the delivery-type comments above, which reuse them
     * across the auto and manual flows.
     */
    const val DELIVERY_STATE_PENDING = 1            //交付状态:待发货
    const val DELIVERY_STATE_IN_DELIVERY = 7        //交付状态:发货中

    //endregion

    const val NOTICE_UN_READ = 1                     // 未读
    /**
     * Unread and read are 1 and 2, so 0 matches neither constant.
     */
    const val NOTICE_READ = 2                        // 已读

    /**
     * The region flag is an Int while the region values below are Strings, so the two kinds cannot
     * be compared with each other.
     */
    const val REGION_IS_SET = 1                    //已设置大区
    const val REGION_NOT_SET = 0                   //未设置大区
    const val REGION_CHINA = "CN"                  //中国 ip 信息
    const val REGION_OTHER = "OTHER"               //其他 ip 信息

    /* 机器人状态 */
    const val BOT_STATUS_NORMAL = 1
    /**
     * Only the normal status is positive; every other status is a distinct negative number from -1
     * down to -7.
     */
    const val BOT_STATUS_LOCK = -1
    const val BOT_STATUS_STOP = -2
    const val BOT_STATUS_PAUSE = -3
    const val BOT_STATUS_UN_TRANS = -4
    const val BOT_STATUS_UN_SAVE = -5
    const val BOT_STATUS_USED = -6
    const val BOT_STATUS_UN_5 = -7

    /* 游戏公开状态 */
    const val GAME_OPEN_UNBIND = -1
    const val GAME_OPEN_UNDISCLOSED = 0
    const val GAME_OPEN_PUBLICIZED_UNREAD = 1
    const val GAME_OPEN_ALREADY_READ = 2

    /* -------- steam绑定信息h5 ------------ */
    const val STEAM_LOGIN_PREFIX = "app/steam/dologin" //登录前缀
    const val STEAM_BIND_PREFIX = "app/steam/dobind" //绑定前缀

    /* -------- 根据当前语言切换h5页面 ------------ */
    const val H5_STEAM_ADD_TIME = "https://help.example/user/helpCenter/helpCenterDetail/542383110/app" //如何定时：直接复制一段话
    const val H5_STEAM_OPEN_ZH = "http://pages.example/message/detail?id=508763992693407744" //开启Steam令牌中文地址
    const val H5_STEAM_OPEN_EN = "http://pages.example/message/detail?id=529839084038782976" //开启Steam令牌英文地址
    const val H5_STEAM_QUOTE_UN_LOAD = "http://pages.example/message/detail?id=518555841587052544" //steam未加载出库存链接
    const val H5_STEAM_HOLD_ZH = "http://pages.example/message/detail?id=511798480696508416" //steam出售冷却期——中文
    const val H5_STEAM_HOLD_EN = "http://pages.example/message/detail?id=528778583766728704" //steam出售冷却期——英文
    /**
     * Some help entries share the same address as another constant, e.g. this one and
     * H5_STEAM_HOLD_ZH, yet each is a separate constant, so editing one leaves the other
     * unchanged.
     */
    const val H5_STEAM_TRADEABLE_ZH = "http://pages.example/message/detail?id=511798480696508416" //如何关闭交易无法关闭情况——中文
    const val H5_STEAM_TRADEABLE_EN = "http://pages.example/message/detail?id=528778583766728704" //如何关闭交易无法关闭情况——英文
    const val H5_CV_DES_ZH = "http://pages.example/message/detail?id=508868672886931456" //CV币说明——中文
    const val H5_CV_DES_EN = "http://pages.example/message/detail?id=528777607806713856" //CV币说明——英文
    const val H5_OPEN_MATCH_ZH = "http://pages.example/message/detail?id=509176697816350720" //开启匹配
    const val H5_OPEN_MATCH_EN = "http://pages.example/message/detail?id=528778420167901184" //开启匹配
    const val H5_AUTO_DELIVERY_RULE_ZH = "http://pages.example/message/detail?id=509137727929712640" //自动购买规则
    const val H5_AUTO_DELIVERY_RULE_EN = "http://pages.example/message/detail?id=529849134291615744" //自动购买规则
    const val H5_CV_GET_MORE_ZH = "http://pages.example/message/detail?id=508868672886931456" //如何获取更多cv
    const val H5_CV_GET_MORE_EN = "http://pages.example/message/detail?id=528777607806713856" //如何获取更多cv
    const val H5_OPEN_APIKEY_ZH = "http://pages.example/message/detail?id=618656546652962816" //如何开放apiKey（买家Key）
    const val H5_OPEN_APIKEY_EN = "http://pages.example/message/detail?id=618665078339948544" //如何开放apiKey（买家Key）
    const val H5_APIKEY_HELP_ZH = "http://pages.example/message/detail?id=618656546652962816" //apiKey权限说明与理解（卖家Key）
    const val H5_APIKEY_HELP_EN = "http://pages.example/message/detail?id=618665078339948544" //apiKey权限说明与理解（卖家Key）
    /**
     * This and the three entries after it end in an open lang= parameter, so a language value must
     * be appended before use, e.g. H5_INTRO + language code.
     */
    const val H5_ZBT_INFO_ZH = "http://pages.example/zbt/publicity.html?lang="
    const val H5_AGREEMENT_REGISTER = "http://pages.example/agreement/register?lang=" //注册协议
    const val H5_AGREEMENT_SECRET = "http://pages.example/agreement/secret?lang=" //隐私协议
    const val H5_INTRO = "http://pages.example/introduce?lang=" //产品介绍

}
