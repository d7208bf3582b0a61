/*
 * Checks the TextView span helpers and the time formatters. clickSpan must make tappable ranges
 * that report their index, and colorAndSizeSpan must cover exactly the given ranges. date and
 * getCountTime must read seconds and follow the language.
 */
package com.dalbemex.component.common.util

import android.graphics.Color
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class TextAndTimeTest {
    private val view = TextView(RuntimeEnvironment.getApplication())

    @Test
    fun clickSpanTellsWhichLinkWasTapped() {
        val text = "Agree to 《Terms》 and 《Privacy》"
        var tapped = -1
        // Each range ends one past the closing mark, and the asserted span still ends exactly
        // there, so a range's last value acts as the exclusive end: the second range covers
        // exactly 《Privacy》.
        view.clickSpan(
            text, arrayOf(text.indexOf("《")..text.indexOf("》") + 1, text.lastIndexOf("《")..text.lastIndexOf("》") + 1),
            Color.BLUE
        ) { tapped = it }

        val spanned = view.text as Spanned
        // getSpans promises no order, so the spans are sorted by start before the second one is
        // picked.
        val links = spanned.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { spanned.getSpanStart(it) }
        assertEquals("《Privacy》", text.substring(spanned.getSpanStart(links[1]), spanned.getSpanEnd(links[1])))
        links[1].onClick(view)
        // The callback receives the range's index in the array, here 1.
        assertEquals(1, tapped)
        assertTrue(view.movementMethod is LinkMovementMethod)
    }

    @Test
    fun colourAndSizeCoverExactlyTheRanges() {
        val text = "Selling 12 items"
        // On "Selling 12 items" the prefix "Selling " is 8 characters long, so indices 8 and 9 are
        // "12" and 10 is the exclusive end.
        view.colorAndSizeSpan(text, arrayOf(IntRange(8, 10)), Color.RED, 1.2f)

        val spanned = view.text as Spanned
        val colour = spanned.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        val size = spanned.getSpans(0, text.length, RelativeSizeSpan::class.java).single()
        assertEquals("12", text.substring(spanned.getSpanStart(colour), spanned.getSpanEnd(colour)))
        assertEquals(Color.RED, colour.foregroundColor)
        assertEquals(1.2f, size.sizeChange)
        assertEquals(8, spanned.getSpanStart(size))
    }

    @Test
    fun timesAreSecondsAndCountdownsFollowTheLanguage() {
        val zone = TimeZone.getDefault()
        // The date assertions depend on the default zone, so UTC is set here and the old zone is
        // restored in finally for the tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            // 1234567890 is read as seconds since the epoch, not milliseconds.
            assertEquals("2009-02-13 23:31:30", 1234567890L.date(locale = Locale.US))
            assertEquals("2009-02-13", date(1234567890L, "yyyy-MM-dd"))
        } finally {
            TimeZone.setDefault(zone)
        }
        // 90061 seconds is 86400 + 3600 + 60 + 1, one of each unit. Chinese output gets unit
        // words, while US output uses colons.
        assertEquals("1天1时1分1秒", getCountTime(90061))
        assertEquals("1:1:1:1", getCountTime(90061, "US"))
        // 65 seconds is 1 minute and 5 seconds; with no days or hours, only two fields show.
        assertEquals("1:5", getCountTime(65, "US"))
    }
}
