/*
 * Country entry indexed by its country name, whatever the saved language.
 */
package com.dalbemex.zbt.ui.areacode

data class CountryListBean(
    val code: String,
    val country: String,
    val shortName: String
) : BaseIndexPinyinBean() {
    override fun getTarget(): String = country


}
