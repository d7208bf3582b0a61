package com.dalbemex.component.common.util

import android.content.Context
import android.os.Parcel
import org.robolectric.RuntimeEnvironment
import com.dalbemex.zbt.bean.SmsCodeBodyBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceDelegateTest {
    private val prefs = RuntimeEnvironment.getApplication()
        .getSharedPreferences("zbt_name", Context.MODE_PRIVATE)

    private class Holder(prefs: android.content.SharedPreferences) {
        var token by PreferenceDelegate(prefs, "token", "")
        var score by PreferenceDelegate(prefs, "score", 0)
        var time by PreferenceDelegate(prefs, "time", 0L)
    }

    @Test
    fun valuesPersistThroughSharedPreferencesByTheirDefaultsType() {
        Holder(prefs).apply { token = "abc"; score = 80; time = 1234567890123L }
        val again = Holder(prefs)
        assertEquals("abc", again.token)
        assertEquals(80, again.score)
        assertEquals(1234567890123L, again.time)
        assertEquals("abc", prefs.getString("token", null))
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
