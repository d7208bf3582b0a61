package com.dalbemex.component.common.util

/**
 * What toNextPage navigates to: the route, its extras and intent flags. Callers write the
 * properties or call setRoute(...) / setParams(a to b, ...).
 */
class ARouteWrapper {
    var route: String = ""
    var params: Array<Pair<String, Any?>>? = null
    var flag: Array<Int>? = null

    /**
     * Renamed for the JVM, since setRoute(String) would clash with the setter of the property
     * route. The same holds for params.
     */
    @JvmName("route")
    fun setRoute(route: String) {
        this.route = route
    }

    @JvmName("params")
    fun setParams(vararg params: Pair<String, Any?>) {
        this.params = arrayOf(*params)
    }
}
