/*
 * A span that swaps the paint's typeface for a given Typeface on both the draw and measure paths.
 * When the previous typeface had bold or italic styling that the new one lacks, it fakes that
 * style on the paint.
 */
package com.dalbemex.component.common.util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(private val newType: Typeface) : TypefaceSpan("") {

    override fun updateDrawState(textPaint: TextPaint) {
        apply(textPaint, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        apply(paint, newType)
    }

    private fun apply(paint: Paint, tf: Typeface) {
        // A paint with no typeface counts as normal style.
        val oldStyle: Int = paint.typeface?.style ?: 0
        // Font.Style
        val fake: Int = oldStyle and tf.style.inv()
        // fake keeps only the style bits the old typeface had and the new one lacks; for example,
        // old BOLD_ITALIC (3) and new ITALIC (2) give 3 and not 2, which is 1, so only fake bold
        // applies.
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (fake and Typeface.ITALIC != 0) {
            // A negative skew slants glyphs rightward to imitate italics.
            paint.textSkewX = -0.25f
        }
        paint.typeface = tf
    }
}
