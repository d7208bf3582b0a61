/*
 * Holds one entry of text content with integer status and grade, plus an optional actionUrl.
 */
package com.dalbemex.component.check.bean

data class CheckListBean(var content: String, var status: Int, var grade: Int,var actionUrl:String="")
