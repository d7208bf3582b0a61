package com.dalbemex.zbt.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.icu.text.Transliterator
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalbemex.zbt.ui.areacode.BaseIndexPinyinBean

/**
 * A-Z side bar of a list. It gives each item of the source data its pinyin and index letter, sorts
 * the data by them, and touching a letter scrolls the list to the first item under it.
 */
class IndexBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /**
     * 27 entries by default: A to Z, then "#".
     */
    private var mIndexDatas: List<String> = ('A'..'Z').map { it.toString() } + "#"
    private var isNeedRealIndex = false
    private var mPressedShowTextView: TextView? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var mSourceDatas: List<BaseIndexPinyinBean> = emptyList()

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF8A8C99")
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }

    /**
     * 按下时显示当前字母的TextView
     */
    fun setPressedShowTextView(textView: TextView): IndexBar {
        mPressedShowTextView = textView
        return this
    }

    /**
     * true: only the letters the data has; false: the whole A-Z and #.
     */
    fun setNeedRealIndex(needRealIndex: Boolean): IndexBar {
        isNeedRealIndex = needRealIndex
        return this
    }

    fun setLayoutManager(manager: LinearLayoutManager): IndexBar {
        mLayoutManager = manager
        return this
    }

    /**
     * Sorts sourceDatas in place, so a list or decoration holding the same list sees the order.
     */
    fun <T : BaseIndexPinyinBean> setSourceDatas(sourceDatas: MutableList<T>): IndexBar {
        // Building the Han-Latin rules takes long, so it is done only for text that needs it.
        val transliterator by lazy { Transliterator.getInstance("Han-Latin; Latin-ASCII") }
        for (bean in sourceDatas) {
            val target = bean.getTarget()
            // The transliterator is built only for a bean that needs pinyin and has a non-ASCII
            // char. For example, "abc" just becomes "ABC".
            val pinyin = (if (bean.isNeedToPinyin && target.any { it.code > 127 }) transliterator.transliterate(target) else target).uppercase()
            bean.setBaseIndexPinyin(pinyin)
            // Anything not starting with a letter goes under "#".
            bean.setBaseIndexTag(pinyin.firstOrNull()?.takeIf { it in 'A'..'Z' }?.toString() ?: "#")
        }
        // false sorts before true, so the "#" group comes last. Within a tag, items sort by
        // pinyin.
        sourceDatas.sortWith(compareBy({ it.suspensionTag == "#" }, { it.suspensionTag }, { it.getBaseIndexPinyin() }))
        // The distinct tags come in sorted order, so "#" stays last. Empty data leaves no letters,
        // and the bar draws nothing.
        if (isNeedRealIndex) mIndexDatas = sourceDatas.map { it.suspensionTag }.distinct()
        mSourceDatas = sourceDatas
        return this
    }

    override fun onDraw(canvas: Canvas) {
        if (mIndexDatas.isEmpty()) return
        // One slot per letter. For example, 540px of content and 27 letters give 20px each.
        val gap = (height - paddingTop - paddingBottom) / mIndexDatas.size.toFloat()
        // This offset puts the text's vertical centre on the slot's centre.
        val baseline = -(mPaint.descent() + mPaint.ascent()) / 2
        mIndexDatas.forEachIndexed { i, index ->
            canvas.drawText(index, width / 2f, paddingTop + gap * i + gap / 2 + baseline, mPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mIndexDatas.isEmpty()) return true
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Maps y to a slot and clamps out-of-range touches to the ends. For example, y
                // 250, top padding 10, 540px and 27 letters give 240/540*27 = 12, "M".
                val i = ((event.y - paddingTop) / (height - paddingTop - paddingBottom) * mIndexDatas.size).toInt()
                    .coerceIn(0, mIndexDatas.size - 1)
                val index = mIndexDatas[i]
                mPressedShowTextView?.apply {
                    visibility = VISIBLE
                    text = index
                }
                val position = mSourceDatas.indexOfFirst { it.suspensionTag == index }
                // A letter with no items, possible in the full A-Z mode, does not scroll.
                if (position >= 0) mLayoutManager?.scrollToPositionWithOffset(position, 0)
            }
            else -> mPressedShowTextView?.visibility = GONE
        }
        // Always true, so MOVE and UP keep coming to this view.
        return true
    }
}
