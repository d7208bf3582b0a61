/*
 * Holds the letter tag that a list entry is grouped under, and every subclass shows a floating
 * header.
 */
package com.dalbemex.zbt.ui.areacode

abstract class BaseIndexBean:ISuspensionInterface {
    private var baseIndexTag:String? = null


    fun getBaseIndexTag():String?{
        return baseIndexTag
    }

    /**
     * Returns this so setter calls can be chained.
     */
    fun setBaseIndexTag(baseIndexTag :String):BaseIndexBean{
        this.baseIndexTag = baseIndexTag
        return this
    }

    override val isShowSuspension: Boolean
        get() = true

    /**
     * An unset tag reads as an empty header string.
     */
    override val suspensionTag: String
        get() = baseIndexTag ?: ""
}
