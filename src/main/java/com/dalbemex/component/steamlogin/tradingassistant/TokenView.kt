/*
 * Draws a token string centred in the view, with a countdown bar along the bottom edge that
 * shrinks toward the middle as a 0..1 progress value falls. setMafAndTime sets the starting
 * fraction from a count of seconds out of 30. It then runs an ObjectAnimator that calls
 * setProgress down to 0 over that many seconds, and each call asks for a redraw. onSizeChanged
 * caches the size that onDraw reads, and initView sets up the paints once from styled attributes,
 * with defaults where an attribute is missing.
 */
package com.dalbemex.component.steamlogin.tradingassistant

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.dalbemex.component.steamlogin.R

import io.reactivex.disposables.CompositeDisposable

class TokenView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    var mViewW: Int = 0
    var mViewH: Int = 0
    val margin = 30F
    private var tokenTextSize = 0
    private var tokenTextColor = 0
    private var progressBg = 0
    private var progressFg = 0
    private var progressFgLeast = 0
    private var progressHeight = 0
    val mBgPaint: Paint by lazy { Paint() }
    val mLinePaint: Paint by lazy { Paint() }
    val mTextPaint: Paint by lazy { Paint() }
    /**
     * Filled fraction of the track, which setMafAndTime sets and the animator lowers to 0.
     */
    private var progress = 0F
    /**
     * Kept so that a later setMafAndTime can cancel the running countdown before starting a new
     * one.
     */
    private var progressAnimator: ObjectAnimator? = null
    var mCompositeDisposable = CompositeDisposable()

    // Also the target of the "progress" ObjectAnimator started in setMafAndTime
    fun setProgress(progress: Float) {
        this.progress = progress
        // postInvalidate can be called from any thread, so the setter can request a redraw
        // wherever it runs.
        postInvalidate()
    }


    init {
        initView(context, attrs)
    }

    /**
     * Runs from init, before any draw, because every paint depends on the values read here.
     */
    private fun initView(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.TokenView
        )
        // Falls back to 18sp converted to pixels, then truncates to whole pixels.
        tokenTextSize = typedArray.getDimension(
            R.styleable.TokenView_tokenTextSize,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                18F,
                resources.displayMetrics
            )
        ).toInt()
        tokenTextColor = typedArray.getColor(
            R.styleable.TokenView_tokenTextColor,
            Color.parseColor("#FFFFFFFF")
        )
        progressBg = typedArray.getColor(
            R.styleable.TokenView_progressBackground,
            Color.parseColor("#FF212847")
        )
        progressFg = typedArray.getColor(
            R.styleable.TokenView_progressForeground,
            Color.parseColor("#FF8484FF")
        )
        progressFgLeast = typedArray.getColor(
            R.styleable.TokenView_progressForegroundLeast,
            Color.parseColor("#FFE82720")
        )
        // Used as the stroke width and also as the inset of the track from both ends and from the
        // bottom edge.
        progressHeight = typedArray.getDimension(
            R.styleable.TokenView_progressHeight,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                10F,
                resources.displayMetrics
            )
        ).toInt()
        // Every attribute is read before this point, because the array must not be used after
        // recycle.
        typedArray.recycle()
        mBgPaint.apply {
            isAntiAlias = true
            color = progressBg
            // Round caps extend each end by half the stroke width, and the inset keeps those ends
            // inside the view.
            strokeCap = Paint.Cap.ROUND
            strokeWidth = progressHeight.toFloat()
        }
        mLinePaint.apply {
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
            strokeWidth = progressHeight.toFloat()
        }
        mTextPaint.apply {
            isAntiAlias = true
            color = tokenTextColor
            textSize = tokenTextSize.toFloat()
        }
    }

    var mTokenText: String = ""
    fun getTokenStr(): String {
        return mTokenText
    }

    fun setTokenStr(token: String) {
        mTokenText = token
        invalidate()
    }

    /**
     * Only the cached size is used for layout in drawing, so nothing is positioned before the
     * first size change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mViewW = w
        mViewH = h
    }

    fun setMafAndTime(time: Int) {
        postInvalidate()
        // Time is in seconds on a scale of 30; for example, time 15 gives 0.5.
        progress = time / 30.toFloat()

        clearAnimation()
        // Cancelling first stops an older animator from writing progress alongside the new one.
        progressAnimator?.cancel()
        // The animator reaches setProgress through the property name "progress", so renaming that
        // setter stops the bar from moving.
        val objectAnimator = ObjectAnimator.ofFloat(this,"progress",progress,0F)
        // Seconds become milliseconds, so the bar reaches zero as the time runs out; for example,
        // 15 gives 15000 ms.
        objectAnimator.duration = (time * 1000).toLong()
        objectAnimator.start()
        progressAnimator = objectAnimator
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawTokenText(canvas)
        drawLine(canvas)
    }

    private fun drawLine(canvas: Canvas) {
        canvas.drawLine(
            progressHeight.toFloat(),
            (mViewH - progressHeight).toFloat(),
            (mViewW - progressHeight).toFloat(),
            (mViewH - progressHeight).toFloat(),
            mBgPaint
        )

        // For example, width 300, progressHeight 10 and progress 0.5 give (300 - 20) * 0.5 = 140
        // px.
        val currentProgress = (mViewW - progressHeight * 2) * progress
        canvas.save()
        // Moving the origin to the horizontal centre lets the bar run from -len/2 to len/2, so it
        // shrinks symmetrically toward the middle.
        canvas.translate(mViewW / 2F, 0F)
        // On the 30-second scale, below 0.2 means fewer than 6 seconds remain.
        if (progress < 0.2) {
            mLinePaint.color = progressFgLeast
        } else {
            mLinePaint.color = progressFg
        }
        canvas.drawLine(
            -currentProgress / 2,
            (mViewH - progressHeight).toFloat(),
            currentProgress / 2,
            (mViewH - progressHeight).toFloat(),
            mLinePaint
        )
        // Undoes the translation so that later drawing uses the view's own coordinates.
        canvas.restore()
    }


    private fun drawTokenText(canvas: Canvas) {
        // Despite its name, this holds the measured text width, and subtracting half of it centres
        // the text horizontally.
        val textSize = mTextPaint.measureText(mTokenText)
        // The y value is the baseline, so the glyphs sit mostly above the vertical centre.
        canvas.drawText(mTokenText, mViewW / 2 - textSize / 2, (mViewH / 2).toFloat(), mTextPaint)
    }
}
