/*
 * Shows a paged list of matches filtered by game mode, loaded through OpenGameViewModel into a
 * load-more RecyclerView adapter. initView wires the views and observers and requests page 1. The
 * first matchData response creates the adapter, and later responses either finish a refresh or
 * append a load-more page. The activity and adapter share mMatchList, so clearing or appending to
 * it changes what the adapter shows once notified. Picking a mode from the dialog fed by
 * matchModeData resets the list and page counter and reloads page 1.
 */
package com.dalbemex.zbt.ui.game

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.inflateLayout
import com.dalbemex.component.common.util.itemClick
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toNextPage
import com.dalbemex.component.common.util.vertical
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.MatchListBean
import com.dalbemex.zbt.bean.MatchListBodyBean
import com.dalbemex.zbt.bean.MatchModeBean
import com.dalbemex.zbt.util.showAllGameDialog

@Route(path = "/my/game")
class MyGameActivity : BaseActivity() {
    private lateinit var mViewModel: OpenGameViewModel
    private lateinit var mBodyBean: MatchListBodyBean
    private var mAdapter: MyGameAdapter? = null
    /**
     * This instance is handed to MyGameAdapter, so it is also the adapter's data; responses are
     * appended to it, never swapped in.
     */
    private var mMatchList = ArrayList<MatchListBean>()
    var mMatchModeList = ArrayList<MatchModeBean>()
    /**
     * Number of the last page requested; reset to 1 whenever the list is cleared.
     */
    private var mPageNum = 1
    /**
     * Current mode filter, copied into every request body.
     */
    var mode = ZbtConst.GAME_MODE_ALL_MATCH
    /**
     * Inflated on first use and reused as the adapter's empty view.
     */
    private val notDataView: View by lazy {
        inflateLayout(R.layout.activity_empty)
    }

