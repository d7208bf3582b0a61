/*
 * A navigation callback that points a route wrapper at the assistant's not-yet-opened screen and
 * sets nothing else.
 */
package com.dalbemex.zbt

import com.dalbemex.component.common.util.ARouteWrapper

/**
 *================================================
 *描述：跳转助手未开通界面
 *================================================
 */
internal object AssistantUnOpenRoute : (ARouteWrapper) -> Unit {

    override fun invoke(wrapper: ARouteWrapper) {
        wrapper.route = "/assistant/un_open"
    }
}
