/*
 * Result of a binding step: a success flag and a message, which may be empty.
 */
package com.dalbemex.component.steamlogin.tradingassistant.net

data class BindResult(var result: Boolean, var msg: String)
