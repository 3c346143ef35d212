/*
 * Checks how bundled packages are stored and read back. Database, file and zip packages land in
 * separate directories named by type. The file and SQLite providers are also driven directly, and
 * packages with a foreign signature or an older version are shown not to be stored.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.dalvilix.stubs.ConfigPackage
import com.dalvilix.stubs.ConfigServer
import com.heytap.nearx.cloudconfig.bean.a
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.zip.GZIPOutputStream

/**
 * Proxied by CloudConfig.create; file() gives the stored copy of a file or zip package.
 */
interface FileService {
    fun file(): File?
}

@RunWith(RobolectricTestRunner::class)
class ConfigLocalPackageTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = ConfigServer().start().also { ConfigFixtures.testEnv(it) }

    @After
    fun stop() = server.stop()

    /**
     * Stored copies live under filesDir/cloudconfig/<product>_test/<dir>/<name>, where the name is
     * configId@version.
     */
    private fun stored(product: String, dir: String, name: String) =
        File(context.filesDir, "cloudconfig/${product}_test/$dir/$name")

    @Test
    fun packagesAreCopiedToDatabaseFileOrZipStorageByType() {
        // Types 1, 2 and 3 are database, file and zip.
        val cc = ConfigFixtures.build(
            context, "local", ConfigFixtures.PackageHost(
                { "" },
                ConfigFixtures.dbPackage(context, "items", 1, listOf("plum", 3)),
                ConfigFixtures.filePackage("notes", 2, 2, "hello"),
                ConfigFixtures.filePackage("bundle", 7, 3, "zip-bytes")
            )
        )
        // Each package is stored on its own, so all three are awaited.
        ConfigFixtures.awaitStored(cc, "bundle", 7)
        ConfigFixtures.awaitStored(cc, "notes", 2)
        ConfigFixtures.awaitStored(cc, "items", 1)

        assertEquals("[plum=3]", cc.create(ItemService::class.java, "items", 1).all().toString())
        val notes = cc.create(FileService::class.java, "notes", 2).file()!!
        assertEquals(stored("local", "file", "notes@2"), notes)
        assertEquals("hello", notes.readText())
        // create is given version 3 while the stored bundle is version 7, and the version-7 file
        // is still returned.
        val bundle = cc.create(FileService::class.java, "bundle", 3).file()!!
        assertEquals(stored("local", "zip", "bundle@7"), bundle)
        // The zip package's bytes are stored unchanged.
        assertEquals("zip-bytes", bundle.readText())
    }

    @Test
    fun providersKeepTheCopiedFileAndAnswerFailuresAsResults() {
        val store = VersionInfo(context, CloudEnv.TEST, "prov", "1", "", ConfigLogger(LogLevel.LEVEL_ERROR, "t"), false)
        val gzipped = File(context.cacheDir, "notes.gz").apply {
            // The source is gzipped text, so a correct copy reads back as plain "hello".
            GZIPOutputStream(outputStream()).use { it.write("hello".toByteArray()) }
        }.path
        val provider = FileConfigProvider(store, UnzipResult(true, gzipped, a("notes", 2, 1)), null)
        val path = provider.get() as String
        // Both calls return the same path, and that file holds the decompressed text.
        assertEquals(path, provider.get())
        assertEquals("hello", File(path).readText())

        // A failed UnzipResult gives false with an empty path instead of an exception.
        assertEquals(false to "", SqliteConfigProvider(store, UnzipResult(false), null).load())
    }

    @Test
    fun badSignaturesAndOlderVersionsAreSkipped() {
        // testEnv never installed this key, so packages signed with it do not verify.
        val otherKey = ConfigPackage.newKeyPair().private
        val forged = ConfigPackage.buildGzipped("forged", 1, 2, "x".toByteArray(), otherKey)
        // The server offers items version 6, signed with that foreign key.
        server.addPackage(ConfigPackage.buildGzipped("items", 6, 1, "y".toByteArray(), otherKey))
        // Version 4 is added after version 5, so the older package has to be skipped even though
        // it comes later.
        val cc = ConfigFixtures.build(
            context, "skip", ConfigFixtures.PackageHost(
                { server.url + "/v2/checkUpdate" },
                forged,
                ConfigFixtures.dbPackage(context, "items", 5, listOf("new", 5)),
                ConfigFixtures.dbPackage(context, "items", 4, listOf("old", 4)),
                ConfigFixtures.filePackage("notes", 1, 2, "kept")
            )
        )
        ConfigFixtures.awaitStored(cc, "notes", 1)
        ConfigFixtures.awaitStored(cc, "items", 5)
        // Waits for the items trace to report -6 from f() before the files are checked.
        ConfigFixtures.await("download of items v6 rejected") { cc.traceConfig("items").takeIf { it.f() == -6 } }

        assertFalse(stored("skip", "file", "forged@1").exists())
        assertFalse(stored("skip", "database", "items@4").exists())
        // Version 5 stays as the stored items data; neither the forged download nor version 4
        // replaced it.
        assertEquals("[new=5]", cc.create(ItemService::class.java, "items", 1).all().toString())
    }
}
