/*
 * Account settings screen: shows the user's profile, sends each setting row to its own route, and
 * uploads a new avatar to Alibaba Cloud OSS. The avatar path runs through several callbacks. The
 * image dialog's result arrives in onActivityResult and is cropped. The cropped path is stored,
 * then an OSS token is requested. The ossToken observer builds a client and uploads the file. On
 * success the public URL is sent to the view model, and stateUpdateAvatar reloads the profile.
 * Every profile reload adds mViewModel.personInfo to mCompositeDisposable, and the result arrives
 * in userInfoData.
 */
package com.dalbemex.zbt.ui.setting

import android.content.Intent
import android.text.format.DateFormat
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.CropImageUtils
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.emailRegex
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.phoneRegex
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toast
import com.dalbemex.component.common.widgets.CircleImageView
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.AvatarBodyBean
import com.dalbemex.zbt.bean.OssTokenBean
import com.dalbemex.zbt.bean.PersonInfoBean
import com.dalbemex.zbt.util.steamBind
import com.dalbemex.zbt.view.dialog.SelectImageDialog
import java.util.Date

@Route(path = "/setting/account")
class AccountSettingActivity : BaseActivity() {
    private lateinit var mViewModel: SettingViewModel
    private var oss: OSS? = null
    /**
     * Last profile delivered by userInfoData. It stays null until the first load, so every click
     * handler reads it with safe calls.
     */
    private var userInfo: PersonInfoBean? = null
    /**
     * Endpoint and bucket are copied from the latest OSS token so that updateAvatar can build the
     * public URL after the upload finishes.
     */
    private var endPoint = ""
    private var bucketName = ""
    /**
     * Local path of the cropped image. It is set just before the token request and read by the
     * ossToken observer, so this order must hold.
     */
    private var mChooseImgUrl = ""
    private var mAvatarUrl = ""
    override fun setLayout(): Int = R.layout.activity_setting_account

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text = string(R.string.setting_account)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_language_left).setOnClickListener {
            startActivity(this, "/ui/language").navigation()
        }
        findViewById<FrameLayout>(R.id.layout_user_avatar).click {
            SelectImageDialog().show(supportFragmentManager, "avatar")
        }
        findViewById<ConstraintLayout>(R.id.layout_nickname).click {
            startActivity(this, "/setting/nickname").withString(
                "nickname",
                findViewById<TextView>(R.id.tv_nickname).text.toString()
            ).navigation(this, ZbtConst.REQUEST_CODE_INFO_REFRESH)
        }
        findViewById<FrameLayout>(R.id.layout_steam_link).click {
            // If userInfo or steamId is still null, this test is false and the steam_link route
            // opens with a null steamId. Only an empty, non-null id leads to binding.
            if (userInfo?.steamId?.isEmpty() == true) {
                steamBind(this)
                return@click
            }
            startActivity(this, "/setting/steam_link")
                .withString("steamLink", userInfo?.steamTradeUrl ?: "")
                .withString("steamId", userInfo?.steamId).navigation()
        }
        findViewById<FrameLayout>(R.id.layout_update_psw).click {
            // When userInfo is null, both checks are true, so the toast also shows before the
            // profile has loaded.
            if (userInfo?.mobile.isNullOrEmpty() && userInfo?.email.isNullOrEmpty()) {
                toast(string(R.string.setting_bind_account_first))
                return@click
            }
            startActivity(this, "/setting/pwd")
                .withInt("hasPassword", userInfo?.hasPassword ?: ZbtConst.PASSWORD_IS_SET).navigation()
        }
        findViewById<FrameLayout>(R.id.layout_bind_phone).click {
            startActivity(this, "/setting/bind_account")
                .withString("bindPhone", userInfo?.mobile ?: "")
                .withString("bindType", ZbtConst.BIND_PHONE).withString("countryCode", userInfo?.countryCode ?: "").navigation()
        }
        findViewById<FrameLayout>(R.id.layout_bind_email).click {
            startActivity(this, "/setting/bind_account")
                .withString("bindEmail", userInfo?.email ?: "")
                .withString("bindPhone", userInfo?.mobile ?: "")
                .withString("countryCode", userInfo?.countryCode ?: "")
                .withString("bindType", ZbtConst.BIND_EMAIL).navigation()
        }
        // The first profile load happens here, after all click handlers are wired.
        mViewModel = obtainViewModel(SettingViewModel::class.java)
        mViewModel.personInfo.addTo(mCompositeDisposable)
        mViewModel.userInfoData.observe(this) {
            it.data?.apply {
                userInfo = this
                loadImg { setUrl(this@apply.avatar);setImage(findViewById<CircleImageView>(R.id.iv_nickname)) }
                findViewById<TextView>(R.id.tv_nickname).text = this.nickname
                findViewById<TextView>(R.id.tv_id).text = this.userId
                findViewById<TextView>(R.id.tv_phone).text = this.mobile?.phoneRegex()
                findViewById<TextView>(R.id.tv_email).text = this.email?.emailRegex()
            }
        }
        mViewModel.ossToken.observe(this) {
            it.data?.apply {
                // The temporary STS credentials from the token sign every request made by the
                // client built below.
                val provider = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
                // 配置
                val conf = ClientConfiguration()
                // Both timeouts are in milliseconds: 15 * 1000 gives 15000 ms.
                conf.connectionTimeout = 15 * 1000 // 连接超时
                conf.socketTimeout = 15 * 1000 // socket超时
                conf.maxConcurrentRequest = 8 // 最大并发请求数
                conf.maxErrorRetry = 2 // 失败后最大重试次数

                // The qualifier is needed because, inside apply, a bare endPoint would resolve to
                // the token bean's own property. bucket has no such clash, so bucketName needs no
                // qualifier.
                this@AccountSettingActivity.endPoint = this.endPoint
                bucketName = this.bucket
                // The zbt.oss.endpoint setting, when set, is the storage's URL in place of the
                // token's host; the client sends the token's host as Host to a storage named by IP.
                conf.ipWithHeader = endPoint
                // A new client replaces oss each time a token arrives, so each upload uses the
                // latest credentials.
                oss = OSSClient(BaseApplication.app, System.getProperty("zbt.oss.endpoint", "https://$endPoint"), provider, conf)
                updateAvatar(mChooseImgUrl, this.bucket)
            }
        }
        mViewModel.stateUpdateAvatar.observe(this) {
            toast(string(R.string.setting_account_avatar_change_success))
            // Reloading the profile makes userInfoData redraw the avatar with the new URL.
            mViewModel.personInfo.addTo(mCompositeDisposable)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent to this running activity reloads the profile.
        mViewModel.personInfo.addTo(mCompositeDisposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pages opened with REQUEST_CODE_INFO_REFRESH, such as the nickname page, trigger a reload
        // on return. Every result is still passed to CropImageUtils below.
        if (requestCode == ZbtConst.REQUEST_CODE_INFO_REFRESH) {
            mViewModel.personInfo.addTo(mCompositeDisposable)
        }
        CropImageUtils.getInstance()
            .onActivityResult(this, requestCode, resultCode, data, object : CropImageUtils.OnResultListener {
                override fun takePhotoFinish(path: String?) {
                    // A camera photo and a gallery pick both go through cropping before upload.
                    CropImageUtils.getInstance().cropPicture(this@AccountSettingActivity, path)
                }

                override fun selectPictureFinish(path: String?) {
                    CropImageUtils.getInstance().cropPicture(this@AccountSettingActivity, path)
                }

                override fun cropPictureFinish(path: String?) {
                    mChooseImgUrl = path ?: ""
                    // The upload waits for fresh credentials, so it only starts once the ossToken
                    // observer runs.
                    mViewModel.requestOssToken()
                }
            })
    }

    private fun updateAvatar(path: String, name: String) {
        // The object key is built as android/<yyyyMM folder>/<epoch millis>.jpg. Using the
        // timestamp gives each upload its own key.
        val ossPath = "android/${DateFormat.format("yyyyMM", Date())}/${System.currentTimeMillis()}.jpg"
        // name is the bucket, and path is the local file to send.
        val put = PutObjectRequest(name, ossPath, path)
        oss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                mAvatarUrl = "https://$bucketName.$endPoint/$ossPath"
                // The view-model call and its disposable bookkeeping run on the main thread,
                // whatever thread delivers the OSS callback.
                runOnUiThread {
                    mViewModel.updateAvatar(AvatarBodyBean(mAvatarUrl)).addTo(mCompositeDisposable)
                }
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                // A failure is only logged. When there is no serviceException, the logged code is
                // empty, and the user gets no message.
                Log.e("ErrorCode", serviceException?.errorCode ?: "")
            }
        })
    }
}
