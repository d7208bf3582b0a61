/*
 * Holds a single non-null url string for Steam login.
 */
package com.dalbemex.component.check.bean

data class SteamLoginBean(val url: String)
