/*
 * A sealed set of app error exceptions. A when over Errors can cover every subtype without an else
 * branch.
 */
package com.dalbemex.component.common.util.error

sealed class Errors : Exception() {
    data class TokenErrorException(val msg: String) : Errors()

    data class ServerErrorException(val msg: String) : Errors()

    data class ToastErrorException(val msg: String, val code: Int) : Errors()

    data class CheckErrorException(val msg: String) : Errors()

    data class SteamIdErrorException(val msg: String) : Errors()
    /**
     * A single shared instance with no message.
     */
    object AuthorizationError : Errors()
}
