/*
 * Sets up a RecyclerView through extension helpers: divider decorations, vertical or horizontal
 * linear layout managers, an adapter, and item and item-child click callbacks. The click helpers
 * cast whatever adapter is current to BaseQuickAdapter. So bindData, or some other adapter
 * assignment, must run before them.
 */
package com.dalbemex.component.common.util

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The default divider is a 1x1 rectangle in #CCCCCC that DividerItemDecoration stretches across
 * the row, giving a one-pixel line. Each call adds another decoration.
 */
fun RecyclerView.divider(color: Int = Color.parseColor("#CCCCCC"), orientation: Int = DividerItemDecoration.VERTICAL) {
    val divider = DividerItemDecoration(context, orientation)
    val shape = GradientDrawable()
    shape.setColor(color)
    shape.shape = GradientDrawable.RECTANGLE
    shape.setSize(1, 1)
    divider.setDrawable(shape)
    this.addItemDecoration(divider)
}

fun RecyclerView.customizeDivider(custom: RecyclerView.ItemDecoration) {
    this.addItemDecoration(custom)
}

/**
 * A supplied manager is used as is, and otherwise a default vertical LinearLayoutManager is
 * created.
 */
fun RecyclerView.vertical(manager: LinearLayoutManager? = null) {
    this.layoutManager = manager ?: LinearLayoutManager(context)
}

fun RecyclerView.horizontal(manager: LinearLayoutManager? = null) {
    this.layoutManager = manager ?: LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
}

fun RecyclerView.bindData(mAdapter: BaseQuickAdapter<*, BaseViewHolder>) {
    adapter = mAdapter
}

/**
 * Requires the adapter to already be a BaseQuickAdapter. The adapter argument is dropped, and only
 * the clicked view and its position reach the callback.
 */
fun RecyclerView.itemClick(listener: (View, Int) -> Unit) {
    (this.adapter as BaseQuickAdapter<*, *>).setOnItemClickListener { _, view, position ->
        listener(view, position)
    }
}

/**
 * Works like itemClick, but for clicks on child views inside an item.
 */
fun RecyclerView.itemChildClick(listener: (View, Int) -> Unit) {
    (this.adapter as BaseQuickAdapter<*, *>).setOnItemChildClickListener { _, view, position ->
        listener(view, position)
    }
}
