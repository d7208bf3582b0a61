package com.alibaba.android.arouter.routes

import android.content.ComponentName
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.steamlogin.JsonServiceImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RoutesTest {

    /**
     * Paths are relative to the working directory, so the module directory must be the one the
     * test runs in. Both Kotlin and Java sources are scanned.
     */
    private val sources = File("src/main/java").walk().filter { it.extension == "kt" || it.extension == "java" }
        .map { it.readText() }.toList()

    /** Every @Route class of the sources, read as ARouter's processor reads them: path to class. */
    private val annotated = sources.flatMap { text ->
        val pkg = Regex("""package ([\w.]+)""").find(text)!!.groupValues[1]
        // Between the path and "class" only whitespace, line comments, bare annotations without
        // arguments and modifier words may stand. Anything else makes the declaration unreadable
        // here.
        Regex("""@Route\(path = "([^"]+)"\)(?:\s|//.*|@\w+)*(?:\w+ )*class (\w+)""").findAll(text)
            .map { it.groupValues[1] to "$pkg.${it.groupValues[2]}" }.toList()
    }

    @Test
    fun everyRoutePathResolvesToItsClassThroughTheTablesTheApplicationRegistered() {
        val app = RuntimeEnvironment.getApplication()
        // Every "@Route(" in the sources must have been read by the pattern above, so a
        // declaration it cannot parse fails the test instead of being silently skipped.
        assertEquals(sources.sumOf { it.split("@Route(").size - 1 }, annotated.size)
        for ((path, cls) in annotated) {
            val postcard = ARouter.getInstance().build(path)
            // Fills the postcard's destination and type from the group tables registered at
            // startup.
            LogisticsCenter.completion(postcard)
            // The path is the failure message, naming the route that resolved wrongly.
            assertEquals(path, cls, postcard.destination.name)
            // Android (and Robolectric) start only declared activities: this throws for one left out
            if (postcard.type == RouteType.ACTIVITY) app.packageManager.getActivityInfo(ComponentName(app, cls), 0)
        }
        // arouter-api's own tables: every activity navigation goes through its interceptor service
        assertNotNull(ARouter.getInstance().build("/arouter/service/interceptor").navigation())
        // the providers index: Postcard.withObject and the object injectors look the Gson service up by type
        assertTrue(ARouter.getInstance().navigation(SerializationService::class.java) is JsonServiceImpl)
    }
}
