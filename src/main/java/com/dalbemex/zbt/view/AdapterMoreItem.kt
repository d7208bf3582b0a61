/*
 * RecyclerView adapter that shows at most count entries of mData. When the list has at least count
 * entries, the last visible slot becomes a "more" cell instead of a data item. The adapter fills
 * no content itself: regular cells are filled through the listener's onViewInit, and the "more"
 * cell's image through onViewMore. Taps on regular cells go to onItemClick, and taps on the "more"
 * cell go to onItemMoreClick. If no listener is set before binding, cells keep their layout
 * defaults and taps do nothing.
 */
package com.dalbemex.zbt.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalbemex.zbt.R
import com.chad.library.adapter.base.BaseViewHolder

class AdapterMoreItem<T>
/**
 * JvmOverloads lets Java callers omit count, which then defaults to 6.
 */
@JvmOverloads constructor(
        private val mContext: Context,
        private var mData: List<T>,
        private var count: Int = 6
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }


    override fun getItemCount(): Int {
        // Caps the list at count. For example, with count 6, a 10-item list shows 6 cells and a
        // 4-item list shows 4.
        return if (mData.size < count) mData.size else count
    }

    /**
     * With count 6 and 10 items, positions 0–4 are items and 5 is "more". With exactly 6 items,
     * the sixth item is replaced by "more" as well.
     */
    override fun getItemViewType(position: Int): Int {
        // When there are at least count items, the last visible slot shows the "more" view
        return if (mData.size < count) TYPE_ITEM else if (position == count - 1) TYPE_ALL else TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val holder: RecyclerView.ViewHolder
        if (viewType == TYPE_ITEM) {
            //Item显示正常的vh样式布局
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_decoration, parent, false)
            holder = ItemViewHolder(itemView)
        } else if (viewType == TYPE_ALL) {
            //Item显示带更多的vh样式布局
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_decoration_more, parent, false)
            holder = ViewTvHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_decoration, parent, false)
            holder = ItemViewHolder(itemView)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ViewTvHolder) {
            holder.itemView.setOnClickListener {
                onItemClickListener?.onItemMoreClick()
            }
            // The listener receives this cell's image view to fill however it chooses.
            onItemClickListener?.onViewMore(position, holder.mImageView)
        }

        if (holder is ItemViewHolder) {
            // The position check keeps onViewInit within mData.
            if (onItemClickListener != null && position < mData.size) {
                onItemClickListener!!.onViewInit(position, holder.mBgImg, holder.mGameLogo, holder.mPrice)
            }
            // The click listener is set again on every bind and passes the position it was bound
            // with.
            holder.itemView.setOnClickListener {
                onItemClickListener?.onItemClick(position)
            }
        }

    }

    private class ViewTvHolder internal constructor(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * Both holders look up the same view id, each in its own layout.
         */
        internal val mImageView: ImageView = mView.findViewById<ImageView>(R.id.tv_decoration_bg)

    }

    private class ItemViewHolder internal constructor(itemView: View) : BaseViewHolder(itemView) {
        internal val mBgImg: ImageView = itemView.findViewById<ImageView>(R.id.tv_decoration_bg)
        internal val mGameLogo: ImageView = itemView.findViewById(R.id.iv_game_logo)
        internal val mPrice: TextView = itemView.findViewById(R.id.tv_decoration_price)
    }

    interface OnItemClickListener {

        fun onItemMoreClick()
        fun onItemClick(pos: Int)
        fun onViewInit(pos: Int, img: ImageView, mLogo: ImageView, mPrice: TextView)
        fun onViewMore(pos: Int, img: ImageView)

    }

    companion object {

        /**
         * View types: 0 is a regular item and 1 is the "more" cell.
         */
        private val TYPE_ITEM = 0
        private var TYPE_ALL = 1
    }

}
