/*
 * Adds a stored pinyin string and an abstract getTarget text to the index tag, so each entry
 * supplies the text it is indexed by.
 */
package com.dalbemex.zbt.ui.areacode

abstract class BaseIndexPinyinBean:BaseIndexBean() {
    private var baseIndexPinyin :String? = null

    fun getBaseIndexPinyin():String?{
        return baseIndexPinyin
    }

    fun setBaseIndexPinyin(baseIndexPinyin :String):BaseIndexPinyinBean{
        this.baseIndexPinyin = baseIndexPinyin
        return this
    }

    val isNeedToPinyin: Boolean
        get() = true

    /**
     * Text that the entry is indexed by; each subclass chooses it.
     */
    abstract fun getTarget(): String
}
