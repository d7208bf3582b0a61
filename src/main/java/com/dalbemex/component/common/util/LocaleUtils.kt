/*
 * Returns a Context whose configuration uses a chosen locale. attachBaseContext maps CN to
 * simplified Chinese and US to English, and any other code to null. A null locale falls back to
 * the system's first preferred locale. On API 24 and up it returns a new configuration context.
 * Below that it changes the existing resources in place and returns the same context.
 */
package com.dalbemex.component.common.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList

import java.util.Locale

object LocaleUtils {
    const val CHINESE = "CN"
    const val ENGLISH = "US"

    private fun getSupportLanguage(language: Locale?): Locale {
        //目前只支持中文和英文，也默认
        return language ?: getSystemPreferredLanguage()
    }

    //获取系统偏好
    private fun getSystemPreferredLanguage(): Locale {
        // From API 24 the first entry of the user's locale list is used, while older versions have
        // only the single default locale.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault().get(0)
        } else {
            Locale.getDefault()
        }
    }

    fun attachBaseContext(context: Context, language: String?): Context {
        //取不到（返回null），就获取系统的language
        val lang = when(language) {
            CHINESE -> Locale.SIMPLIFIED_CHINESE
            ENGLISH ->  Locale.ENGLISH
            else -> null
        }

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createConfigurationResources(context, lang)
        } else {
            applyLanguage(context, lang)
            context
        }
    }

    //此方法在7.0以下使用
    private fun applyLanguage(context: Context, language: Locale?) {
        val resources = context.resources
        val configuration = resources.configuration
        // The resources' own configuration object is changed in place before updateConfiguration
        // applies it.
        configuration.locale = getSupportLanguage(language)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    //此方法在7.0及以上使用
    private fun createConfigurationResources(context: Context, language: Locale?): Context {
        val resources = context.resources
        val configuration = resources.configuration
        // A null language goes straight to the system preference, and a non-null one passes
        // through getSupportLanguage unchanged.
        configuration.setLocale(language?.let { getSupportLanguage(it) } ?: getSystemPreferredLanguage())
        //返回新的context
        return context.createConfigurationContext(configuration)
    }

    /**
     * With a system locale of zh_CN this gives "CN", and getSystemLanguage gives "zh".
     */
    fun getSystemCountry() = getSystemPreferredLanguage().country

    fun getSystemLanguage() = getSystemPreferredLanguage().language
}
