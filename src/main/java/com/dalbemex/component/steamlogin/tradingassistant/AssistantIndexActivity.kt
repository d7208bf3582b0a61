package com.dalbemex.component.steamlogin.tradingassistant

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.error.Errors
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.component.common.util.toNextPage
import com.dalbemex.component.steamlogin.R
import com.dalbemex.component.steamlogin.tradingassistant.net.AssistantRepository
import com.dalbemex.zbt.AssistantRunRoute
import com.dalbemex.zbt.AssistantUnOpenRoute

/**
 * Entry of the trading assistant: asks the server for the bot, then opens the running assistant
 * when there is one and the not-enabled page otherwise.
 */
@Route(path = "/assistant/index")
class AssistantIndexActivity : BaseActivity() {

    override fun setLayout(): Int = R.layout.activity_assistant_index

    override fun initView() {
        // The repository call is cold, so this sends the request when the activity starts.
        AssistantRepository().getBotInfo()
            .compose(observableToMain())
            .compose(handleError(false))
            .subscribe({
                // A reply with null data counts as having no bot.
                toNextPage(if (it.data != null) AssistantRunRoute else AssistantUnOpenRoute)
                finish()
            }, {
                // the server answering without a bot; other failures (network) leave the page
                if (it is Errors.ToastErrorException) toNextPage(AssistantUnOpenRoute)
                // Finishes in every case, so going back never returns to this empty screen.
                finish()
            }).addTo(mCompositeDisposable)
    }
}
