/*
 * Runs the server side of config updates. checkUpdate drops null ids and ids already downloading,
 * then runs check on the IO pool. check sends each config's type and stored version to the update
 * host, reports configs the server did not name and that have no stored data, and downloads each
 * named config. download holds the config's ConfigGate slot, fetches the package, verifies it with
 * StreamConfigParser, and stores it by storage type: 1 SQLite, 2 file, 3 zip. A failure at any
 * step is reported through the state manager or the request.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Checks configs with the config server and downloads, verifies and stores each newer version
 * it names.
 */
internal class ConfigUpdateTask(
    private val store: ConfigStore,
    private val logger: ConfigLogger,
    private val state: ConfigStateManager,
    private val service: ConfigService,
    private val areaHost: ConfigDependency,
    private val retry: RetryPolicy,
    private val client: CloudConfigClient,
    private val signatureKey: String,
    private val owner: LocalConfigLoader
) {

    /**
     * Starts the check of configIds on the IO pool; false when nothing was asked, because every
     * config is already downloading or no update host is known yet.
     */
    fun checkUpdate(context: Context, configIds: List<String?>): Boolean {
        // Ids filtered out here are ones whose download is running right now; null entries are
        // dropped too.
        val ids = configIds.filterNotNull().filter { !ConfigGate.getInstance().isDownloading(it) }
        val url = areaHost.getUpdateHost()
        // An empty host means no update host has been chosen yet, so nothing is sent.
        if (ids.isEmpty() || url.isEmpty()) {
            logger.warn("UpdateTask", "no update check for $configIds, update host [$url]")
            return false
        }
        TaskDispatcher.execute(Runnable { check(url, ids) })
        return true
    }

    private fun check(url: String, ids: List<String>) {
        val items = ids.map {
            // Version comes from the store; a config with nothing stored is sent with 0 or less.
            CheckUpdateConfigItem(config_code = it, type = state.trace(it).d(), version = store.getConfigVersion(it))
        }
        // Without VersionInfo the env type is 0, the ordinal of RELEASE.
        val envType = (store as? VersionInfo)?.env()?.ordinal ?: 0
        val response = client.checkUpdate(url, items, envType)
        // A non-200 reply marks every asked id failed with -2, so none stays waiting for an
        // answer.
        if (response.response_code != HttpURLConnection.HTTP_OK) {
            retry.onFailure(url)
            ids.forEach {
                state.notifyFailure(1, it, -2, IOException("check update failed with code ${response.response_code}"))
            }
            return
        }
        val updates = response.items.filter { it.config_code in ids }
        // Ids the server left out that have a stored version above 0 keep that copy; only ids with
        // nothing stored fail with -3.
        ids.filter { id -> updates.none { it.config_code == id } }.forEach {
            // nothing on the server and nothing stored: the config has no data
            if (store.getConfigVersion(it) <= 0) {
                state.notifyFailure(1, it, -3, IllegalStateException("no data for config $it"))
            }
        }
        updates.forEach { download(it) }
    }

    private fun download(item: UpdateConfigItem) {
        val configId = item.config_code ?: return
        // The gate is taken again here because another check may have started this download after
        // checkUpdate filtered.
        if (!ConfigGate.getInstance().start(configId)) return
        val request = owner.buildRequest(item)
        try {
            // The same timeout serves connect and read; -1 leaves the write timeout unset.
            val timeout = retry.getTimeout().toInt()
            val response = service.execute(
                ConfigRequest.Builder().url(item.url.orEmpty()).setTimeout(timeout, timeout, -1).build()
            )
            val body = response.body()
            // A non-2xx status or an empty body becomes an IOException, handled by the catch
            // below.
            if (!response.isSuccess() || body == null) {
                throw IOException("download of $configId failed: ${response.code()} ${response.message()}")
            }
            val result = StreamConfigParser(store, ByteArrayInputStream(body), signatureKey) { state.trace(it) }.load()
            val data = result.data
            // A package the parser rejects fails with -6; the early return still passes through
            // finally, which frees the gate.
            if (!result.success || data == null) {
                state.notifyFailure(1, configId, -6, IllegalStateException("package of $configId rejected"))
                return
            }
            // A storage type other than 1, 2 or 3 is not stored, so storedPath stays unset and the
            // owner is not told.
            when (data.b()) {
                1 -> SqliteConfigProvider(store, result, request).getResult()
                2 -> FileConfigProvider(store, result, request).getResult()
                3 -> ZipConfigCopier(store, result, request).getResult()
                else -> Unit
            }
            // Only a provider that set storedPath leads to onConfigResult.
            if (request.storedPath != null) {
                owner.onConfigResult(data)
            }
        } catch (e: Exception) {
            // Retry is told the config id here, but the update URL in check.
            retry.onFailure(configId)
            request.onError(e)
        } finally {
            // The gate is always freed, so a later check can download this config again.
            ConfigGate.getInstance().finish(configId)
        }
    }

    /**
     * The config's new version is stored: its trace and the listeners learn of it.
     */
    fun notifyResult(configId: String, type: Int, version: Int) {
        // The path is built from the same id, version and type that store.filePath uses for stored
        // copies, so listeners get where the new version is.
        state.onConfigUpdated(configId, type, version, store.filePath(configId, version, type))
    }
}
