/*
 * Writes an SmsCodeBodyBean into a Parcel and reads it back through its CREATOR, expecting a copy
 * equal to the original.
 */
package com.dalbemex.zbt.bean

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmsCodeBodyBeanTest {
    @Test
    fun smsCodeRequestSurvivesTheParcelBetweenScreens() {
        val sent = SmsCodeBodyBean("86", "id1", "7x9k", 2, null, "13800000000")
        val parcel = Parcel.obtain()
        sent.writeToParcel(parcel, 0)
        // Writing leaves the position after the data, so the read must be rewound to the start.
        parcel.setDataPosition(0)
        assertEquals(sent, SmsCodeBodyBean.CREATOR.createFromParcel(parcel))
    }
}
