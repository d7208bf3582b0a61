/*
 * Holds a single non-null url string and nothing else.
 */
package com.dalbemex.zbt.bean

data class SteamLoginBean(
  val url: String
)
