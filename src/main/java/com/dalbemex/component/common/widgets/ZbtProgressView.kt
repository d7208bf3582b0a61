/*
 * Draws a square progress ring and, once the ring fills a whole circle, plays a completion
 * sequence. setPercentage takes a sweep in degrees and starts a chain of animators. The arc grows
 * from 135°. If the sweep ends at exactly 360, a needle from the center shrinks, then a filled
 * disk bounces out, then a tick is traced. Each animator's update listener writes one shared field
 * and invalidates, and onDraw reads those fields. onSizeChanged must run before the chain, because
 * the bounds, shader, tick path and line length all come from the measured width.
 */
package com.dalbemex.component.common.widgets

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator

import com.dalbemex.component.common.R
import com.dalbemex.component.common.util.dp2px

/**
 *  circleWidth      内圆弧线宽度
 *  circleColor      内圆弧线颜色
 *  circleBarWidth   外圆弧线宽度
 *  circleBarColor   外圆弧线颜色
 *  isGradient       是否需要渐变色
 *  startColor       渐变开始色
 *  endColor         渐变结束色
 *  showCenterImg    是否在中间显示图片
 *  centerImgWidth   中间图片线宽度
 *  centerImgRadius  中间图片半径
 *  centerImgColor   中间图片线颜色
 * */
class ZbtProgressView : View {

    /**
     * The other two constructors delegate here with null attrs and style 0, so initView runs
     * exactly once whatever constructor is used.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var percentage = 0

    /**
     * The value is a sweep in degrees, not a percent. Each call animates from 0 rather than from
     * the current sweep, and only a value of exactly 360 continues into the completion steps.
     */
    fun setPercentage(value: Int) {
        percentage = value
        startAnimation(percentage)
    }

    private var mCircleWidth = 0
    private var mBarWidth = 0
    private var mCircleColor = 0
    private var mCircleBarColor = 0
    /**
     * Current sweep in degrees, written by the circle animator. It sets both the arc length and
     * the needle's rotation.
     */
    private var mCirclePercentage = 0
    private var isGradient = false
    private var mStartColor = 0
    private var mEndColor = 0
    private var showCenterImg = true
    private var mCenterImgWidth = 0
    private var mCenterImgColor = 0
    private var mCenterRadius = 0

    private val circleBgPaint: Paint by lazy { Paint() } // 内圆paint
    private val circleFgPaint: Paint by lazy { Paint() } // 外圆paint
    private val centerImgPaint: Paint by lazy { Paint() } // 中间线paint
    private val completePaint: Paint by lazy { Paint() } // 中心点圆
    private val tickPaint: Paint by lazy { Paint() } // 对勾paint

    /**
     * Gap between the inner edge of the bar and the outer end of the needle line.
     */
    private var marginCircle = 0

    private var mWidth = 0
    /**
     * A square inset by half the bar width, so a stroke of mBarWidth stays inside the view. For
     * example, width 300 and bar 30 give (15, 15, 285, 285).
     */
    private var mBarBounds: RectF = RectF()
    private var shader: SweepGradient? = null
    private var arcColors: IntArray? = null

    /**
     * Pixels removed from the needle's outer end, running from 0 up to mLineLength.
     */
    private var mLinePercentage = 0
    /**
     * Radius of the completion disk, running from 0 to mBarWidth / 2.
     */
    private var mCompletePercentage = 0f
    /**
     * Fraction, from 0 to 1, of the tick path's length that is drawn.
     */
    private var mTickPercentage = 0f
    private var mLineLength = 0
    private var circleAnimator: ValueAnimator? = null
    private var mLineAnimator: ValueAnimator? = null
    private var mCompleteAnimator: ValueAnimator? = null
    private var mTickAnimator: ValueAnimator? = null
    /**
     * Gates the disk and the tick in onDraw. It becomes true only when the line animation ends,
     * and reset clears it.
     */
    private var showComplete = false

    /**
     * Full tick shape built in onSizeChanged. mTickPathDst receives the partial segment drawn each
     * frame.
     */
    private val mTickPath: Path by lazy { Path() }
    private val mTickPathDst: Path by lazy { Path() }
    private val mPathMeasure: PathMeasure by lazy { PathMeasure() }

    private fun initView(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ZbtProgressView)

