/*
 * Group titles come from mDatas, which has to stay index-aligned with the RecyclerView's layout
 * positions. hasTitle finds where groups start, getItemOffsets reserves mTitleHeight above those
 * items, onDraw paints titles into that space beneath the items, and onDrawOver paints the pinned
 * title on top of everything. After the data changes, setDatas must receive the new list (or the
 * same mutable list must be updated) before the next layout, or titles land on the wrong rows.
 */
package com.dalbemex.zbt.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalbemex.zbt.ui.areacode.ISuspensionInterface

/**
 * Draws a title above the first item of each group (items sharing a suspensionTag) and keeps the
 * title of the group at the top of the list pinned while it scrolls.
 */
class SuspensionDecoration(context: Context, private var mDatas: List<ISuspensionInterface>) :
    RecyclerView.ItemDecoration() {

    private val mTitleHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, context.resources.displayMetrics).toInt()
    private val mPaddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics)

    private val mBgPaint = Paint().apply { color = Color.parseColor("#FFF4F5F7") }
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FF8A8C99")
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.resources.displayMetrics)
    }
    private val mBounds = Rect()

    /**
     * Returns this so it can be chained.
     */
    fun setDatas(datas: List<ISuspensionInterface>): SuspensionDecoration {
        mDatas = datas
        return this
    }

    /**
     * A title goes above position when it starts a group.
     */
    private fun hasTitle(position: Int): Boolean {
        // Out-of-range positions, such as -1 for a view being removed, and items with
        // isShowSuspension false never get a title.
        if (position < 0 || position >= mDatas.size || !mDatas[position].isShowSuspension) return false
        // Example: tags A, A, B give titles at positions 0 and 2 only.
        return position == 0 || mDatas[position].suspensionTag != mDatas[position - 1].suspensionTag
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Layout position matches what is on screen during animations, unlike the adapter
        // position.
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        if (hasTitle(position)) outRect.set(0, mTitleHeight, 0, 0) else outRect.set(0, 0, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = (child.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
            if (hasTitle(position)) {
                // child.top - mTitleHeight is exactly the gap that getItemOffsets left above this
                // child.
                drawTitle(c, parent, child.top - mTitleHeight, mDatas[position].suspensionTag)
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Other layout managers draw no pinned title.
        val position = (parent.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: return
        if (position < 0 || position >= mDatas.size || !mDatas[position].isShowSuspension) return
        // The next group's title pushes the pinned one up as it arrives.
        var top = 0
        val child = parent.findViewHolderForLayoutPosition(position)?.itemView
        // Example: with mTitleHeight 84 px, a first item whose bottom is at 50 and whose next item
        // starts a group gives top = -34, so the pinned title slides up by 34 px.
        if (child != null && hasTitle(position + 1) && child.bottom < mTitleHeight) {
            top = child.bottom - mTitleHeight
        }
        // Otherwise it sits at y 0, over the list's top edge regardless of its top padding.
        drawTitle(c, parent, top, mDatas[position].suspensionTag)
    }

    private fun drawTitle(c: Canvas, parent: RecyclerView, top: Int, tag: String) {
        c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(), (top + mTitleHeight).toFloat(), mBgPaint)
        mTextPaint.getTextBounds(tag, 0, tag.length, mBounds)
        // Centres the text vertically: with a title height of 84 and text bounds 30 high, the
        // baseline is top + 57.
        c.drawText(tag, parent.paddingLeft + mPaddingLeft, top + (mTitleHeight + mBounds.height()) / 2f, mTextPaint)
    }
}
