package com.dalbemex.zbt

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * ARouter keeps "initialised" and the Application it navigates from in statics, which outlive one
 * Robolectric test; later tests' navigation would still start activities from the first test's
 * Application, where the test does not see them. Before each test's Application is created this
 * undoes ARouter.init, so ZbtApplication's own ARouter.init runs again for it.
 * (Registered in META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.)
 */
class ARouterPerTest : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // Both classes keep their own static hasInit flag, and each is cleared. The fields are
        // static, so the receiver is null.
        for (name in arrayOf("ARouter", "_ARouter"))
            Class.forName("com.alibaba.android.arouter.launcher.$name").getDeclaredField("hasInit")
                .apply { isAccessible = true }.setBoolean(null, false)
    }
}
