/*
 * Exercises the area-host dependencies of CloudConfig against a loopback ConfigServer. Each test
 * builds a client whose area host first adds a bundled country package as a byte source and only
 * then initializes the dependency under test, so that dependency finds the country rows already
 * queued. The tests check three things: the update host taken from those rows, a refresh that fell
 * due while offline and runs after a connectivity broadcast, and a fallback call adapter that
 * answers DomainService lookups for countries missing from the package.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.dalvilix.stubs.ConfigServer
import com.heytap.nearx.cloudconfig.annotation.CountryCode
import com.heytap.nearx.cloudconfig.bean.d
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Marks the DomainService parameter that AreaHostParser handles.
 */
annotation class AreaHost

/**
 * Implemented by proxies from CloudConfig.create. lookupFor adds an unannotated caller argument,
 * and the fallback test expects it to give the same entry as lookup.
 */
interface DomainService {
    fun lookup(@CountryCode countryCode: String?, @AreaHost areaHost: String?): DomainEntry?

    fun lookupFor(caller: String, @CountryCode countryCode: String?, @AreaHost areaHost: String?): DomainEntry?
}

/** The app's parser for @AreaHost: the argument becomes the "areaHost" query parameter. */
object AreaHostParser : com.heytap.nearx.cloudconfig.anotation.a() {
    /**
     * True only for AreaHost annotations; the annotation type alone decides.
     */
    override fun a(annotation: Annotation) = annotation is AreaHost

    /**
     * The reflective details of the parameter are ignored. Every AreaHost parameter gets the same
     * handler, and it passes the raw argument on, null included.
     */
    override fun <H : Any> a(
        cloudConfig: CloudConfig, method: Method, index: Int, type: Type,
        annotations: Array<Annotation>, annotation: Annotation
    ): ParamHandler<H> = object : ParamHandler<H> {
        override fun handle(queryParams: d, arg: Any?) = queryParams.a("areaHost", arg)
    }
}

