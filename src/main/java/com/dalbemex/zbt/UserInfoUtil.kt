/*
 * A process-wide mutable holder of the user id that UserInfoService reads.
 */
package com.dalbemex.zbt

object UserInfoUtil{
    var userId : String = ""
}
