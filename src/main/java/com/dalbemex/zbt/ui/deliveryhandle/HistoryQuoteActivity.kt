package com.dalbemex.zbt.ui.deliveryhandle

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.zbt.R

@Route(path = "/delivery/history_quote")
class HistoryQuoteActivity : BaseActivity() {

    /**
     * The three-entry list is never read, and initView sets up no views.
     */
    private val mList = arrayListOf("1", "2", "3")

    override fun setLayout(): Int {
        return R.layout.activity_history_quote
    }

    override fun initView() {
    }
}
