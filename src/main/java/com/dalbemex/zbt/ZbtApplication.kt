/*
 * Configures the app process at startup, before any screen opens. Baidu statistics are set up
 * first, then the base class runs its onCreate. ARouter route tables are then registered by
 * reflection, which has to happen before ARouter.init. After that come the X5 web kernel, Umeng,
 * the sharing platforms' keys and Twitter. Last, a UserInfoService is stored in ServiceFactory.
 */
package com.dalbemex.zbt

import android.util.Log

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.mobstat.StatService
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.zbt.componentbase.ServiceFactory
import com.tencent.smtt.sdk.QbSdk
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

class ZbtApplication : BaseApplication() {

    override fun onCreate() {
        // Baidu statistics: all statistics calls must come after setDebugOn
        StatService.setDebugOn(false)
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY")
        StatService.setStartType(true)
        StatService.autoTrace(this)
        StatService.setDebugOn(false)
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY")
        StatService.setStartType(true)
        StatService.autoTrace(this)


        // Runs after the statistics setup, so the base class starts with statistics already
        // configured.
        super.onCreate()
        // No register plugin and no dex holding the route tables here: register them the way the
        // plugin's code in LogisticsCenter.loadRouterMap does (init's dex scan then finds nothing more)
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        // getDeclaredMethod can find non-public methods, but calling one needs access turned on,
        // or invoke throws IllegalAccessException.
        register.isAccessible = true
        for (table in arrayOf("Root\$\$app", "Root\$\$check", "Root\$\$steamlogin", "Providers\$\$steamlogin",
                "Root\$\$arouterapi", "Providers\$\$arouterapi"))
            // The null receiver works because register is static; for example, table Root$$app
            // gives the class name com.alibaba.android.arouter.routes.ARouter$$Root$$app.
            register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$$table")
        // Must come after the loop so init starts with all six tables already registered.
        ARouter.init(this)


        val context = this

        // Passing null means no callback reports how loading the X5 kernel turned out.
        QbSdk.initX5Environment(context, null)

        /**
         * 友盟
         */
        UMConfigure.init(
            context,
            "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, ""
        )


        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")

        PlatformConfig.setTwitter("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

        PlatformConfig.setSinaWeibo(
            "YOUR_WEIBO_APP_KEY",
            "YOUR_WEIBO_APP_SECRET",
            "http://sns.whalecloud.com"
        )
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")

        val config = TwitterConfig.Builder(context)
            .logger(DefaultLogger(Log.DEBUG))
            .twitterAuthConfig(
                TwitterAuthConfig(
                    "YOUR_TWITTER_CONSUMER_KEY",
                    "YOUR_TWITTER_CONSUMER_SECRET"
                )
            )
            .debug(false)
            .build()
        Twitter.initialize(config)
        StatService.autoTrace(context)

        // Assigned in Application.onCreate, which runs before any activity is created, so screens
        // find it already set.
        ServiceFactory.userInfoService = UserInfoService()
    }
}
