/*
 * Routes to the web screen, passing the constructor's url as the single url parameter.
 */
package com.dalbemex.zbt

import com.dalbemex.component.common.util.ARouteWrapper

/*
 *================================================
 *描述：ARoute跳转h5
 *================================================
 */
internal class WebRoute(private val url: String) : (ARouteWrapper) -> Unit {
    override fun invoke(wrapper: ARouteWrapper) {
        wrapper.route = "/ui/web"
        wrapper.params = arrayOf("url" to url)
    }
}
