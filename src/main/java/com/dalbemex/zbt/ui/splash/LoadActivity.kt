/*
 * Acts as a launch gate: it picks a default language, waits one second, then routes by stored
 * state. With no token the login route opens. With a token and a cached ad whose image is
 * non-empty, the ad route opens. Every other case, including cached ad JSON that fails to parse,
 * opens the index. The activity finishes itself after navigating.
 */
package com.dalbemex.zbt.ui.splash

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.LocaleUtils
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.AdBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

@Route(path = "/test/loading")
class LoadActivity : BaseActivity() {
    override fun setLayout() = R.layout.activity_loading

    override fun initView() {

        // A language the user picked is kept; otherwise the system country decides, so a system
        // country of CN gives CN and any other gives US.
        if (!prefsHelper.mChooseLanguage) {
            val mLanguage: String
            mLanguage = if (LocaleUtils.getSystemCountry() == "CN") {
                "CN"
            } else {
                "US"
            }
            prefsHelper.mLanguage = mLanguage
        }

        // take(1) makes the completion callback fire once, about one second after start, on the
        // main thread.
        Observable.interval(1, TimeUnit.SECONDS)
                .take(1)
                .compose<Long>(observableToMain())
                .subscribe({}, {}, {
                    if (prefsHelper.mToken.isNotEmpty()) {
                        if (prefsHelper.mAd.isNotEmpty()) {
                            try {
                                val type = object : TypeToken<CustomResponse<AdBean>>() {}.type
                                val response: CustomResponse<AdBean> = Gson().fromJson(prefsHelper.mAd, type)
                                val data = response.data
                                if (data != null) {
                                    if (data.image != null && data.image!!.isNotEmpty()) {
                                        startActivity("/loading/ad").navigation()
                                    } else {
                                        startActivity("/ui/index").navigation()
                                    }
                                } else {
                                    startActivity("/ui/index").navigation()
                                }
                            } catch (e: Exception) {
                                // Bad cached JSON is cleared so later launches skip the parse and
                                // go straight to the index.
                                prefsHelper.mAd = ""
                                startActivity("/ui/index").navigation()
                            }
                        } else {
                            startActivity("/ui/index").navigation()
                        }

                    } else {
                        startActivity("/ui/login").navigation()
                    }
                    // Finishing removes the splash screen from the back stack so Back does not
                    // return to it.
                    finish()

                })
                .addTo(mCompositeDisposable)
    }

}
