/*
 * A navigation callback that points a route wrapper at the my-game module and sets only the route.
 */
package com.dalbemex.zbt

import com.dalbemex.component.common.util.ARouteWrapper

/*
 *================================================
 *描述：跳转我的游戏模块
 *================================================
 */
internal object MyGameRoute : (ARouteWrapper) -> Unit {
    override fun invoke(wrapper: ARouteWrapper) {
        wrapper.route = "/my/game"
    }
}
