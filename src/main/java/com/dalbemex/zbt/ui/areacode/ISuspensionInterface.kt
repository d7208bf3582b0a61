/*
 * Contract for list entries that can head a floating group title by tag.
 */
package com.dalbemex.zbt.ui.areacode

interface ISuspensionInterface {
    /**
     * @desc：是否需要显示悬浮Title
     */
    val isShowSuspension: Boolean

    /**
     * @desc：根据tag是否有值判断是否显示Title
     */
    val suspensionTag: String
}
