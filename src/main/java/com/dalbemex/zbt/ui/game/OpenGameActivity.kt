package com.dalbemex.zbt.ui.game

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.setActTitle
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toNextPage
import com.dalbemex.zbt.MyGameRoute
import com.dalbemex.zbt.R
import kotlinx.android.synthetic.main.activity_open_game.*

/**
 * The "open my game" gate: asks the server whether the user's match room can be entered. Status 1
 * opens the match list (/my/game) in place of this page; any other status keeps this page with a
 * "not ready" note and a button to ask again.
 */
@Route(path = "/game/index")
class OpenGameActivity : BaseActivity() {
    private lateinit var mViewModel: OpenGameViewModel

    override fun setLayout(): Int = R.layout.activity_open_game

    override fun initView() {
        setActTitle(string(R.string.open_game_title))
        tv_open_game_refresh.click {
            // mViewModel is assigned further down. The listener reads it only on tap, after
            // initView has run.
            mViewModel.isOpenMyGame().addTo(mCompositeDisposable)
        }
        mViewModel = obtainViewModel(OpenGameViewModel::class.java)
        mViewModel.dataLoading.observe(this) {
            setProgress(it)
        }
        mViewModel.stateOpen.observe(this) {
            // A missing data or status counts as not open.
            if (it.data?.status == 1) {
                toNextPage(MyGameRoute)
                // Finishing removes this gate from the back stack.
                finish()
            } else {
                layout_open_game_wait.setVisible()
            }
        }
        // The first check runs as the page opens. The observers above are already attached to take
        // its answer.
        mViewModel.isOpenMyGame().addTo(mCompositeDisposable)
    }
}
