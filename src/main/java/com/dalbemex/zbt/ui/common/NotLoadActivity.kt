/*
 * Opens at the "/common/not_load" route, shows the not-loaded layout and wires no views.
 */
package com.dalbemex.zbt.ui.common

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.zbt.R

/**
 *  未加载页面
 */
@Route(path = "/common/not_load")
class NotLoadActivity:BaseActivity() {
    override fun setLayout() = R.layout.activity_not_load

    override fun initView() {

    }
}