        // Each dimension default is converted from dp to px, and the float pixel value is
        // truncated by toInt.
        mCircleWidth = typedArray.getDimension(
            R.styleable.ZbtProgressView_circleWidth,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20F,
                resources.displayMetrics
            )
        ).toInt()
        mCircleColor =
            typedArray.getColor(
                R.styleable.ZbtProgressView_circleColor,
                Color.parseColor("#FFD4DCF5")
            )
        mCircleBarColor =
            typedArray.getColor(
                R.styleable.ZbtProgressView_circleBarColor,
                Color.parseColor("#FF212847")
            )
        mBarWidth = typedArray.getDimension(
            R.styleable.ZbtProgressView_circleBarWidth,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                30F,
                resources.displayMetrics
            )
        ).toInt()
        isGradient = typedArray.getBoolean(R.styleable.ZbtProgressView_isGradient, false)
        mStartColor =
            typedArray.getColor(
                R.styleable.ZbtProgressView_startColor,
                Color.parseColor("#FFFFD550")
            )
        mEndColor =
            typedArray.getColor(
                R.styleable.ZbtProgressView_endColor,
                Color.parseColor("#FFF3920A")
            )
        showCenterImg = typedArray.getBoolean(R.styleable.ZbtProgressView_showCenterImg, true)
        mCenterImgColor =
            typedArray.getColor(
                R.styleable.ZbtProgressView_centerImgColor,
                Color.parseColor("#FFF3920A")
            )
        mCenterImgWidth = typedArray.getDimension(
            R.styleable.ZbtProgressView_centerImgWidth,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10F,
                resources.displayMetrics
            )
        ).toInt()
        mCenterRadius = typedArray.getDimension(
            R.styleable.ZbtProgressView_centerImgRadius,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10F,
                resources.displayMetrics
            )
        ).toInt()
        marginCircle = typedArray.getDimension(
            R.styleable.ZbtProgressView_centerImgMargin,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                30F,
                resources.displayMetrics
            )
        ).toInt()

        typedArray.recycle()

        // Every paint is set up once here. Later, only completePaint and centerImgPaint get new
        // colors, through setGradientColor and setCenterImgColor.
        circleBgPaint.apply {
            isAntiAlias = true
            strokeWidth = mCircleWidth.toFloat()
            style = Paint.Style.STROKE
            color = mCircleColor
        }

        circleFgPaint.apply {
            isAntiAlias = true
            strokeWidth = mBarWidth.toFloat()
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            color = mCircleBarColor
        }

        centerImgPaint.apply {
            isAntiAlias = true
            strokeWidth = mCenterImgWidth.toFloat()
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            color = mCenterImgColor
        }

        completePaint.apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = mCircleBarColor
        }

        tickPaint.apply {
            isAntiAlias = true
            color = Color.WHITE
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            // The tick stroke is a fixed 2.5dp and ignores every attribute.
            strokeWidth = dp2px(2.5f).toFloat()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only w is used. onMeasure makes the view square, so the height is assumed equal.
        mWidth = w
        mBarBounds = RectF(
            mBarWidth / 2f,
            mBarWidth / 2f,
            (mWidth - mBarWidth / 2).toFloat(),
            (mWidth - mBarWidth / 2).toFloat()
        )

        // SweepGradient starts at the 3 o'clock direction. The colors end, start, end spread
        // evenly put the start color at 180° and match the two ends at 0°/360°, so there is no
        // seam.
        arcColors = intArrayOf(mEndColor, mStartColor, mEndColor)
        shader = SweepGradient(
            mWidth / 2.toFloat(),
            mWidth / 2.toFloat(),
            arcColors!!,
            null
        )

        // Tick points are offsets from the center scaled by bar width. With width 300 and bar 30,
        // the tick runs (142.5, 150) to (147, 155) to (157.5, 146.25).
        val x2 = mWidth / 2 + mBarWidth / 4f
        val y2 = mWidth / 2 - mBarWidth / 8f

        mTickPath.reset()
        mTickPath.moveTo(mWidth / 2f - mBarWidth / 4f, mWidth / 2f)
        mTickPath.lineTo(mWidth / 2f - mBarWidth / 10f, mWidth / 2f + mBarWidth / 6f)
        mTickPath.lineTo(x2, y2)

        // Length the needle loses during the line step. With width 300, bar 30, margin 30 and
        // radius 10, this is 150-30-30-10 = 80, so the line's far end moves from 90 to 10, the
        // circle's edge.
        mLineLength = mWidth / 2 - mBarWidth - marginCircle - mCenterRadius

    }


    /**
     * The spec modes are ignored. The smaller of the two sizes becomes both the width and the
     * height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //获取宽高
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        //两者取小，作为测量宽高并设置
        val size = width.coerceAtMost(height)

        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Full background ring, drawn in the same bounds as the progress arc but with its own
        // stroke width.
        canvas?.drawArc(mBarBounds, 0f, 360f, false, circleBgPaint)

        // 中心光点
        if (showCenterImg) {
            // Drawn in a rotated frame centered on the view. Rotating the +y axis by 45° clockwise
            // points it at 135°, where the arc starts. Adding the sweep keeps the needle on the
            // arc's leading end.
            canvas?.save()
            canvas?.translate(mWidth / 2f, mWidth / 2f)
            canvas?.rotate((mCirclePercentage + 45).toFloat())
            canvas?.drawCircle(0f, 0f, mCenterRadius.toFloat(), centerImgPaint)
            // The needle runs outward along +y from the circle's rim. Its far end pulls inward as
            // mLinePercentage grows.
            canvas?.drawLine(
                0f,
                mCenterRadius.toFloat(),
                0F,
                (mWidth / 2 - mBarWidth - marginCircle - mLinePercentage).toFloat(),
                centerImgPaint
            )
            canvas?.restore()
        }

        // 圆弧进度
        if (isGradient) {
            // The shader stays on the paint once assigned. A later setGradientColor takes effect
            // at the next draw through the rebuilt shader field.
            circleFgPaint.shader = shader
        }
        // Clockwise from 135° (lower left). A round cap on the bar softens both ends.
        canvas?.drawArc(mBarBounds, 135f, mCirclePercentage.toFloat(), false, circleFgPaint)

        // 完成
        if (showComplete) {
            canvas?.drawCircle(
                mWidth / 2.toFloat(), mWidth / 2.toFloat(),
                mCompletePercentage,
                completePaint
            )
            // Copies the leading fraction of the tick into mTickPathDst. Until tickAnimator sets
            // the path, the measured length is 0 and nothing shows.
            mPathMeasure.getSegment(0f, mTickPercentage * mPathMeasure.length, mTickPathDst, true)
            canvas?.drawPath(mTickPathDst, tickPaint)
        }
    }

    /**
     * Clears only the completion state. The arc sweep stays and no animator is cancelled, so a
     * chain still running will set these fields again.
     */
    fun reset() {
        mLinePercentage = 0
        mTickPercentage = 0f
        showComplete = false

        mTickPathDst.reset()
        invalidate()
    }

    /**
     * Also recolors the completion disk. When called before layout, mWidth is 0, but onSizeChanged
     * rebuilds the shader from the stored colors anyway.
     */
    fun setGradientColor(start: Int, end: Int) {
        completePaint.color = start
        mStartColor = start
        mEndColor = end
        arcColors = intArrayOf(mEndColor, mStartColor, mEndColor)

        shader = SweepGradient(
            mWidth / 2.toFloat(),
            mWidth / 2.toFloat(),
            arcColors!!,
            null
        )

        invalidate()
    }

    /**
     * Recolors the needle's circle and line at once, since both use centerImgPaint.
     */
    fun setCenterImgColor(color: Int) {
        centerImgPaint.color = color
        invalidate()
    }

    /**
     * Stops any running step so its listeners no longer update or redraw this view. A cancelled
     * step still ends and starts the next one, so the tick, the last step, is cancelled last.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        circleAnimator?.cancel()
        mLineAnimator?.cancel()
        mCompleteAnimator?.cancel()
        mTickAnimator?.cancel()
    }


    // circle
    private fun startAnimation(per: Int) {
        // Integer animation over two seconds, so the sweep advances in whole degrees.
        circleAnimator = ValueAnimator.ofInt(0, per).apply {
            duration = 2000
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation ->
                mCirclePercentage = animation.animatedValue as Int
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    // per is the value captured for this call. Any sweep short of a full circle
                    // stops the chain here.
                    if (per == 360) {
                        lineAnimator()
                    }
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }

            })
        }

        circleAnimator?.start()
    }

    //line
    private fun lineAnimator() {
        // Animates the needle's shortening over one second, from 0 to the length computed in
        // onSizeChanged.
        mLineAnimator = ValueAnimator.ofInt(0, mLineLength).apply {
            duration = 1000
            addUpdateListener {
                mLinePercentage = it.animatedValue as Int
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    // Set before the disk starts, so the first frame draws a radius-0 disk, not a
                    // stale radius.
                    showComplete = true
                    completeAnimator()
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }

            })
        }

        mLineAnimator?.start()
    }

    // complete
    private fun completeAnimator() {
        // The disk grows to half the bar width with a bounce.
        mCompleteAnimator = ValueAnimator.ofFloat(0f, mBarWidth / 2f).apply {
            duration = 1000
            interpolator = BounceInterpolator()
            addUpdateListener {
                mCompletePercentage = it.animatedValue as Float
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    tickAnimator()
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }

            })
        }

        mCompleteAnimator?.start()
    }

    // tick
    private fun tickAnimator() {
        // setPath points the measure at the full tick, with forceClosed false, so the length is
        // just the two strokes. The destination is emptied so the trace starts fresh.
        mPathMeasure.nextContour()
        mPathMeasure.setPath(mTickPath, false)
        mTickPathDst.reset()

        // No end listener is attached. The chain stops here with the tick fully drawn.
        mTickAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 1000
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                mTickPercentage = it.animatedValue as Float
                invalidate()
            }
        }
        mTickAnimator?.start()
    }
}
