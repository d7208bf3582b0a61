/*
 * Draws a token string centred horizontally in the view, with a horizontal progress bar along the
 * bottom edge. Colours and sizes are read once from XML attributes in the constructor and set on
 * three paints. onSizeChanged records the view size that every draw uses. Callers change the text
 * through tokenStr and the bar length through setProgress, and each of these schedules a redraw.
 */
package com.dalbemex.zbt.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.dalbemex.zbt.R

import io.reactivex.disposables.CompositeDisposable

class TokenView : View {

    /**
     * 进度条高
     */
    private var progressHeight = 0

    /**
     * token字体大小
     */
    private var tokenTextSize = 0
    /**
     * token 字体颜色
     */
    private var tokenTextColor: Int = 0

    /**
     * 进度条背景色
     */
    private var progressBg: Int = 0

    /**
     * 进度条颜色
     */
    private var progressFg: Int = 0

    /**
     * 进度即将结束时进度条颜色
     */
    private var progressFgLeast: Int = 0

    /**
     * Fraction of the track to fill. It is not clamped, so 1 fills exactly the background track
     * and larger values draw past it. Below 0.2 the bar uses progressFgLeast instead of
     * progressFg.
     */
    private var progress: Float = 0f

    /**
     * Last size from onSizeChanged. Both stay 0 until the first layout, so drawing before then
     * places everything near the origin.
     */
    var mViewW = 0
    var mViewH = 0

    val margin = 30f

    /**
     * Configured in initView. The background and line paints share the same stroke width, so the
     * fill sits exactly over the track.
     */
    val mBgPaint: Paint by lazy { Paint() }
    val mLinePaint: Paint by lazy { Paint() }
    val mTextPaint: Paint by lazy { Paint() }

    var mMaf = ""
    var mCompositeDisposable = CompositeDisposable()

    var mTokenText = ""

    /**
     * The setter calls invalidate, so it must run on the UI thread.
     */
    var tokenStr: String
        get() = mTokenText
        set(token) {
            mTokenText = token
            invalidate()
        }


    fun setMafAndTime(maf: String) {
    }

    /**
     * postInvalidate lets this be called from a background thread, unlike the tokenStr setter.
     */
    fun setProgress(progress: Float) {
        this.progress = progress
        postInvalidate()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Both shorter constructors delegate here, so initView runs once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        // Unset attributes fall back to 18sp text and a 10sp bar height, converted to pixels with
        // the current display metrics.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TokenView)
        tokenTextSize = typedArray.getDimension(
            R.styleable.TokenView_tokenTextSize,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                18f,
                resources.displayMetrics
            )
        ).toInt()

        tokenTextColor = typedArray.getColor(R.styleable.TokenView_tokenTextColor, Color.parseColor("#FFFFFFFF"))
        progressBg = typedArray.getColor(R.styleable.TokenView_progressBg, Color.parseColor("#FF212847"))
        progressFg = typedArray.getColor(R.styleable.TokenView_progressFg, Color.parseColor("#FF8484FF"))
        progressFgLeast = typedArray.getColor(R.styleable.TokenView_progressFgLeast, Color.parseColor("#FFE82720"))
        progressHeight = typedArray.getDimension(
            R.styleable.TokenView_progressHeight,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics)
        ).toInt()
        // Every attribute must be read before the typed array is recycled.
        typedArray.recycle()


        mBgPaint.run {
            isAntiAlias = true
            color = progressBg
            strokeCap = Paint.Cap.ROUND
            strokeWidth = progressHeight.toFloat()
        }
        mLinePaint.run {
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
            strokeWidth = progressHeight.toFloat()
        }
        mTextPaint.run {
            isAntiAlias = true
            color = tokenTextColor
            textSize = tokenTextSize.toFloat()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mViewW = w
        mViewH = h
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Text is drawn first, so the bar paints over it where they overlap.
        drawTokenText(canvas)
        drawLine(canvas)
    }

    //画下面的线
    private fun drawLine(canvas: Canvas) {
        // The track is inset by progressHeight at each end. Round caps extend half the stroke
        // width past each endpoint, and the inset keeps them inside the view. Example: with width
        // 300 and progressHeight 10, the track runs from x=10 to x=290 at y=h-10.
        canvas.drawLine(
            progressHeight.toFloat(), mViewH.toFloat() - progressHeight,
            mViewW - progressHeight.toFloat(), mViewH.toFloat() - progressHeight, mBgPaint
        )
        val twoSideWidth = progressHeight * 2f

        // 进度条长度，以视图中心为中点向两侧展开
        val arcLength = (mViewW - twoSideWidth) * (progress)

        // save and restore keep the translation from leaking into later drawing on this canvas.
        canvas.save()
        canvas.translate(mViewW / 2f, 0f)
        if (progress < 0.2) {
            mLinePaint.color = progressFgLeast
        } else {
            mLinePaint.color = progressFg
        }
        canvas.drawLine(
            -arcLength / 2, mViewH.toFloat() - progressHeight,
            arcLength / 2, mViewH.toFloat() - progressHeight, mLinePaint
        )
        canvas.restore()
    }

    private fun drawTokenText(canvas: Canvas) {
        var strlen = mTextPaint.measureText(mTokenText)
        // x centres the measured text width, and mViewW / 2 uses integer division. y is the text
        // baseline, so the glyphs sit just above the vertical centre.
        canvas.drawText(
            mTokenText,
            mViewW / 2 - strlen / 2,
            (mViewH / 2).toFloat(),
            mTextPaint
        )
    }

}
