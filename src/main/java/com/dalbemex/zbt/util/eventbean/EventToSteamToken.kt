/*
 * Mutable data holder pairing a boolean status with a token string.
 */
package com.dalbemex.zbt.util.eventbean

data class EventToSteamToken(var status: Boolean, var token: String)
