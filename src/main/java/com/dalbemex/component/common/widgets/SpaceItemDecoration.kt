/*
 * Adds gaps between RecyclerView items and can paint them. setSpace converts dp to px, and
 * setSpaceColor creates the paint. getItemOffsets reserves the room that onDraw fills. Both
 * setters return this for chaining, and their values should be set before layout, when the offsets
 * are read.
 */
package com.dalbemex.component.common.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalbemex.component.common.util.dp2px

/**
 * A gap of `space` dp below every item and, in a grid, right of every item but the last column;
 * with a space colour the gaps are painted in it.
 */
class SpaceItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {

    private var space = 0
    private var paint: Paint? = null

    fun setSpace(space: Int): SpaceItemDecoration {
        this.space = context.dp2px(space)
        return this
    }

    fun setSpaceColor(color: Int): SpaceItemDecoration {
        paint = Paint().apply { this.color = color }
        return this
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Any layout other than a grid counts as one column, so its items only get bottom gaps.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        outRect.bottom = space
        // With 3 spans, positions 2, 5, 8… are last in their row and get no right gap. This counts
        // adapter positions, so it matches rows only when each item takes one span.
        if (parent.getChildAdapterPosition(view) % spanCount != spanCount - 1) outRect.right = space
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Without a colour the gaps stay transparent and nothing is drawn.
        val paint = paint ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Bottom strip, widened by space so it also covers the corner where the two gaps meet.
            c.drawRect(
                child.left.toFloat(), child.bottom.toFloat(),
                (child.right + space).toFloat(), (child.bottom + space).toFloat(), paint
            )
            c.drawRect(
                child.right.toFloat(), child.top.toFloat(),
                (child.right + space).toFloat(), child.bottom.toFloat(), paint
            )
        }
    }
}
