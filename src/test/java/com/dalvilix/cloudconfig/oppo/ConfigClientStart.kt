/*
 * Walks through a client's life with printed output rather than assertions. A bundled items
 * package, version 1, is stored, read through ItemService and watched. Version 2 is then published
 * on the loopback server and fetched with a forced checkUpdate, and the values before and after
 * are printed along with the product version.
 */
package com.dalvilix.cloudconfig.oppo

import com.dalvilix.stubs.ConfigServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Start: a config client in the TEST environment on the loopback config server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConfigClientStart {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val server = ConfigServer().start().also { ConfigFixtures.testEnv(it) }
        val bundled = ConfigFixtures.dbPackage(context, "items", 1, listOf("apple", 5), listOf("pear", 7))
        // the host's area dependency hands in its bundled package; updates go to the TEST URL
        val host = object : ConfigDependency {
            override fun initialize(cloudConfig: CloudConfig) {
                cloudConfig.addSource(object : ByteSource {
                    override fun readBytes() = bundled
                })
            }

            // Updates are checked against the TEST environment's check URL, not against a URL
            // built from server.url.
            override fun getUpdateHost() = CloudEnv.TEST.checkUpdateUrl
        }
        val cloudConfig = CloudConfig.Builder().setProductId("start").setEnv(CloudEnv.TEST)
            .setAreaHost(host).build(context)
        ConfigFixtures.awaitStored(cloudConfig, "items", 1)

        val service = cloudConfig.create(ItemService::class.java, "items", 1)
        println("before: items=${service.all()} first=${service.first()}")
        val updates = LinkedBlockingQueue<List<Item>>()
        val watch = service.watch().subscribe({ updates.add(it) }, null)
        // Takes the first delivery, which is the stored list, so the later poll returns the list
        // after the update.
        updates.poll(20, TimeUnit.SECONDS)

        server.addPackage(ConfigFixtures.dbPackage(context, "items", 2, listOf("apple", 6), listOf("fig", 3)))
        // Forced check; its boolean result is printed.
        println("checkUpdate: ${cloudConfig.checkUpdate(true)}")
        println("after: items=${updates.poll(20, TimeUnit.SECONDS)} version=${cloudConfig.getProductVersion()}")
        watch.dispose()
        server.stop()
    }
}
