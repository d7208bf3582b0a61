/*
 * Shows the goods detail screen, reached through the router path "/goods/detail". initView sets
 * the toolbar title and lays out the list as a three-column grid with spacing. It fills the list
 * from GoodsDetailAdapter using a fixed list of nine strings.
 */
package com.dalbemex.zbt.ui.deliveryhandle

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.widgets.SpaceItemDecoration
import com.dalbemex.zbt.R

@Route(path = "/goods/detail")
class GoodsDetailActivity : BaseActivity() {

    override fun setLayout(): Int {
        return R.layout.activity_goods_detail
    }

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text = "货物详情"
        // With three spans, the nine entries fill three rows of three.
        findViewById<RecyclerView>(R.id.delivery_detail_list).layoutManager =
            GridLayoutManager(mContext, 3)
        findViewById<RecyclerView>(R.id.delivery_detail_list).addItemDecoration(
            SpaceItemDecoration(
                mContext
            ).setSpace(6)
        )
        // The adapter ignores each item's value, so this list sets only how many cells are shown.
        findViewById<RecyclerView>(R.id.delivery_detail_list).adapter =
            GoodsDetailAdapter(listOf("1", "2", "3", "1", "2", "3", "1", "2", "3"))
    }
}
