/*
 * Drives the main home screen and its side drawer for the route "/ui/index", using HomeViewModel
 * for home cards, ads and configuration, and SettingViewModel for profile, update, check-in and
 * logout data. Each onResume with a stored token asks for the profile. The profile observer stores
 * userInfo, fills the drawer, loads home data, and then runs either the daily update check or
 * setRegionAndCheck, which leads to the region dialog or check-in and the ad request. Home data is
 * turned by showHomeItem into a set of flags that picks which cards are shown. Navigation helpers
 * gate each screen on the token, userInfo.steamId and the game-open state.
 */
package com.dalbemex.zbt

import android.content.Intent
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.StatusBarUtil
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.clearDot
import com.dalbemex.component.common.util.colorAndSizeSpan
import com.dalbemex.component.common.util.color
import com.dalbemex.component.common.util.date
import com.dalbemex.component.common.util.getVersionName
import com.dalbemex.component.common.util.isToday
import com.dalbemex.component.common.util.keepTwo
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.log
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toast
import com.dalbemex.component.common.util.toNextPage
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.isVisible
import com.dalbemex.component.common.util.setGone
import com.dalbemex.component.common.util.setInvisible
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.zbt.bean.AdBean
import com.dalbemex.zbt.bean.CheckInBodyBean
import com.dalbemex.zbt.bean.HomeAccountOverviewBean
import com.dalbemex.zbt.bean.HomeDataBean
import com.dalbemex.zbt.bean.HomeShopOverviewBean
import com.dalbemex.zbt.bean.HomeTaskOverviewBean
import com.dalbemex.zbt.bean.PersonInfoBean
import com.dalbemex.zbt.bean.RegionBodyBean
import com.dalbemex.zbt.bean.UploadCidBodyBean
import com.dalbemex.zbt.dialog.LocaleChooseDialog
import com.dalbemex.zbt.ui.setting.SettingViewModel
import com.dalbemex.zbt.util.showCheckInDialog
import com.dalbemex.zbt.util.steamBind
import com.google.gson.Gson
import com.pgyersdk.feedback.PgyFeedbackShakeManager
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_main.*
import java.util.concurrent.TimeUnit

/**
 * ARouter resolves this activity by the path string, and other screens navigate here by that same
 * path.
 */
@Route(path = "/ui/index")
class MainActivity : BaseActivity() {
    /**
     * Both view models are lateinit and set in initView, so touching them before initView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mHomeViewModel: HomeViewModel
    private lateinit var mSettingViewModel: SettingViewModel
    /**
     * Fraction added to every guideline in setGuideLineData; setHomeVisible sets it to 0.06 when
     * the top tips bar is visible, otherwise 0.
     */
    private var lineOffset = 0f
    /**
     * Back-press state: 1 means the next press only warns, and 2 means a press within the
     * two-second window finishes the activity.
     */
    private var count = 1
    /**
     * Kept so the statePostLocale observer can dismiss the region dialog once the chosen region is
     * saved.
     */
    private var mRegionDialog: LocaleChooseDialog? = null
    /**
     * Rebuilt from zero on each showHomeItem call and then matched exactly against flag
     * combinations.
     */
    private var homeItemFlag: Int = 0
    /**
     * Latest profile from userInfoData; it stays null while logged out, and the navigation helpers
     * then treat the steamId as empty.
     */
    var userInfo: PersonInfoBean? = null
    /**
     * Set only by the manual update button, so an "update" error from that request clears the flag
     * instead of starting the region and check-in step.
     */
    var clickToCheckUpdate: Boolean = false
    val permission by lazy { RxPermissions(this) }

