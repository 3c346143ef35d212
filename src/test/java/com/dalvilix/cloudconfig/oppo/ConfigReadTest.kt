/*
 * Reads a bundled database package through ItemService and watches it across server updates. The
 * first test shows how each return type reads the same rows. The second shows the watch stream
 * firing on load and on each stored update, then going silent after dispose.
 */
package com.dalvilix.cloudconfig.oppo

import org.robolectric.RuntimeEnvironment
import com.dalvilix.stubs.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.content.Context
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ConfigReadTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = ConfigServer().start().also { ConfigFixtures.testEnv(it) }

    @After
    fun stop() = server.stop()

    @Test
    fun readsEntitiesListsAndScalarsFromALocalPackage() {
        val pkg = ConfigFixtures.dbPackage(context, "items", 3, listOf("apple", 5), listOf("pear", 7))
        val cc = ConfigFixtures.build(context, "read", ConfigFixtures.PackageHost({ "" }, pkg))
        ConfigFixtures.awaitStored(cc, "items", 3)
        // create is given version 1 although version 3 is stored, and the rows still come back.
        val service = cc.create(ItemService::class.java, "items", 1)
        // Rows arrive in insertion order, each shown as name=price.
        assertEquals("[apple=5, pear=7]", service.all().toString())
        assertEquals("apple=5", service.first().toString())
        // A String return gives data1 of the first row.
        assertEquals("apple", service.name())
        // toString on the proxy also gives a non-empty result.
        assertTrue(service.toString().isNotEmpty())
    }

    @Test
    fun observableFiresOnLoadAndOnChangeUntilDisposed() {
        val pkg = ConfigFixtures.dbPackage(context, "items", 3, listOf("apple", 5))
        val cc = ConfigFixtures.build(context, "watch", ConfigFixtures.PackageHost({ server.url + "/v2/checkUpdate" }, pkg))
        ConfigFixtures.awaitStored(cc, "items", 3)
        val seen = LinkedBlockingQueue<String>()
        val disposable = cc.create(ItemService::class.java, "items", 1).watch().subscribe({ seen.add(it.toString()) }, null)
        // The first delivery is the stored version 3.
        assertEquals("[apple=5]", seen.poll(20, TimeUnit.SECONDS))

        server.addPackage(ConfigFixtures.dbPackage(context, "items", 4, listOf("apple", 6), listOf("fig", 1)))
        // The forced check reports true once the server holds version 4, and the watch then gets
        // the new rows.
        assertTrue(cc.checkUpdate(true))
        assertEquals("[apple=6, fig=1]", seen.poll(20, TimeUnit.SECONDS))

        disposable.dispose()
        server.addPackage(ConfigFixtures.dbPackage(context, "items", 5, listOf("kiwi", 2)))
        assertTrue(cc.checkUpdate(true))
        // Waiting for version 5 to be stored means the empty poll below shows there was no
        // delivery, not just a late one.
        ConfigFixtures.awaitStored(cc, "items", 5)
        assertNull(seen.poll(500, TimeUnit.MILLISECONDS))
    }
}
