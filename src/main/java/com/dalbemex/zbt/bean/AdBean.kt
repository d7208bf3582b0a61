/*
 * Holds an ad's description, redirect type code, target uri and image.
 */
package com.dalbemex.zbt.bean

data class AdBean(val desc: String, val redirectType: Int, val uri: String, val image: String)
