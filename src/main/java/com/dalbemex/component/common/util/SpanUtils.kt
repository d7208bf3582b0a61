package com.dalbemex.component.common.util

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView

// A range runs from its first index to its last index, exclusive: 0..2 covers "ab" of "abc".

/**
 * Each range becomes a link in the given colour; a tap calls onClick with the range's index.
 */
fun TextView.clickSpan(
    text: String,
    ranges: Array<IntRange>,
    color: Int,
    underline: Boolean = false,
    onClick: (index: Int) -> Unit
) {
    val span = SpannableString(text)
    // onClick gets the range's position in ranges, not a character offset.
    ranges.forEachIndexed { index, range ->
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick(index)
            }

            // Replaces the theme's link colour and underline, since super is not called.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = underline
            }
        }, range.first, range.last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    this.text = span
    // Without LinkMovementMethod the ClickableSpans receive no taps.
    movementMethod = LinkMovementMethod.getInstance()
    // no grey block behind a tapped link
    highlightColor = Color.TRANSPARENT
}

/**
 * With a single range, a tap always passes index 0.
 */
fun TextView.clickSpan(text: String, range: IntRange, color: Int, onClick: (index: Int) -> Unit) =
    clickSpan(text, arrayOf(range), color, onClick = onClick)

fun TextView.colorSpan(text: String, ranges: Array<IntRange>, color: Int) {
    this.text = text.toSpan(ranges, color, null)
}

/**
 * size is relative to the text size: 1.2f draws the ranges 20% larger.
 */
fun TextView.colorAndSizeSpan(text: String, ranges: Array<IntRange>, color: Int, size: Float) {
    this.text = text.toSpan(ranges, color, size)
}

/**
 * The same as colorAndSizeSpan, but with no colour span.
 */
fun sizeSpan(view: TextView, text: String, ranges: Array<IntRange>, size: Float) {
    view.text = text.toSpan(ranges, null, size)
}

fun String.toColorSizeSpan(range: IntRange, color: Int, size: Float): CharSequence = toSpan(arrayOf(range), color, size)

/**
 * A null colour or size adds no span of that kind; a range outside the text makes setSpan throw.
 */
private fun String.toSpan(ranges: Array<IntRange>, color: Int?, size: Float?): SpannableString {
    val span = SpannableString(this)
    for (range in ranges) {
        color?.let { span.setSpan(ForegroundColorSpan(it), range.first, range.last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        size?.let { span.setSpan(RelativeSizeSpan(it), range.first, range.last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
    return span
}
