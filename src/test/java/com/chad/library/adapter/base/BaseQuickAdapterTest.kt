package com.chad.library.adapter.base

import android.os.Looper.getMainLooper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalbemex.zbt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseQuickAdapterTest {

    /** Made like the app's adapters: a Kotlin subclass whose inner holder reads mContext. */
    class PriceAdapter(data: MutableList<String>) :
        BaseQuickAdapter<String, PriceAdapter.PriceHolder>(R.layout.item_decoration, data) {
        override fun convert(helper: PriceHolder?, item: String?) {
            helper?.apply {
                setText(R.id.tv_decoration_price, "$ $item")
                addOnClickListener(R.id.iv_game_logo)
            }
        }

        inner class PriceHolder(view: View) : BaseViewHolder(view) {
            val context = mContext
        }
    }

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val list = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        activity.setContentView(this)
    }

    private fun layOut() {
        list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        shadowOf(getMainLooper()).idle()
    }

    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun rowsAreBoundInTheAdaptersOwnHolderAndClicksReachTheirListeners() {
        val adapter = PriceAdapter(mutableListOf("1.5", "2"))
        val clicks = ArrayList<String>()
        adapter.setOnItemClickListener { a, _, position -> clicks += "item $position ${a === adapter}" }
        adapter.setOnItemChildClickListener { _, view, position -> clicks += "child $position ${view.id == R.id.iv_game_logo}" }
        list.adapter = adapter
        layOut()

        assertEquals(2, adapter.itemCount)
        assertEquals("$ 2", row(1).findViewById<TextView>(R.id.tv_decoration_price).text.toString())
        assertSame(activity, (list.findViewHolderForAdapterPosition(0) as PriceAdapter.PriceHolder).context)
        row(1).performClick()
        row(0).findViewById<View>(R.id.iv_game_logo).performClick()
        assertEquals(listOf("item 1 true", "child 0 true"), clicks)
    }

    @Test
    fun emptyViewThenLoadMoreFooterAsksForPagesUntilTheEnd() {
        val data = ArrayList<String>()
        val adapter = PriceAdapter(data)
        var requests = 0
        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener({ requests++ }, list)
        val empty = TextView(activity)
        adapter.emptyView = empty
        list.adapter = adapter
        layOut()
        assertEquals(1, adapter.itemCount)
        assertSame(empty, (row(0) as FrameLayout).getChildAt(0))
        assertEquals(0, requests)

        fun footer() = (row(2) as TextView).text.toString()
        data += listOf("1", "2")
        adapter.notifyDataSetChanged()
        layOut()
        assertEquals(3, adapter.itemCount)
        assertEquals(activity.getString(R.string.brvah_loading), footer())
        assertEquals(1, requests)

        adapter.loadMoreFail()
        layOut()
        assertEquals(activity.getString(R.string.brvah_load_failed), footer())
        assertEquals(1, requests)
        row(2).performClick()
        layOut()
        assertEquals(2, requests)

        // a completed page leaves the footer on screen, so it asks for the next one
        adapter.loadMoreComplete()
        layOut()
        assertEquals(3, requests)

        adapter.loadMoreEnd()
        layOut()
        assertEquals(activity.getString(R.string.brvah_load_end), footer())
        assertEquals(3, requests)
    }
}
