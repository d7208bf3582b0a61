/*
 * Checks that BaseActivity takes its language from the stored preference. The same minimal screen
 * is built under "CN" and under "US", and its strings, isChinese and introUrl must follow that
 * language.
 */
package com.dalbemex.component.common

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    /**
     * Smallest concrete BaseActivity: a real layout and an empty initView, so the test exercises
     * only the base class's language handling.
     */
    class Screen : BaseActivity() {
        override fun setLayout() = R.layout.dialog_custom
        override fun initView() {}
    }

    private fun screenIn(language: String): Screen {
        // The language is written before the activity is built, so the screen can read it as it is
        // made.
        PrefsHelper(RuntimeEnvironment.getApplication().getSharedPreferences("zbt_name", Context.MODE_PRIVATE)).mLanguage = language
        return Robolectric.buildActivity(Screen::class.java).get()
    }

    @Test
    fun screensFollowTheStoredLanguage() {
        screenIn("CN").apply {
            assertEquals("确定", getString(R.string.confirm))
            assertTrue(isChinese())
            assertEquals(ZbtConst.H5_INTRO + "zh_CN", introUrl)
        }
        screenIn("US").apply {
            assertEquals("OK", getString(R.string.confirm))
            assertFalse(isChinese())
            assertEquals(ZbtConst.H5_INTRO + "en_US", introUrl)
        }
    }
}
