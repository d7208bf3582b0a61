/*
 * Generic server reply wrapper: payload plus error code, message and success flag.
 */
package com.dalbemex.component.common.http

class CustomResponse<T> {
    var data: T? = null
    var errorCode: Int = 0
    var errorMsg: String = ""
    var success: Boolean = true
}
