package com.dalbemex.component.steamlogin.tradingassistant

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.getValue
import com.dalbemex.component.common.util.setActTitle
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toast
import com.dalbemex.component.steamlogin.R
import com.dalbemex.component.steamlogin.bot.steamauth.LoginResult
import com.dalbemex.component.steamlogin.bot.steamauth.SteamGuardAccount
import com.dalbemex.component.steamlogin.bot.steamauth.UserLogin
import com.dalbemex.component.steamlogin.bot.util.JsonHelper
import kotlinx.android.synthetic.main.activity_bind_assistant.*

@Route(path = "/assistant/bind")
//绑定小黄令：帐户已有令牌，粘贴它的 maFile 后上传
class BindAssistantActivity : BaseActivity() {

    override fun setLayout(): Int {
        return R.layout.activity_bind_assistant
    }

    override fun initView() {
        setActTitle(this, string(this, R.string.title_bind_assistant))

        click(tv_bind) {
            val maFile = et_mafile.getValue()
            // Malformed JSON gives null, and then nothing is sent to Steam.
            val steamGuard = JsonHelper.Deserialize(SteamGuardAccount::class.java, maFile)
                ?: return@click toast(string(R.string.deploy_mafile_invalid))
            val userLogin = UserLogin(et_account.getValue(), et_password.getValue())
            // The Steam Guard code is made right before signing in, for Steam's current time
            signIn(userLogin, {
                // Made inside the io-thread call because the first code may ask Steam for its
                // clock over the network.
                userLogin.TwoFactorCode = steamGuard.generateSteamGuardCode()
                userLogin.DoLogin()
            }) {
                if (it == LoginResult.LoginOkay) {
                    // The pasted text is uploaded exactly as entered, not re-serialized from
                    // steamGuard.
                    uploadBot(userLogin, maFile, et_api_key.getValue())
                } else {
                    toast(string(R.string.deploy_login_failed))
                }
            }
        }
    }
}
