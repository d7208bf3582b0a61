/*
 * Holds an access token secret and an oauth_token, both non-null strings.
 */
package com.dalbemex.zbt.bean

data class TwitterBodyBean(
    val accessTokenSecret: String,
    val oauth_token: String
)
