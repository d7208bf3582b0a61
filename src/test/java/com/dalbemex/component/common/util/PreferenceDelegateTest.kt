package com.dalbemex.component.common.util

import android.content.Context
import android.os.Parcel
import org.robolectric.RuntimeEnvironment
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.zbt.bean.SmsCodeBodyBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceDelegateTest {
    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("zbt_name", Context.MODE_PRIVATE)

    @Test
    fun prefsHelperValuesPersistThroughSharedPreferences() {
        // first launch: the intro and the delivery guide are still to be shown
        assertEquals(true, PrefsHelper(prefs).mFirstEnter)
        assertEquals(true, PrefsHelper(prefs).mFirstEnterDeliver)
        PrefsHelper(prefs).apply {
            mToken = "abc"; mLanguage = "CN"; mChooseLanguage = true; mFirstEnter = false
            mCheckScore = 80; mUpdateTime = 1234567890123L
        }
        val again = PrefsHelper(prefs)
        assertEquals("abc", again.mToken)
        assertEquals("CN", again.mLanguage)
        assertEquals(true, again.mChooseLanguage)
        assertEquals(false, again.mFirstEnter)
        assertEquals(80, again.mCheckScore)
        assertEquals(1234567890123L, again.mUpdateTime)
        assertEquals("", again.mRefreshToken)
    }

    @Test
    fun smsCodeRequestSurvivesTheParcelBetweenScreens() {
        val sent = SmsCodeBodyBean("86", "id1", "7x9k", 2, null, "13800000000")
        val parcel = Parcel.obtain()
        sent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(sent, SmsCodeBodyBean.CREATOR.createFromParcel(parcel))
    }
}
