/*
 * Fills a route wrapper with the path of the assistant's running screen, for use as a navigation
 * callback.
 */
package com.dalbemex.zbt

import com.dalbemex.component.common.util.ARouteWrapper

/*
 *================================================
 *描述：跳转助手运行中界面
 *================================================
 */
internal object AssistantRunRoute : (ARouteWrapper) -> Unit {
    override fun invoke(wrapper: ARouteWrapper) {
        wrapper.route = "/assistant/run"
    }
}
