/*
 * Opens at the "/common/empty" route, shows its layout and does no view setup in initView.
 */
package com.dalbemex.zbt.ui.common

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.zbt.R

@Route(path = "/common/empty")
class EmptyActivity : BaseActivity() {
    override fun setLayout() = R.layout.activity_empty

    override fun initView() {


    }
}