    override fun initView() {
        tv_home_tips.isSelected = true
        iv_toolbar_scan.setGone()
        iv_qr.setGone()
        click()
        // The saved feedback preference restores the switch state, and shake feedback is
        // registered only when it is on; onDestroy unregisters it.
        if (prefsHelper.mOpenFeedBack) {
            switch_feedback.isChecked = true
            PgyFeedbackShakeManager.register(this)
        } else {
            switch_feedback.isChecked = false
        }
        tv_update.text = string(this, R.string.person_current_version, getVersionName(this))
        mHomeViewModel = obtainViewModel(HomeViewModel::class.java)
        mHomeViewModel.getH5Url().addTo(mCompositeDisposable)
        // setHomeGone hides every card and the tips bar first, and setBulletinData then shows the
        // tips bar again. This order matters: showHomeItem may fall back to setHomeVisible, which
        // reads the tips bar visibility to choose the guideline offset.
        mHomeViewModel.homeData.observe(this) {
            it.data?.run {
                setHomeGone()
                taskOverview?.apply {
                    setBulletinData(this)
                }
                showHomeItem(this)
            }
        }
        // A saved region continues the same way as the already-set branch of setRegionAndCheck,
        // with a check-in info request after the dialog closes.
        mHomeViewModel.statePostLocale.observe(this) {
            toast(string(this, R.string.home_region_set_success))
            mRegionDialog?.dismissAllowingStateLoss()
            mSettingViewModel.getCheckInInfo(CheckInBodyBean(1)).addTo(mCompositeDisposable)
        }
        mHomeViewModel.dataLoading.observe(this) {
            setProgress(it)
        }
        mHomeViewModel.adData.observe(this) {
            saveAd(it)
        }
        // Only the proxy URL is kept from the configuration response, and it is written to
        // preferences for later readers.
        mHomeViewModel.configurationData.observe(this) {
            it.data?.run {
                prefsHelper.mSteamProxy = steamProxyUrl
            }
        }
        mHomeViewModel.urlData.observe(this) {
            // The whole URL payload is stored as a JSON string, so readers must parse it back with
            // Gson.
            prefsHelper.mUrls = Gson().toJson(it.data)
        }
        mSettingViewModel = obtainViewModel(SettingViewModel::class.java)
        // The profile arrival triggers the rest of the startup chain, so home data, the update
        // check and the region step all wait for personInfo to succeed.
        mSettingViewModel.userInfoData.observe(this) {
            it.data?.let {
                userInfo = it
                setUserData(it)
                mHomeViewModel.loadHomeData().addTo(mCompositeDisposable)
                // The update check runs at most once per day. It is skipped when the stored update
                // time falls on today, and then the region step runs directly.
                if (!isToday(prefsHelper.mUpdateTime.date())) {
                    mSettingViewModel.getUpdateInfo().addTo(mCompositeDisposable)
                } else {
                    setRegionAndCheck()
                }
                // The push client id is uploaded only when one exists. This call is not added to
                // the composite disposable.
                if (!TextUtils.isEmpty(BaseApplication.cid)) {
                    mSettingViewModel.uploadCid(UploadCidBodyBean(BaseApplication.cid))
                }
            }
        }
        // Clearing the token, the cached check JSON and the score makes the next start behave as
        // logged out. CLEAR_TASK with NEW_TASK removes this screen from the back stack.
        mSettingViewModel.stateLoginOut.observe(this) {
            prefsHelper.mToken = ""
            prefsHelper.mCheck = ""
            prefsHelper.mCheckScore = 0
            startActivity("/ui/login").withFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK
                        or Intent.FLAG_ACTIVITY_NEW_TASK
            ).navigation()
        }
        // RxJava's timer emits on its computation scheduler, so observeOn moves the dismissal to
        // the main thread. The isAdded check skips a dialog that the user has already closed.
        mSettingViewModel.checkInfoData.observe(this) { response ->
            val dialog = showCheckInDialog {
                setData(response.data)
            }
            // close the check-in dialog automatically after two seconds
            Observable.timer(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (dialog.isAdded) {
                        dialog.dismissAllowingStateLoss()
                    }
                }
                .addTo(mCompositeDisposable)
        }
        mSettingViewModel.dataLoading.observe(this) {
            setProgress(it)
        }
        // The region and check-in step follows the automatic update check whether it succeeds or
        // fails with the "update" error. Either way the flow goes on after the update prompt.
        mSettingViewModel.updateInfoData.observe(this, UpdateObserver(this))
        // Only the "update" error key is handled here. A manual check just resets the flag, while
        // the automatic check goes on to the region and check-in step.
        mSettingViewModel.errorData.observe(this) {
            if (it == "update") {
                if (clickToCheckUpdate) clickToCheckUpdate = false else setRegionAndCheck()
            }
        }
    }

    /**
     * Default avatars are loaded first and later replaced by setUserData once the profile arrives.
     * Because this runs on every resume, returning from any screen refetches the profile and,
     * through it, the home data.
     */
    override fun onResume() {
        super.onResume()
        loadImg {
            resource = R.drawable.ic_default_avatar
            image = toolbar_default_avatar
        }
        loadImg {
            resource = R.drawable.ic_default_avatar_other
            image = iv_avatar
        }
        // Drawer labels and the login or logout icon follow only the presence of a token.
        if (prefsHelper.mToken.isNotEmpty()) {
            tv_login_register.setGone()
            iv_login_or_sign_out.setBackgroundResource(R.drawable.ic_person_exit)
            tv_exit.text = string(this, R.string.person_exit)
        } else {
            tv_user_name.setGone()
            tv_login_register.setVisible()
            tv_wallet.setGone()
            tv_task.setGone()
            tv_pending.setGone()
            iv_login_or_sign_out.setBackgroundResource(R.drawable.ic_person_login)
            tv_exit.text = string(this, R.string.person_login_account)
        }
        // Without a token the fallback home layout is shown right away, but the daily update check
        // still runs.
        if (prefsHelper.mToken.isNotEmpty()) {
            mSettingViewModel.personInfo.addTo(mCompositeDisposable)
            mHomeViewModel.getConfiguration().addTo(mCompositeDisposable)
        } else {
            setHomeVisible()
            if (!isToday(prefsHelper.mUpdateTime.date())) {
                mSettingViewModel.getUpdateInfo().addTo(mCompositeDisposable)
            }
        }
    }

    /**
     * Guidelines move down together; for example, with lineOffset 0.06 the percentages become
     * 0.25, 0.44, 0.46, 0.64 and 0.74.
     */
    private fun setGuideLineData() {
        gl1.setGuidelinePercent(0.19f + lineOffset)
        gl2.setGuidelinePercent(0.38f + lineOffset)
        gl3.setGuidelinePercent(0.40f + lineOffset)
        gl4.setGuidelinePercent(0.58f + lineOffset)
        gl5.setGuidelinePercent(0.68f + lineOffset)
    }

    /**
     * Fills the toolbar and drawer from the profile and saves the two steam fields that other
     * screens read from preferences.
     */
    private fun setUserData(data: PersonInfoBean) {
        loadImg {
            url = data.avatar
            image = toolbar_default_avatar
        }
        loadImg {
            url = data.avatar
            image = iv_avatar
        }
        tv_user_name.setVisible()
        tv_user_name.text = data.nickname
        tv_wallet.text = data.walletAmount?.keepTwo()
        // A null uncollectedZbt counts as 0 and hides both views. A value above 9999, such as
        // 12000.0, shows "9999+", and smaller values go through keepTwo.
        if ((data.uncollectedZbt ?: 0.0) > 0) {
            tv_pending.setVisible()
            tv_task.setVisible()
            tv_task.text = if ((data.uncollectedZbt ?: 0.0) > 9999) "9999+" else data.uncollectedZbt?.keepTwo()
        } else {
            tv_pending.setGone()
            tv_task.setGone()
        }
        // The match hint text is set only when hasUnPublicGame is neither of the two game-open
        // states.
        if (data.hasUnPublicGame != ZbtConst.GAME_OPEN_PUBLICIZED_UNREAD &&
            data.hasUnPublicGame != ZbtConst.GAME_OPEN_ALREADY_READ
        ) {
            tv_match.text = string(this, R.string.person_match_hint)
        }
        // Null steam fields are stored as empty strings, so preference readers never get null.
        prefsHelper.mSteamLink = data.steamTradeUrl ?: ""
        prefsHelper.mSteamId = data.steamId ?: ""
    }

    /**
     * When userInfo says the region is not set, a dialog that cannot be dismissed forces a choice.
     * Either button calls putRegion, and its success observer then requests check-in. Otherwise
     * check-in is requested at once. The ad request is made in both cases.
     */
    internal fun setRegionAndCheck() {
        if (userInfo?.countryCodeFlag == ZbtConst.REGION_NOT_SET) {
            mRegionDialog = LocaleChooseDialog.newInstance().apply {
                cancelOutside = false
                cancelBack = false
                chineseClicks {
                    mHomeViewModel.putRegion(RegionBodyBean(ZbtConst.REGION_CHINA))
                }
                foreignClicks {
                    mHomeViewModel.putRegion(RegionBodyBean(ZbtConst.REGION_OTHER))
                }
                // Any fragment already tagged "locale_dialog" is removed in the same transaction,
                // so a repeated call replaces the dialog instead of stacking a second one. show
                // then commits the transaction.
                supportFragmentManager.beginTransaction().run {
                    val prev = supportFragmentManager.findFragmentByTag("locale_dialog")
                    if (prev != null) {
                        remove(prev)
                    }
                    addToBackStack(null)
                    show(this, "locale_dialog")
                }
            }
        } else {
            mSettingViewModel.getCheckInInfo(CheckInBodyBean(1)).addTo(mCompositeDisposable)
        }
        mHomeViewModel.getAd().addTo(mCompositeDisposable)
    }

    private fun saveAd(data: CustomResponse<AdBean>) {
        // The whole ad response is saved as JSON in preferences rather than just its data field.
        prefsHelper.mAd = Gson().toJson(data)
    }

    /**
     * Wires the fixed listeners once from initView. Handlers that call whetherToLogin send a
     * logged-out user to the login screen and stop there.
     */
    private fun click() {
        iv_toolbar_notice.click {
            if (whetherToLogin()) {
                return@click
            }
            startActivity("/notification/index").navigation()
        }
        layout_to_detect.click {
            toAccountDetect()
        }
        layout_handle_delivery.click {
            if (whetherToLogin()) {
                return@click
            }
            toDeliveryHandle()
        }
        layout_bind_assistant.click {
            toBindAssistant()
        }
        layout_to_open_game.click {
            toGameActivity()
        }
        tv_login_register.click {
            startActivity("/ui/login").navigation()
        }
        tv_update_left.click {
            // The flag must be set before the request starts so that the "update" error handler
            // can tell this request apart from the automatic one.
            clickToCheckUpdate = true
            mSettingViewModel.getUpdateInfo().addTo(mCompositeDisposable)
        }
        tv_task_left.setOnClickListener {
            if (whetherToLogin()) {
                return@setOnClickListener
            }
            startActivity("/person/task_center").navigation()
        }
        tv_setting.setOnClickListener {
            if (whetherToLogin()) {
                return@setOnClickListener
            }
            startActivity("/setting/account").navigation()
        }
        tv_match_left.click {
            toGameActivity()
        }
        tv_exit.click {
            if (whetherToLogin()) {
                return@click
            }
            mSettingViewModel.loginOut()
        }
        toolbar_default_avatar.click {
            drawer_layout.openDrawer(slide_view)
        }
        // Builds the feedback switch handler around this activity and invokes it at once with the
        // tapped view.
        tv_feedback.click { FeedbackSwitchClick(this)(tv_feedback) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView. It runs even when shake feedback was never
        // registered.
        PgyFeedbackShakeManager.unregister()
    }

    override fun setStatusBar() {
        // The window draws under the status bar, so the toolbar, when present, gets top padding
        // instead.
        StatusBarUtil.setTransparentForWindow(this)
        tool_bar?.apply {
            StatusBarUtil.setPaddingTop(this@MainActivity, tool_bar)
        }
    }

    // bit flags: 1 account overview, 2 game overview, 4 trade manager, 8 trade helper
    private fun showHomeItem(data: HomeDataBean) {
        // Flags are raised only when the matching overview is non-null, which is what lets the !!
        // branches below dereference without checks. A tradeHelper with status 1000 does not raise
        // the bind flag. For example, accountOverview plus dota2matchOverview gives DETECT or
        // GAME, which shows both cards and offers deal and bind under the more-modules entry.
        homeItemFlag = 0
        if (data.shopOverview?.tradeManager != null) {
            homeItemFlag = homeItemFlag or ZbtConst.HOME_COMPLETE_DEAL
        }
        if (data.shopOverview?.tradeHelper != null) {
            if (data.shopOverview?.tradeHelper?.status != 1000) {
                homeItemFlag = homeItemFlag or ZbtConst.HOME_COMPLETE_BIND
            }
        }
        if (data.dota2matchOverview != null) {
            homeItemFlag = homeItemFlag or ZbtConst.HOME_COMPLETE_GAME
        }
        if (data.accountOverview != null) {
            homeItemFlag = homeItemFlag or ZbtConst.HOME_COMPLETE_DETECT
        }
        // Each branch matches one exact combination. With no flag set, the else branch shows the
        // fallback home.
        when (homeItemFlag) {
            // With a single card present, layout_other_module lists the other modules, and
            // setOtherModuleClick routes their taps based on that card's flag.
            ZbtConst.HOME_COMPLETE_DETECT -> {
                setDetectData(data.accountOverview!!)
                layout_other_module.setVisible()
                tv_other_detect_title.text = string(this, R.string.open_my_game)
                tv_other_detect_tips.text = string(this, R.string.contribution_value_per_plate)
                iv_other_detect_illustration.setBackgroundResource(R.drawable.bg_game_illustration)
                setOtherModuleClick(ZbtConst.HOME_COMPLETE_DETECT)
            }

            ZbtConst.HOME_COMPLETE_GAME -> {
                setMyGameData(data)
                layout_other_module.setVisible()
                setOtherModuleClick(ZbtConst.HOME_COMPLETE_GAME)
            }

            // With two or more cards, the modules still missing are passed to setMoreModule
            // instead of showing the other-module block.
            ZbtConst.HOME_COMPLETE_DETECT or ZbtConst.HOME_COMPLETE_GAME -> {
                setMyGameData(data)
                setDetectData(data.accountOverview!!)
                setMoreModule(ZbtConst.HOME_DIALOG_SHOW_DEAL, ZbtConst.HOME_DIALOG_SHOW_BIND)
            }

            ZbtConst.HOME_COMPLETE_DEAL -> {
                setHandleOrAssistantData(data.shopOverview!!)
                layout_other_module.setVisible()
                tv_other_handle_title.text = string(this, R.string.open_my_game)
                tv_other_handle_tips.text = string(this, R.string.contribution_value_per_plate)
                setOtherModuleClick(ZbtConst.HOME_COMPLETE_DEAL)
            }

            ZbtConst.HOME_COMPLETE_DETECT or ZbtConst.HOME_COMPLETE_DEAL -> {
                setHandleOrAssistantData(data.shopOverview!!)
                setDetectData(data.accountOverview!!)
                setMoreModule(ZbtConst.HOME_DIALOG_SHOW_BIND, ZbtConst.HOME_DIALOG_SHOW_GAME)
            }

            ZbtConst.HOME_COMPLETE_GAME or ZbtConst.HOME_COMPLETE_DEAL -> {
                setHandleOrAssistantData(data.shopOverview!!)
                setMyGameData(data)
                setMoreModule(ZbtConst.HOME_DIALOG_SHOW_BIND, ZbtConst.HOME_DIALOG_SHOW_DETECT)
            }

            ZbtConst.HOME_COMPLETE_DETECT or ZbtConst.HOME_COMPLETE_GAME or ZbtConst.HOME_COMPLETE_DEAL -> {
                setDetectData(data.accountOverview!!)
                setMyGameData(data)
                setHandleOrAssistantData(data.shopOverview!!)
                setMoreModule(ZbtConst.HOME_DIALOG_SHOW_BIND)
            }

            ZbtConst.HOME_COMPLETE_BIND -> {
                setHandleOrAssistantData(data.shopOverview!!)
                layout_other_module.setVisible()
                tv_other_handle_title.text = string(this, R.string.open_my_game)
                tv_other_handle_tips.text = string(this, R.string.contribution_value_per_plate)
                tv_other_bind_title.text = string(this, R.string.handle_delivery_with_app)
                tv_other_bind_tips.text = string(this, R.string.mobile_transaction_convenient)
                setOtherModuleClick(ZbtConst.HOME_COMPLETE_BIND)
            }

            ZbtConst.HOME_COMPLETE_DETECT or ZbtConst.HOME_COMPLETE_BIND -> {
                setHandleOrAssistantData(data.shopOverview!!)
                setDetectData(data.accountOverview!!)
                setMoreModule(ZbtConst.HOME_DIALOG_SHOW_DEAL, ZbtConst.HOME_DIALOG_SHOW_GAME)
            }

            ZbtConst.HOME_COMPLETE_GAME or ZbtConst.HOME_COMPLETE_BIND -> {
                setHandleOrAssistantData(data.shopOverview!!)
                setMyGameData(data)
                setMoreModule(ZbtConst.HOME_DIALOG_SHOW_DEAL, ZbtConst.HOME_DIALOG_SHOW_DETECT)
            }

            ZbtConst.HOME_COMPLETE_DETECT or ZbtConst.HOME_COMPLETE_GAME or ZbtConst.HOME_COMPLETE_BIND -> {
                setHandleOrAssistantData(data.shopOverview!!)
                setDetectData(data.accountOverview!!)
                setMyGameData(data)
                setMoreModule(ZbtConst.HOME_DIALOG_SHOW_DEAL)
            }

            // With both trade flags, the combined store card from setMyShopData replaces the
            // separate assistant card.
            ZbtConst.HOME_COMPLETE_DEAL or ZbtConst.HOME_COMPLETE_BIND -> {
                setMyShopData(data.shopOverview!!)
                setMoreModule(ZbtConst.HOME_DIALOG_SHOW_GAME, ZbtConst.HOME_DIALOG_SHOW_DETECT)
            }

            ZbtConst.HOME_COMPLETE_DETECT or ZbtConst.HOME_COMPLETE_DEAL or ZbtConst.HOME_COMPLETE_BIND -> {
                setDetectData(data.accountOverview!!)
                setMyShopData(data.shopOverview!!)
                setMoreModule(ZbtConst.HOME_DIALOG_SHOW_GAME)
            }

            ZbtConst.HOME_COMPLETE_GAME or ZbtConst.HOME_COMPLETE_DEAL or ZbtConst.HOME_COMPLETE_BIND -> {
                setMyShopData(data.shopOverview!!)
                setMyGameData(data)
                setMoreModule(ZbtConst.HOME_DIALOG_SHOW_DETECT)
            }

            ZbtConst.HOME_COMPLETE_DETECT or ZbtConst.HOME_COMPLETE_GAME or
                    ZbtConst.HOME_COMPLETE_DEAL or ZbtConst.HOME_COMPLETE_BIND -> {
                // With all four flags set, every card is shown and no more-modules entry is added.
                setDetectData(data.accountOverview!!)
                setMyShopData(data.shopOverview!!)
                setMyGameData(data)
            }

            else -> {
                setHomeVisible()
            }
        }
    }

    /**
     * Re-binds the three other-module slots so they never point to the card already shown. For
     * example, type DETECT maps them to game, delivery handle and bind assistant, while type DEAL
     * maps them to account detect, game and bind assistant.
     */
    private fun setOtherModuleClick(type: Int) {
        layout_other_to_detect.click {
            if (type == ZbtConst.HOME_COMPLETE_DETECT) {
                toGameActivity()
            } else {
                toAccountDetect()
            }
        }
        layout_other_to_handle_delivery.click {
            if (type == ZbtConst.HOME_COMPLETE_DETECT || type == ZbtConst.HOME_COMPLETE_GAME) {
                toDeliveryHandle()
            } else {
                toGameActivity()
            }
        }
        layout_other_to_bind.click {
            if (type == ZbtConst.HOME_COMPLETE_BIND) {
                toDeliveryHandle()
            } else {
                toBindAssistant()
            }
        }
    }

    private fun setBulletinData(task: HomeTaskOverviewBean) {
        layout_top_tips.setVisible()
        log("setBulletinData")
        tv_home_tips.text = task.desc
        when (task.redirectType) {
            ZbtConst.BULLETIN_TYPE_NO_NEED_JUMP -> {
                iv_horn.setGone()
                tv_top_receive.setGone()
                log("BULLETIN_TYPE_NO_NEED_JUMP")
            }
            ZbtConst.BULLETIN_TYPE_JUMP_WEB -> {
                iv_horn.setGone()
                tv_top_receive.setGone()
                layout_top_tips.click {
                    // The task uri is passed to the web route under the key "url".
                    startActivity("/ui/web").withString("url", task.uri).navigation()
                }
                log("BULLETIN_TYPE_JUMP_WEB")
            }
            ZbtConst.BULLETIN_TYPE_JUMP_ACTIVITY -> {
                layout_top_tips.click {
                    if (task.uri.contains("zbt://task")) {
                        startActivity("/person/task_center").navigation()
                    }
                }
                log("BULLETIN_TYPE_JUMP_ACTIVITY")
            }
        }
    }

    /**
     * Fills the assistant card from tradeManager and then from tradeHelper when its status is not
     * 1000. When both are present, the helper's run state, counts and tap target overwrite the
     * manager's values.
     */
    private fun setHandleOrAssistantData(shopManager: HomeShopOverviewBean) {
        layout_my_assistant.setVisible()
        if (shopManager.tradeManager != null) {
            tv_my_assistant_title.text = string(this, R.string.delivery_processing)
            tv_quote_title.text = string(this, R.string.home_ship)
            tv_quote_title2.text = string(this, R.string.home_delivery_success)
            // Counts above 9999 show "9999+"; for example, 10500 waiting shipments display as
            // "9999+".
            tv_assistant_pending_quote.text = if ((shopManager.tradeManager?.waitingShipping
                    ?: 0) > 9999
            ) "9999+" else shopManager.tradeManager?.waitingShipping.toString()
            tv_assistant_confirm_quote.text = if ((shopManager.tradeManager?.successfulCount
                    ?: 0) > 9999
            ) "9999+" else shopManager.tradeManager?.successfulCount.toString()
            val selling = shopManager.tradeManager?.sellingCount.toString()
            val text = string(this, R.string.home_being_sold, selling)
            // Highlights the selling count inside the formatted sentence with a range from its
            // first occurrence to that index plus its length. For example, "12" found at index 5
            // gives 5..7, drawn in amber at 1.2 times size.
            tv_my_assistant_run_state.colorAndSizeSpan(
                text,
                arrayOf(IntRange(text.indexOf(selling), text.indexOf(selling) + selling.length)),
                color(this, R.color.colorFFB000),
                1.2f
            )

            layout_my_assistant.click {
                toDeliveryHandle()
            }
        }
        if (shopManager.tradeHelper != null) {
            if (shopManager.tradeHelper?.status != 1000) {
                // Status 1 shows the server message, and any other status except 1000 shows the
                // generic run-exception text.
                if (shopManager.tradeHelper?.status == 1) {
                    tv_my_assistant_run_state.text = shopManager.tradeHelper?.msg
                } else {
                    tv_my_assistant_run_state.text = string(this, R.string.home_bot_run_exception)
                }
                tv_assistant_pending_quote.text = if ((shopManager.tradeHelper?.waitingAcceptOffer
                        ?: 0) > 9999
                ) "9999+" else shopManager.tradeHelper?.waitingAcceptOffer.toString()
                tv_assistant_confirm_quote.text = if ((shopManager.tradeHelper?.waitingConfirmOffer
                        ?: 0) > 9999
                ) "9999+" else shopManager.tradeHelper?.waitingConfirmOffer.toString()

                layout_my_assistant.click {
                    toAssistantActivity()
                }
            }
        }
    }

    // module types: 0 account detect, 1 game, 2 delivery handle, 3 bind assistant
    private fun setMoreModule(vararg type: Int) {
        // A tap hands the missing module types to MoreModuleLayoutAction together with this
        // activity.
        layout_more_module.setVisible()
        layout_more_module.click { MoreModuleLayoutAction(this, type)(layout_more_module) }
    }

    /**
     * A cached mCheckScore of 0 is treated as no cached score, and the score is then computed
     * locally. Scores above 60 use accent colors, and 60 or below use amber.
     */
    private fun setDetectData(accountOverview: HomeAccountOverviewBean) {
        layout_account_detect.setVisible()
        val score = if (prefsHelper.mCheckScore == 0) {
            detectScore(accountOverview)
        } else {
            prefsHelper.mCheckScore
        }
        tv_detect_time.text = accountOverview.checkTime.date("yyyy-MM-dd")
        tv_account_last_test_score.text = "$score"
        if (score > 60) {
            tv_account_last_test_score.setTextColor(color(this, R.color.colorAccent))
            progress_score.setGradientColor(
                color(this, R.color.colorAccent),
                color(this, R.color.color724CD7)
            )
            progress_score.setCenterImgColor(color(this, R.color.colorAccent))
        } else {
            tv_account_last_test_score.setTextColor(color(this, R.color.colorFFB000))
            progress_score.setGradientColor(
                color(this, R.color.colorFFD550),
                color(this, R.color.colorF3920A)
            )
            progress_score.setCenterImgColor(color(this, R.color.colorFFB000))
        }
        progress_score.reset()
        // The progress value is in degrees of a full circle; for example, a score of 75 gives 360
        // × 0.75 = 270.
        progress_score.setPercentage((360 * (score / 100.0f)).toInt())
        layout_account_detect.click {
            toAccountDetect()
        }
    }

    /**
     * Shows the rank segment image when a URL is present. Otherwise the level picks a winner or
     * loser MVP badge, with the language preference "CN" selecting the badge variant, and any
     * other level shows the text comment.
     */
    private fun setMyGameData(homeData: HomeDataBean) {
        layout_my_game.setVisible()
        if (homeData.dota2matchOverview?.rankSegmentUrl != null) {
            tv_home_game_previous_review.setInvisible()
            loadImg {
                url = homeData.dota2matchOverview?.rankSegmentUrl
                image = iv_home_game_rank_segment
            }
            tv_home_game_other_evaluate.setGone()
            iv_home_game_mvp.setGone()
            iv_home_game_rank_segment.setVisible()
        } else {
            iv_home_game_rank_segment.setGone()
            tv_home_game_previous_review.setVisible()
            when (homeData.dota2matchOverview?.level) {
                1 -> {
                    tv_home_game_other_evaluate.setGone()
                    iv_home_game_mvp.setVisible()
                    if (prefsHelper.mLanguage == "CN") {
                        iv_home_game_mvp.setBackgroundResource(R.drawable.ic_winner_mvp)
                    } else {
                        iv_home_game_mvp.setBackgroundResource(R.drawable.ic_winner_mvp_en)
                    }
                }
                2 -> {
                    tv_home_game_other_evaluate.setGone()
                    iv_home_game_mvp.setVisible()
                    if (prefsHelper.mLanguage == "CN") {
                        iv_home_game_mvp.setBackgroundResource(R.drawable.ic_loser_mvp)
                    } else {
                        iv_home_game_mvp.setBackgroundResource(R.drawable.ic_loser_mvp_en)
                    }
                }
                else -> {
                    tv_home_game_other_evaluate.setVisible()
                    iv_home_game_mvp.setGone()
                    tv_home_game_other_evaluate.text = homeData.dota2matchOverview?.comment
                }
            }
        }
        if (homeData.dota2matchOverview != null) {
            iv_home_game_logo.setBackgroundResource(R.drawable.ic_dota2_logo)
        }
        tv_home_game_recent_winning_num.text =
            "${((homeData.dota2matchOverview?.winRate ?: 0.0) * 100).toString().clearDot()}%"
        tv_home_game_kda_per_game_num.text = homeData.dota2matchOverview?.kda
        loadImg {
            url = homeData.dota2matchOverview?.heroAvatar
            image = iv_home_game_avatar
        }
        val mvps = (homeData.dota2matchOverview?.mvps).toString()
        val winningNum = (homeData.dota2matchOverview?.winningStreak).toString()
        val text = string(this, R.string.home_match_info, mvps, winningNum)
        tv_home_game_record.colorAndSizeSpan(
            text,
            arrayOf(
                IntRange(text.indexOf(mvps), text.indexOf(mvps) + mvps.length),
                IntRange(text.lastIndexOf(winningNum), text.lastIndexOf(winningNum) + winningNum.length)
            ),
            color(this, R.color.colorFFB000),
            1.2f
        )
        layout_my_game.click {
            toGameActivity()
        }
    }

    private fun setMyShopData(shopOverview: HomeShopOverviewBean) {
        layout_store_manager.setVisible()
        // The pending quote total sums three counts with null as 0; for example, 2 + 3 + 5 gives
        // "10".
        val quoteNum = ((shopOverview.tradeHelper?.waitingAcceptOffer
            ?: 0) + (shopOverview.tradeHelper?.waitingConfirmOffer ?: 0)
                + (shopOverview.tradeManager?.waitingShipping ?: 0)).toString()
        val sellingNum = shopOverview.tradeManager?.sellingCount.toString()
        val text = string(this, R.string.home_shop_sell_info, sellingNum, quoteNum)
        tv_store_manager_deal.colorAndSizeSpan(
            text,
            arrayOf(
                IntRange(text.indexOf(sellingNum), text.indexOf(sellingNum) + sellingNum.length),
                IntRange(text.lastIndexOf(quoteNum), text.lastIndexOf(quoteNum) + quoteNum.length)
            ),
            color(this, R.color.colorFFB000),
            1.2f
        )
        // Each badge is capped at "9999+". Shipping taps go to delivery handling, and both quote
        // badges open the assistant.
        tv_home_pending_num.text = if ((shopOverview.tradeHelper?.waitingAcceptOffer
                ?: 0) > 9999
        ) "9999+" else shopOverview.tradeHelper?.waitingAcceptOffer.toString()
        tv_home_confirm_num.text = if ((shopOverview.tradeHelper?.waitingConfirmOffer
                ?: 0) > 9999
        ) "9999+" else shopOverview.tradeHelper?.waitingConfirmOffer.toString()
        tv_home_ship_num.text = if ((shopOverview.tradeManager?.waitingShipping
                ?: 0) > 9999
        ) "9999+" else shopOverview.tradeManager?.waitingShipping.toString()
        layout_ship.click {
            toDeliveryHandle()
        }
        layout_confirm_quote.click {
            toAssistantActivity()
        }
        layout_pending_quote.click {
            toAssistantActivity()
        }
    }

    /**
     * Fallback layout for logged-out users or when no home card applies. The guideline offset
     * depends on whether the tips bar is visible at the time of the call.
     */
    private fun setHomeVisible() {
        lineOffset = if (layout_top_tips.isVisible()) {
            0.06f
        } else {
            0f
        }
        setGuideLineData()
        scroll_view.setGone()
        layout_to_detect.setVisible()
        layout_to_open_game.setVisible()
        layout_bottom.setVisible()
    }

    /**
     * Resets all home sections before showHomeItem and setBulletinData show the ones that apply.
     */
    private fun setHomeGone() {
        scroll_view.setVisible()
        layout_account_detect.setGone()
        layout_store_manager.setGone()
        layout_my_game.setGone()
        layout_my_assistant.setGone()
        layout_more_module.setGone()
        layout_other_module.setGone()
        layout_top_tips.setGone()
        layout_to_detect.setGone()
        layout_to_open_game.setGone()
        layout_bottom.setGone()
    }

    /**
     * Returns true when there is no token and the login screen has been opened, so callers must
     * stop when it returns true.
     */
    private fun whetherToLogin(): Boolean {
        if (prefsHelper.mToken.isNotEmpty()) return false
        toNextPage {
            route = "/ui/login"
        }
        return true
    }

    private fun hasSteamId(): Boolean {
        // A null userInfo counts as an empty steamId. It starts the steam binding flow and blocks
        // navigation.
        if (TextUtils.isEmpty(userInfo?.steamId)) {
            steamBind(this)
            return false
        }
        return true
    }

    /**
     * Returns true for either game-open state. Otherwise it opens an info page in the web route,
     * picked by isChinese, and returns false.
     */
    private fun whetherOpenGame(): Boolean {
        if (userInfo?.hasUnPublicGame == ZbtConst.GAME_OPEN_PUBLICIZED_UNREAD ||
            userInfo?.hasUnPublicGame == ZbtConst.GAME_OPEN_ALREADY_READ
        ) {
            return true
        }
        val url = if (isChinese()) {
            "http://h5.example/message/detail?id=509176697816350720"
        } else {
            "http://h5.example/message/detail?id=528778420167901184"
        }
        toNextPage {
            route = "/ui/web"
            params = arrayOf("url" to url)
        }
        return false
    }

    /**
     * Checks only the steamId and not the token, and passes the link and id from userInfo with
     * empty strings for null.
     */
    internal fun toDeliveryHandle() {
        if (hasSteamId()) {
            toNextPage {
                route = "/delivery/handle"
                params = arrayOf(
                    "steamLink" to (userInfo?.steamTradeUrl ?: ""),
                    "steamId" to (userInfo?.steamId ?: "")
                )
            }
        }
    }

    internal fun toGameActivity() {
        // Short-circuit order matters: a logged-out user goes to login and is never sent to
        // binding, and the game-open check, which may open a web page, runs last.
        if (!whetherToLogin() && hasSteamId() && whetherOpenGame()) {
            toNextPage {
                route = "/game/index"
            }
        }
    }

    internal fun toAccountDetect() {
        // The steamId is read again from userInfo for the route parameter, defaulting to an empty
        // string.
        if (!whetherToLogin() && hasSteamId()) {
            toNextPage {
                route = "/check/main"
                params = arrayOf(
                    "steamId" to (userInfo?.steamId ?: "")
                )
            }
        }
    }

    internal fun toBindAssistant() {
        if (!whetherToLogin() && hasSteamId()) {
            toNextPage {
                route = "/assistant/bind"
            }
        }
    }

    /**
     * Like toDeliveryHandle, this checks only the steamId before opening the assistant screen.
     */
    private fun toAssistantActivity() {
        if (hasSteamId()) {
            toNextPage {
                route = "/assistant/index"
            }
        }
    }

    /**
     * The first press shows a toast and sets count to 2, and a press within two seconds finishes
     * the screen. For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s both
     * only warn. Every press starts its own timer that later resets count to 1.
     */
    override fun onBackPressed() {
        if (count != 2) {
            toast(string(this, R.string.common_press_again_exit))
        } else {
            super.onBackPressed()
        }
        count = 2
        Observable.timer(2L, TimeUnit.SECONDS)
            .subscribe {
                count = 1
            }
            .addTo(mCompositeDisposable)
    }

    /**
     * Weights add up to 100: three checks of 10, tradeable 20, API key 10, bot 20, at least 10
     * friends 10, and at least 6000 game time 10. For example, token, public, not hanging,
     * tradeable and 12 friends give 60, which setDetectData shows in amber. The overview is also
     * cached as JSON in mCheck, which logout clears.
     */
    private fun detectScore(accountOverview: HomeAccountOverviewBean): Int {
        var score = 0
        if (accountOverview.tokenStatus == 1) score += 10
        if (accountOverview.isPublic == 1) score += 10
        if (accountOverview.isHanging == 0) score += 10
        if (accountOverview.isTradeable == 1) score += 20
        if (accountOverview.apiKeyStatus == 1) score += 10
        if (accountOverview.hasBot == 1) score += 20
        if (accountOverview.friendsCount >= 10) score += 10
        if (accountOverview.gameTime >= 6000) score += 10
        prefsHelper.mCheck = Gson().toJson(accountOverview)
        return score
    }

    override fun setLayout(): Int {
        // BaseActivity inflates this layout, and the synthetic view properties used above come
        // from it.
        return R.layout.activity_main
    }
}