    override fun setLayout(): Int {
        return R.layout.activity_my_game
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_my_choose_game).text = "DOTA2"
        findViewById<TextView>(R.id.toolbar_title).text = string(this,R.string.my_game_title)
        findViewById<ImageView>(R.id.toolbar_left_back).click {
            onBackPressed()
        }
        // Template request whose page stays 1; each call copies it with the current mode and, for
        // load-more, the current page.
        mBodyBean = MatchListBodyBean(page = 1, limit = 10, mode = mode)
        findViewById<TextView>(R.id.tv_all_game).click {
            // The click and refresh lambdas run only after the view model is assigned further
            // down, so the late-initialised field is ready by then.
            mViewModel.getMatchModeList().addTo(mCompositeDisposable)
        }
        findViewById<SwipeRefreshLayout>(R.id.match_refresh).setOnRefreshListener {
            // Refresh drops all loaded rows and restarts at page 1 in the current mode.
            mMatchList.clear()
            mAdapter?.notifyDataSetChanged()
            mPageNum = 1
            mViewModel.getMatchList(
                mBodyBean.copy(mode = mode),
                showLoading = false
            ).addTo(mCompositeDisposable)
        }
        mViewModel = obtainViewModel(this, OpenGameViewModel::class.java)
        mViewModel.getMatchList(mBodyBean).addTo(mCompositeDisposable)
        mViewModel.stateOpen.observe(this) {}
        mViewModel.matchData.observe(this) {
            // The first response finds mAdapter still null and goes to initAdapter, which then
            // sees the rows just added. Later, a visible spinner means the page replaces a cleared
            // list, so the spinner is stopped. Otherwise the page is a load-more page, and an
            // empty one ends loading.
            it.data?.let { data ->
                mMatchList.addAll(data.list)
                mAdapter?.let { adapter ->
                    adapter.loadMoreComplete()
                    if (findViewById<SwipeRefreshLayout>(R.id.match_refresh).isRefreshing) {
                        findViewById<SwipeRefreshLayout>(R.id.match_refresh).isRefreshing = false
                        if (data.list.isEmpty()) {
                            adapter.setEmptyView(notDataView)
                        }
                        adapter.notifyDataSetChanged()
                    } else {
                        if (data.list.isEmpty()) {
                            adapter.loadMoreEnd()
                        } else {
                            adapter.notifyDataSetChanged()
                        }
                    }
                } ?: let {
                    initAdapter()
                }
            }
        }
        mViewModel.matchModeData.observe(this) { it1 ->
            it1.data?.let { listBeans ->
                mMatchModeList.clear()
                // Prepended so dialog position 0 selects all matches; fetched modes follow,
                // shifted by one.
                mMatchModeList.add(MatchModeBean("All Games", ZbtConst.GAME_MODE_ALL_MATCH, "全部比赛"))
                mMatchModeList.addAll(listBeans)

                // location[1] is the label's y position on screen, used as the dialog's top
                // margin.
                val location = IntArray(2)
                findViewById<TextView>(R.id.tv_my_choose_game).getLocationOnScreen(location)
                this@MyGameActivity.showAllGameDialog {
                    marginTop = location[1]
                    data = mMatchModeList
                    modeType = mode

                    modeClicks {
                        modeChoose(mMatchModeList, it)
                    }
                }
            }
        }
        mViewModel.dataLoading.observe(this) {

        }
        mViewModel.errorData.observe(this) {
            // A failed next page is asked for again on retry.
            if (mPageNum > 1) mPageNum--
            mAdapter?.loadMoreFail()
            findViewById<SwipeRefreshLayout>(R.id.match_refresh).isRefreshing = false
        }
    }

    fun modeChoose(modeData: MutableList<MatchModeBean>,pos:Int) {
        mode = modeData[pos].gameMode
        mMatchList.clear()
        mAdapter?.notifyDataSetChanged()
        mPageNum = 1
        // Turning the spinner on sends the next matchData response down the refresh branch, which
        // stops it and shows the empty view if no rows came back.
        findViewById<SwipeRefreshLayout>(R.id.match_refresh).isRefreshing = true
        // zhName is used only when the saved language is "CN"; any other value uses enName.
        findViewById<TextView>(R.id.tv_all_game).text = if (prefsHelper.mLanguage == "CN") modeData[pos].zhName else modeData[pos].enName
        mViewModel.getMatchList(mBodyBean.copy(mode = mode)).addTo(mCompositeDisposable)
    }

    private fun initAdapter() {
        val matchAdapter = MyGameAdapter(mMatchList)
        matchAdapter.setEnableLoadMore(true)
        matchAdapter.setOnLoadMoreListener({
            // The page counter is pre-incremented, so the first load-more asks for page 2; errorData
            // rolls it back, so a retry after a failure asks for the same page.
            mViewModel.getMatchList(mBodyBean.copy(page = ++mPageNum, mode = mode),
                showLoading = false).addTo(mCompositeDisposable)
        }, findViewById(R.id.my_game_data_list))
        mAdapter = matchAdapter

        mAdapter?.let {
            // Covers a first page that came back with no rows.
            if (mMatchList.isEmpty())
                it.setEmptyView(notDataView)
        }
        findViewById<RecyclerView>(R.id.my_game_data_list).vertical()
        findViewById<RecyclerView>(R.id.my_game_data_list).adapter = mAdapter
        // it.data is the shared mMatchList, so i indexes the loaded rows; the tapped row's detail
        // URL, level message and account name go to the detail route.
        findViewById<RecyclerView>(R.id.my_game_data_list).itemClick { _, i ->
                mAdapter?.let {
                    toNextPage {
                        setRoute("/my/game_detail")
                        setParams(
                            Pair("url", it.data[i].matchDetailUrl),
                            Pair("gameLevel", it.data[i].levelMessage),
                            Pair("gameName", it.data[i].account.name)
                        )
                    }
                }
            }
    }
}
