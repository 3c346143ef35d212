/*
 * Shared setup for the cloud config tests. One lazily made key pair signs every package, and each
 * test calls testEnv before building a client, so the TEST environment uses the loopback server
 * and the matching public key. dbPackage and filePackage build signed, gzipped packages, and
 * PackageHost feeds them in as the area dependency. build makes a TEST client, while await and
 * awaitStored poll until a background step is seen to be done.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dalvilix.stubs.ConfigPackage
import com.dalvilix.stubs.ConfigServer
import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.anotation.FieldIndex
import com.heytap.nearx.cloudconfig.bean.c
import java.io.File
import java.security.KeyPair

/** A row of a database config: data1 is the name, data2 the price. */
class Item {
    @FieldIndex(1)
    var name: String = ""

    @FieldIndex(2)
    var price: Int = 0

    override fun toString(): String = "$name=$price"
}

/**
 * The return type picks the conversion: every row, the first row, data1 of the first row as a
 * String, or a stream that delivers the list on load and after updates.
 */
interface ItemService {
    fun all(): List<Item>

    fun first(): Item?

    fun name(): String?

    fun watch(): Observable<List<Item>>
}

/** Signed packages, the TEST environment on a loopback config server, and waiting. */
object ConfigFixtures {
    /**
     * Made on first use and then shared, so every package verifies against the key that testEnv
     * installs.
     */
    val keys: KeyPair by lazy { ConfigPackage.newKeyPair() }

    fun testEnv(server: ConfigServer) {
        TestEnv.configUrl = server.url
        TestEnv.signatureKey = ConfigPackage.publicKeyHex(keys.public)
    }

    /** A database package; each row gives data1, data2, ... in order. */
    fun dbPackage(context: Context, configId: String, version: Int, vararg rows: List<Any>): ByteArray {
        // The file is deleted first, so rows from an earlier call with the same id and version do
        // not carry over.
        val file = File(context.cacheDir, "$configId-$version.db").also { it.delete() }
        // The table has 19 TEXT columns, so a row can give at most 19 values.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE config_data (" + (1..19).joinToString { "data$it TEXT" } + ")")
            rows.forEach { row ->
                db.insert("config_data", null, ContentValues().apply {
                    // Values are stored as toString() text: listOf("apple", 5) fills data1 with
                    // "apple" and data2 with "5".
                    row.forEachIndexed { i, value -> put("data${i + 1}", value.toString()) }
                })
            }
        }
        // Type 1 marks a database package. filePackage takes the type from the caller; these tests
        // use 2 for file packages and 3 for zip packages.
        return ConfigPackage.buildGzipped(configId, version, 1, file.readBytes(), keys.private)
    }

    fun filePackage(configId: String, version: Int, type: Int, text: String): ByteArray =
        ConfigPackage.buildGzipped(configId, version, type, text.toByteArray(), keys.private)

    /** The host's area dependency: hands in its bundled packages and names the update URL. */
    open class PackageHost(private val url: () -> String, private vararg val packages: ByteArray) : ConfigDependency {
        // Counts initialize calls, so tests can see whether build initialized the host again.
        // Packages are added as separate sources, in the order given.
        var initialized = 0

        override fun initialize(cloudConfig: CloudConfig) {
            initialized++
            packages.forEach { bytes -> cloudConfig.addSource(object : ByteSource {
                override fun readBytes() = bytes
            }) }
        }

        // The url lambda is read on every call, so a test can switch updates on after building.
        override fun getUpdateHost(): String = url()
    }

    /**
     * Extra service classes go to setConfigParser, with null as the first argument.
     */
    fun build(context: Context, productId: String, host: ConfigDependency, vararg services: Class<*>): CloudConfig =
        CloudConfig.Builder().setProductId(productId).setEnv(CloudEnv.TEST).setAreaHost(host)
            .setConfigParser(null, *services).build(context)

    /**
     * Polls every 20 ms and returns the first non-null value; once timeoutMs passes it throws an
     * AssertionError naming what. A timeout of zero or less throws without ever calling value.
     */
    fun <T : Any> await(what: String, timeoutMs: Long = 20000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Waits until the config is stored (loaded or updated, or failed to check after that). */
    fun awaitStored(cloudConfig: CloudConfig, configId: String, version: Int) =
        await("$configId stored in version $version") {
            // Accepts the trace only when e() equals the version and f() is neither STATE_UNPACKED
            // nor STATE_INIT. Otherwise the null keeps await polling.
            cloudConfig.traceConfig(configId).takeIf { it.e() == version && it.f() != c.STATE_UNPACKED && it.f() != c.STATE_INIT }
        }
}
