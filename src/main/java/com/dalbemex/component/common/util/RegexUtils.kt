package com.dalbemex.component.common.util

private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

// 8 to 16 characters with at least one letter and one digit
private val PASSWORD = Regex("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7E]{8,16}$")

// 2 to 16 letters (any script), digits or underscores
private val NICKNAME = Regex("^[\\p{L}\\d_]{2,16}$")

/**
 * Masks the middle of a phone number: 13812345678 -> 138****5678. Numbers of 7 digits or fewer
 * keep their first and last digit.
 */
fun String.phoneRegex(): String =
    if (length > 7) replaceRange(3, length - 4, "****")
    else if (length > 2) replaceRange(1, length - 1, "****")
    else this

/**
 * Masks the name part of an address: zhangsan@qq.com -> zh****@qq.com.
 */
fun String.emailRegex(): String {
    val at = indexOf('@')
    // No '@', or an '@' as the first character, leaves the text unmasked.
    if (at < 1) return this
    return take(if (at > 2) 2 else 1) + "****" + substring(at)
}

fun String.isEmail(): Boolean = EMAIL.matches(this)

fun String.isRegularNickname(): Boolean = NICKNAME.matches(this)

fun String.isValidPassword(): Boolean = PASSWORD.matches(this)

fun String.lengthLessThan(n: Int): Boolean = length < n

/**
 * Drops a trailing ".0": "50.0" -> "50", "50.5" stays.
 */
fun String.clearDot(): String = removeSuffix(".0")
