package com.dalbemex.flycotablayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * Tab strip over a ViewPager: one tab per page, titled with the adapter's page title; tapping a
 * tab shows its page, and the current page's tab is bold and underlined.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var mViewPager: ViewPager? = null

    /**
     * Indicator colour. The underline sits 2dp tall at the bottom of the strip.
     */
    private val mIndicatorPaint = Paint().apply { color = Color.parseColor("#FF3D7EFF") }
    private val mIndicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)

    init {
        orientation = HORIZONTAL
    }

    /**
     * Builds the tabs from the pager's adapter, so the adapter must be set first.
     */
    fun setViewPager(vp: ViewPager) {
        mViewPager = vp
        // Each call rebuilds the tabs from scratch, so the strip always matches the adapter passed
        // last.
        removeAllViews()
        // Without an adapter the strip stays empty. The underline is then skipped, because
        // getChildAt finds no tab.
        val adapter = vp.adapter ?: return
        for (i in 0 until adapter.count) {
            addView(TextView(context).apply {
                text = adapter.getPageTitle(i)
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                // Each tap selects its own page by index, so tab order must follow the adapter
                // order.
                setOnClickListener { vp.currentItem = i }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        vp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateTabSelection(position)
            }
        })
        // onPageSelected fires only on a change, so the page already showing is marked here.
        updateTabSelection(vp.currentItem)
    }

    fun getTitleView(tab: Int): TextView = getChildAt(tab) as TextView

    private fun updateTabSelection(position: Int) {
        for (i in 0 until childCount) {
            getTitleView(i).apply {
                isSelected = i == position
                setTextColor(if (i == position) Color.parseColor("#FF23242A") else Color.parseColor("#FF8A8C99"))
                typeface = if (i == position) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
        }
        // Redraws so dispatchDraw moves the underline under the new tab.
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // No pager, or no tab at the current index, means no underline.
        val tab = mViewPager?.currentItem?.let { getChildAt(it) } ?: return
        canvas.drawRect(tab.left.toFloat(), height - mIndicatorHeight, tab.right.toFloat(), height.toFloat(), mIndicatorPaint)
    }
}
