/*
 * Holds a user's profile, Steam and wallet fields. Every property is nullable, so any value the
 * source leaves out stays null rather than failing construction.
 */
package com.dalbemex.zbt.bean

data class PersonInfoBean(val avatar: String?, val email: String?, val mobile: String?,
                           val nickname: String?, val steamId: String?,
                           val steamTradeUrl: String?, val userId: String?,
                           val countryCode: String?, val uncollectedZbt: Double?,
                           val walletAmount: Double?, val hasUnPublicGame: Int?,
                           val hasPassword: Int?, val countryCodeFlag: Int?)
