package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.heytap.nearx.cloudconfig.bean.a
import java.io.File

/**
 * The product's config store. Each config is kept as one file in the app's files directory:
 * cloudconfig/<productId>[_test]/<storage type>/<config id>@<version>, storage type 1 (database),
 * 2 (file) or 3 (zip); downloads in progress go to the "temp" directory.
 */
class VersionInfo(
    private val context: Context,
    private val env: CloudEnv,
    private val productId: String,
    private val version: String,
    private val conditions: String,
    private val logger: ConfigLogger,
    private val debuggable: Boolean
) : ConfigStore {

    private val rootDir: File by lazy {
        // Test and release copies live in separate directories, for example cloudconfig/p1 and
        // cloudconfig/p1_test.
        File(context.filesDir, "cloudconfig/" + productId + if (env.isTestEnv) "_test" else "")
    }

    private fun typeDir(type: Int): File = File(
        rootDir, when (type) {
            1 -> "database"
            2 -> "file"
            3 -> "zip"
            else -> "temp"
        }
    )

    override fun filePath(configId: String, fileId: Int, type: Int, extension: String): String {
        val dir = typeDir(type)
        if (!dir.exists()) dir.mkdirs()
        val name = "$configId@$fileId" + if (extension.isNotEmpty()) ".$extension" else ""
        return File(dir, name).absolutePath
    }

    /**
     * Every stored copy: its item (config id, storage type, version) and its file.
     */
    private fun storedCopies(): List<Pair<a, File>> {
        val copies = ArrayList<Pair<a, File>>()
        for (type in 1..3) {
            typeDir(type).listFiles()?.forEach { file ->
                val at = file.name.lastIndexOf('@')
                val fileVersion = if (at > 0) file.name.substring(at + 1).toIntOrNull() else null
                if (fileVersion != null) {
                    copies.add(a(file.name.substring(0, at), type, fileVersion) to file)
                }
            }
        }
        return copies
    }

    /**
     * Gives -1 when no copy of the config is stored.
     */
    override fun fileVersion(configId: String): Int =
        storedCopies().filter { it.first.a() == configId }.maxOfOrNull { it.first.c() } ?: -1

    /**
     * An equal stored version is not skipped; only a newer stored one is.
     */
    override fun shouldSkip(configId: String, version: Int): Boolean = fileVersion(configId) > version

    override fun getConfigVersion(configId: String): Int = fileVersion(configId)

    override fun getLocalVersion(): Int = version()

    override fun loadLocalConfigs(): MutableList<a> {
        val newest = LinkedHashMap<String, Pair<a, File>>()
        // Newest first, so the first copy seen for each id is kept. For equal versions the lower
        // storage type wins, because the sort is stable.
        storedCopies().sortedByDescending { it.first.c() }.forEach { (item, file) ->
            if (newest.containsKey(item.a())) {
                // an older copy of a config already found in a newer version
                logger.debug("VersionInfo", "delete old config copy ${file.name}")
                file.deleteRecursively()
            } else {
                newest[item.a()] = item to file
            }
        }
        return newest.values.map { it.first }.toMutableList()
    }

    /**
     * The product's config version: the newest version of any stored config, or the version the
     * app was built with when that is higher.
     */
    fun version(): Int {
        // Built "5" with stored versions up to 7 gives 7. A non-numeric built version counts as 0,
        // and no stored copies count as 0.
        val built = version.toIntOrNull() ?: 0
        val stored = storedCopies().maxOfOrNull { it.first.c() } ?: 0
        return maxOf(built, stored)
    }

    fun env(): CloudEnv = env

    override fun toString(): String =
        "VersionInfo(productId=$productId, env=$env, version=$version, debuggable=$debuggable, conditions=$conditions)"
}
