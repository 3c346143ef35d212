/*
 * Checks what build does on a first and a second call with the same product id. The first call
 * registers default services, calls the area host's initialize once, and reads the bundled package
 * on a thread other than the caller's. The second call hands back the same client without
 * initializing the host again.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.dalvilix.stubs.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigBuildTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = ConfigServer().start().also { ConfigFixtures.testEnv(it) }

    @After
    fun stop() = server.stop()

    @Test
    fun buildRegistersServicesInitializesTheHostAndSyncsOnTheIoPoolOnce() {
        var readOn: Thread? = null
        val pkg = ConfigFixtures.dbPackage(context, "items", 2, listOf("apple", 5))
        val host = object : ConfigFixtures.PackageHost({ "" }) {
            override fun initialize(cloudConfig: CloudConfig) {
                super.initialize(cloudConfig)
                cloudConfig.addSource(object : ByteSource {
                    // Records the reading thread for the check made after the package is stored.
                    override fun readBytes(): ByteArray = pkg.also { readOn = Thread.currentThread() }
                })
            }
        }
        val cc = ConfigFixtures.build(context, "build", host)

        assertEquals(1, host.initialized)
        assertSame(host, cc.getService(ConfigDependency::class.java))
        assertSame(ConfigService.default(), cc.getService(ConfigService::class.java))
        assertTrue(cc.getService(StatReporter::class.java) is StatReporterImpl)
        assertTrue(cc.getService(RetryPolicy::class.java) is DefaultRetryPolicy)
        assertSame(NetworkCallback.default(), cc.getService(NetworkCallback::class.java))
        ConfigFixtures.awaitStored(cc, "items", 2)
        // readOn is only compared after awaitStored, by which point the source has been read.
        assertNotEquals(Thread.currentThread(), readOn)

        // Same product id and host, so the existing client comes back and the initialize count
        // stays at 1.
        assertSame(cc, ConfigFixtures.build(context, "build", host))
        assertEquals(1, host.initialized)
    }
}
