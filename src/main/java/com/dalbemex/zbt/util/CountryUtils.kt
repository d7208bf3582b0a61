/*
 * Loads the country list bundled in the code.json asset and maps the device's system country to
 * its entry's code.
 */
package com.dalbemex.zbt.util

import com.dalbemex.component.common.util.LocaleUtils
import com.dalbemex.zbt.ui.areacode.CountryBean
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.json.JSONException

fun getCountryList(): MutableList<CountryBean> {
    val countries = mutableListOf<CountryBean>()
    val readAssets2String = readAssets2String("code.json")
    val gson = Gson()
    val jsonParser = JsonParser()
    // The asset must hold a top-level JSON array; each element becomes one CountryBean.
    val jsonArray = jsonParser.parse(readAssets2String).asJsonArray
    try {
        for (value in jsonArray) {
            countries.add(gson.fromJson(value, CountryBean::class.java))
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return countries
}

fun getCountryCode(): String? {
    val systemCountry = LocaleUtils.getSystemCountry()
    // Returns null when no entry's locale equals the system country.
    return getCountryList().firstOrNull { it.locale == systemCountry }?.mCode
}