@RunWith(RobolectricTestRunner::class)
class ConfigAreaHostTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server. testEnv points
     * the TEST environment and its signature key at that server before any client is built.
     */
    private val server = ConfigServer().start().also { ConfigFixtures.testEnv(it) }

    init {
        // Kotlin runs property initializers and init blocks in declaration order, so this runs
        // after the server starts and before any build in the test.
        System.setProperty("cloudconfig.area.url", "https://cloud.loopback.test")
    }

    @After
    fun stop() = server.stop()

    /** The app bundles the country config (id: the config host) with its area host. */
    private fun build(product: String, region: String, areaHost: ConfigDependency): CloudConfig {
        // Country config version 1. Going by the expected DomainEntry values, the columns in order
        // are country code, host and region: SG resolves to this server, and ID has an empty host.
        val countries = ConfigFixtures.dbPackage(
            context, "cloud.loopback.test", 1,
            listOf("SG", server.url, "SEA"), listOf("ID", "", "ID")
        )
        // Adds the country package before delegating, so the dependency under test initializes
        // with the source already registered. getUpdateHost is passed straight through.
        val host = object : ConfigDependency {
            override fun initialize(cloudConfig: CloudConfig) {
                cloudConfig.addSource(object : ByteSource {
                    override fun readBytes() = countries
                })
                areaHost.initialize(cloudConfig)
            }

            override fun getUpdateHost() = areaHost.getUpdateHost()
        }
        // The region goes in through ConfigParams; the tests pass both "sg" and "SG".
        return CloudConfig.Builder().setProductId(product).setEnv(CloudEnv.TEST)
            .setParams(ConfigParams(region = region)).setAreaHost(host).build(context)
    }

    @Test
    fun areaHostsTakeTheUpdateHostFromTheCountryConfig() {
        val oppo = OppoAreaHost()
        build("oppo", "sg", oppo)
        val expected = server.url + "/v2/checkUpdate"
        // ifEmpty maps an empty host to null, so await keeps polling until the host is filled in.
        // OppoAreaHost adds the check-update path to the SG host, while DynamicAreaHost returns
        // the host as it is.
        assertEquals(expected, ConfigFixtures.await("update host") { oppo.getUpdateHost().ifEmpty { null } })

        val dynamic = DynamicAreaHost()
        build("dynamic", "SG", dynamic)
        assertEquals(server.url, ConfigFixtures.await("update host") { dynamic.getUpdateHost().ifEmpty { null } })
    }

    @Test
    fun aHostRefreshOwedOfflineRunsWhenTheNetworkComesBack() {
        val network = shadowOf(context.getSystemService(ConnectivityManager::class.java))
        // The default network starts inactive, so the refresh made at build time runs without a
        // network.
        network.setDefaultNetworkActive(false)
        val dynamic = DynamicAreaHost()
        // attached after the area host's listener, so it hears the local list once that refresh ran offline
        val listed = CountDownLatch(1)
        // Delegation keeps getUpdateHost from dynamic. Only initialize is overridden, to attach a
        // counting listener after the area host has attached its own.
        build("offline", "FR", object : ConfigDependency by dynamic {
            override fun initialize(cloudConfig: CloudConfig) {
                dynamic.initialize(cloudConfig)
                cloudConfig.getDataSource().attach(object : ConfigUpdateListener() {
                    override fun onConfigListUpdated(configIdList: List<com.heytap.nearx.cloudconfig.bean.a>) = listed.countDown()
                })
            }
        })
        assertTrue(listed.await(20, TimeUnit.SECONDS))
        // The list was delivered offline, and the area host still has no update host.
        assertEquals("", dynamic.getUpdateHost())

        network.setDefaultNetworkActive(true)
        // The permission is granted and the broadcast sent. The main looper is then idled so that
        // receivers on it run before the wait.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CHANGE_NETWORK_STATE")
        context.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        shadowOf(Looper.getMainLooper()).idle()
        ConfigFixtures.await("update host once the network is back") { dynamic.getUpdateHost().ifEmpty { null } }
    }

    @Test
    fun fallbackDerivesAHostOnlyWhenItResolves() {
        // An empty TestAreaHost is used, so only the country package and the fallback adapter
        // decide the answers.
        val cc = build("fallback", "SG", TestAreaHost(""))
        // Inserted at index 0, ahead of the factories already in the list.
        cc.addCallAdapterFactory(0, DomainFallbackAdapter.getFactory())
        cc.addAnnotationParser(AreaHostParser)
        // Waits for the country config so the lookups read stored rows.
        ConfigFixtures.awaitStored(cc, "cloud.loopback.test", 1)
        val service = cc.create(DomainService::class.java, "cloud.loopback.test", 1)
        val base = "conf.loopback.test"

        // SG is in the package, so its stored row comes back with version 1.
        assertEquals(DomainEntry("SG", server.url, "SEA", 1), service.lookup("SG", base))
        // JP is not in the package. The entry is derived from the base host by joining the
        // lowercase code to its first label with a hyphen; JP becomes the region and the last
        // field is 2.
        assertEquals(DomainEntry("JP", "conf-jp.loopback.test", "JP", 2), service.lookup("JP", base))
        // ID has a row but an empty host, so it is derived the same way as JP.
        assertEquals(DomainEntry("ID", "conf-id.loopback.test", "ID", 2), service.lookup("ID", base))
        // FR gets no entry, although the same derivation would apply to it.
        assertNull(service.lookup("FR", base))
        assertEquals(DomainEntry("JP", "conf-jp.loopback.test", "JP", 2), service.lookupFor("game", "JP", base))
        val url = "https://conf.loopback.test/v2"
        // A full URL keeps its scheme and path; only the host part gains the country suffix.
        assertEquals(DomainEntry("JP", "https://conf-jp.loopback.test/v2", "JP", 2), service.lookup("JP", url))
        // With no area host, nothing is derived.
        assertNull(service.lookup("JP", null))

        cc.registerService(NetworkCallback::class.java, object : NetworkCallback {
            override fun isNetworkAvailable() = false
        })
        // Once the registered NetworkCallback reports no network, the JP lookup that gave an entry
        // above returns null.
        assertNull(service.lookup("JP", base))
    }
}
