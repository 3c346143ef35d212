/*
 * Checks the three ways a client fetches newer configs from the loopback server: notifyUpdate with
 * a version, a forced checkUpdate, and refreshConfig for one id. A second test shows requests
 * being held back: an unforced check right after the first sync, and any check while
 * NetworkCallback reports no network.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.dalvilix.stubs.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConfigUpdateTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = ConfigServer().start().also { ConfigFixtures.testEnv(it) }
    private val checkUrl = server.url + "/v2/checkUpdate"

    @After
    fun stop() = server.stop()

    private fun network(available: Boolean) = object : NetworkCallback {
        override fun isNetworkAvailable() = available
    }

    @Test
    fun notifyCheckAndRefreshTakeNewVersionsFromTheServer() {
        // Starts empty, so the build-time sync has no update URL. PackageHost reads the lambda on
        // each call, so setting url later turns updates on.
        var url = ""
        val cc = ConfigFixtures.build(
            context, "update", ConfigFixtures.PackageHost({ url }, ConfigFixtures.dbPackage(context, "items", 3, listOf("a", 3)))
        )
        ConfigFixtures.awaitStored(cc, "items", 3)
        val updated = LinkedBlockingQueue<String>()
        cc.getDataSource().attach(object : ConfigUpdateListener() {
            override fun onConfigUpdated(code: Int, configId: String, version: Int, path: String) {
                updated.add("$configId@$version")
            }
        })
        server.addPackage(ConfigFixtures.dbPackage(context, "items", 4, listOf("b", 4)))
        url = checkUrl

        // Version 4 is on the server and the URL is set, so the listener sees items@4 and the
        // service then reads the new rows.
        cc.notifyUpdate(4)
        assertEquals("items@4", updated.poll(20, TimeUnit.SECONDS))
        assertEquals("[b=4]", cc.create(ItemService::class.java, "items", 1).all().toString())

        server.addPackage(ConfigFixtures.dbPackage(context, "items", 5, listOf("c", 5)))
        assertTrue(cc.checkUpdate(true))
        ConfigFixtures.awaitStored(cc, "items", 5)

        server.addPackage(ConfigFixtures.filePackage("fresh", 1, 2, "new config"))
        // fresh is not bundled at all; refreshConfig fetches it by id, and the file package is
        // read back through FileService.
        cc.refreshConfig("fresh")
        ConfigFixtures.awaitStored(cc, "fresh", 1)
        assertEquals("new config", cc.create(FileService::class.java, "fresh", 2).file()!!.readText())
    }

    @Test
    fun throttlesAndAMissingNetworkHoldRequestsBack() {
        // Version 4 is on the server before the build, so the first sync already moves items from
        // the bundled version 3 to 4.
        server.addPackage(ConfigFixtures.dbPackage(context, "items", 4, listOf("b", 4)))
        val cc = ConfigFixtures.build(
            context, "throttle", ConfigFixtures.PackageHost({ checkUrl }, ConfigFixtures.dbPackage(context, "items", 3, listOf("a", 3)))
        )
        ConfigFixtures.awaitStored(cc, "items", 4)
        server.addPackage(ConfigFixtures.dbPackage(context, "items", 5, listOf("c", 5)))

        // Right after that sync, an unforced check returns false.
        assertFalse(cc.checkUpdate())
        cc.notifyUpdate(5)
        cc.registerService(NetworkCallback::class.java, network(false))
        // With no network, even a forced check returns false.
        assertFalse(cc.checkUpdate(true))
        Thread.sleep(500)
        // After half a second items is still at 4, so neither the notify for 5 nor the checks
        // above stored it.
        assertEquals(4, cc.traceConfig("items").e())

        cc.registerService(NetworkCallback::class.java, network(true))
        // With the network back, the forced check succeeds and version 5 is stored.
        assertTrue(cc.checkUpdate(true))
        ConfigFixtures.awaitStored(cc, "items", 5)
    }
}
