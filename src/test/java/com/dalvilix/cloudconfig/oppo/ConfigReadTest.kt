package com.dalvilix.cloudconfig.oppo

import org.robolectric.RuntimeEnvironment
import com.dalvilix.stubs.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.content.Context

@RunWith(RobolectricTestRunner::class)
class ConfigReadTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    init { org.robolectric.shadows.ShadowLog.stream = System.out }
    private val server = ConfigServer().start().also { ConfigFixtures.testEnv(it) }

    @After
    fun stop() = server.stop()

    @Test
    fun readsEntitiesListsAndScalarsFromALocalPackage() {
        val pkg = ConfigFixtures.dbPackage(context, "items", 3, "apple" to 5, "pear" to 7)
        val cc = ConfigFixtures.build(context, "read", ConfigFixtures.PackageHost({ "" }, pkg))
        ConfigFixtures.awaitStored(cc, "items", 3)
        val service = cc.create(ItemService::class.java, "items", 1)
        assertEquals("[apple=5, pear=7]", service.all().toString())
        assertEquals("apple=5", service.first().toString())
        assertEquals("apple", service.name())
    }
}
