/*
 * Formats epoch-second timestamps, picks a month-year pattern per language, renders countdown
 * durations either with Chinese unit characters or with colons, and tests whether a timestamp
 * string falls on today. Parsing goes through a SimpleDateFormat cached per thread, since
 * SimpleDateFormat is not safe to share across threads. The formatting functions instead create a
 * fresh formatter on every call.
 */
package com.dalbemex.component.common.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Holds one parser per thread; getDefaultFormat fills it lazily on first use.
 */
private val SDF_THREAD_LOCAL = ThreadLocal<SimpleDateFormat>()

fun Long.date(pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
    return date(pattern, Locale.getDefault())
}

fun Long.date(pattern: String = "yyyy-MM-dd HH:mm:ss", locale: Locale): String{
    // The receiver is in seconds, so it is multiplied by 1000 for Date; for example, 1 becomes
    // 1000 ms.
    return SimpleDateFormat(pattern, locale).format(Date(this * 1000))
}

/**
 * 获取该语言的默认时间格式
 */
fun localePattern(locale: Locale): String {
    val pattern = "MMMM yyyy"
    // Unlisted languages fall back to "MMMM yyyy"; only Japanese puts the year first.
    return when(locale.language) {
        "de" -> "MMMM yyyy"
        "es" -> "MMMM yyyy"
        "fr" -> "MMMM yyyy"
        "ja" -> "yyyy'年'MMMM"
        "en" -> "MMMM yyyy"
        else -> pattern
    }
}

/**
 * 倒计时
 */
fun getCountTime(time: Int, locale: String = LocaleUtils.CHINESE): String {
    // For example, time 90061 gives 1 day, 90061 % 86400 = 3661 so 1 hour, 90061 % 3600 = 61 so 1
    // minute, and 1 second; fields are not zero-padded.
    val days = time / (24 * 60 * 60)
    val hours = time % (24 * 60 * 60) / (60 * 60)
    val minutes = time % (60 * 60) / (60)
    val second = time % 60

    // Any locale string other than LocaleUtils.CHINESE yields the colon form, so 90061 becomes
    // "1:1:1:1".
    return if (locale == LocaleUtils.CHINESE) {
        // Leading zero fields are dropped, but minutes always appear: 59 gives "0分59秒".
        if (days != 0) {
            "${days}天" + hours + "时" + minutes + "分" + second + "秒"
        } else if (hours != 0) {
            "" + hours + "时" + minutes + "分" + second + "秒"
        } else {
            "" + minutes + "分" + second + "秒"
        }
    } else {
        if (days != 0) {
            "" + days + ":" + hours + ":" + minutes + ":" + second
        } else if (hours != 0) {
            "" + hours + ":" + minutes + ":" + second
        } else {
            "" + minutes + ":" + second
        }
    }
}

private fun getDefaultFormat(): SimpleDateFormat{
    // get() returns null on a thread's first call, so a formatter is created and stored; later
    // calls on that thread reuse it.
    return SDF_THREAD_LOCAL.get() ?: SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).also {
        SDF_THREAD_LOCAL.set(it)
    }
}

/**
 * 返回是否是今天的日期
 * 格式：yyyy-MM-dd HH:mm:ss
 */
@Throws(ParseException::class)
fun isToday(day: String): Boolean {
    val todayCalendar = Calendar.getInstance()
    todayCalendar.time = Date(System.currentTimeMillis())
    val otherCalendar = Calendar.getInstance()
    // The string must match "yyyy-MM-dd HH:mm:ss" or parse throws ParseException.
    otherCalendar.time = getDefaultFormat().parse(day)
    // Compares year and day of year in the default time zone, so two instants on the same calendar
    // day match regardless of their time.
    return otherCalendar[Calendar.YEAR] == todayCalendar[Calendar.YEAR] && otherCalendar[Calendar.DAY_OF_YEAR] - todayCalendar[Calendar.DAY_OF_YEAR] == 0
}
