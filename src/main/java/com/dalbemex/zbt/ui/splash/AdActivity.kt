/*
 * Shows a cached advertisement image as a short interstitial and then moves on to the index
 * screen. The ad is parsed from JSON held in preferences. A tap on the image may open a web page.
 * Either the skip control or a two-second timer opens the index route with the task cleared.
 */
package com.dalbemex.zbt.ui.splash

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.AdBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_ad.*
import java.util.concurrent.TimeUnit

@Route(path = "/loading/ad")
class AdActivity : BaseActivity() {
    override fun setLayout() = R.layout.activity_ad

    override fun initView() {
        // TypeToken keeps the generic argument so Gson builds CustomResponse<AdBean> rather than a
        // raw type.
        val type = object : TypeToken<CustomResponse<AdBean>>() {}.type
        val bean: CustomResponse<AdBean> = Gson().fromJson(prefsHelper.mAd, type)
        val adBean = bean.data
        // Only redirect type 1 makes the image clickable; any other value or a missing bean leaves
        // it inert.
        when (adBean?.redirectType) {
            1 -> {
                iv_ad.click {
                    startActivity("/ui/web").withString("url", adBean?.uri).navigation()
                }
            }
        }
        loadImg {
            setImage(iv_ad)
            setUrl(adBean?.image)
        }
        tv_step.click {
            // Disposing the countdown first keeps the timer from opening the index a second time
            // after a skip.
            mCompositeDisposable.clear()
            startActivity("/ui/index").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
        }
        // Emits at 1 s and 2 s, and take(2) then completes, so the index opens about two seconds
        // after start.
        Observable.interval(1, TimeUnit.SECONDS)
                .take(2)
                .compose<Long>(observableToMain())
                .subscribe({}, {}, {
                    startActivity("/ui/index").withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
                })
                .addTo(mCompositeDisposable)
    }

}
