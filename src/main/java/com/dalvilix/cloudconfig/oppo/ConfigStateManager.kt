package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.a
import com.heytap.nearx.cloudconfig.bean.b
import com.heytap.nearx.cloudconfig.bean.c
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the trace (bean.b) of every config of a product, the list of configs still to be checked
 * with the server, and the listeners told of updates.
 */
class ConfigStateManager(
    private val owner: ConfigListener,
    private val store: ConfigStore,
    private val logger: ConfigLogger
) : DataSource {

    /**
     * There is one trace per config id. It is created on first use and kept for the life of the
     * manager.
     */
    private val traces = ConcurrentHashMap<String, b>()

    /**
     * Every config the product uses; an update check asks about all of them.
     */
    private val checkingList = CopyOnWriteArrayList<String>()

    private val listeners = CopyOnWriteArrayList<ConfigUpdateListener>()

    override fun attach(listener: ConfigUpdateListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    /**
     * ConcurrentMap's getOrPut uses putIfAbsent, so racing callers all get the same stored trace.
     */
    fun trace(configId: String): b = traces.getOrPut(configId) { b(configId) }

    /**
     * Configs to check with the server.
     */
    fun addConfigIds(configIds: List<String>) {
        configIds.forEach {
            trace(it)
            // Each id is kept once, even when it is added from several paths.
            checkingList.addIfAbsent(it)
        }
    }

    /**
     * Configs just copied from local packages; they are checked with the server too.
     */
    fun addLocalConfigs(configs: List<a>) {
        addConfigIds(configs.map { it.a() })
    }

    /**
     * Configs found in local storage: each trace points at its stored copy and moves to loaded.
     */
    fun refreshConfigs(configs: List<a>) {
        configs.forEach {
            trace(it.a()).apply {
                // filePath takes id, version, type. Here it.c() is the version and it.b() the
                // type, matching c(type) and d(version) in onConfigUpdated.
                c(it.b())
                d(it.c())
                a(store.filePath(it.a(), it.c(), it.b()))
                updateState(c.STATE_LOADED)
            }
        }
        logger.debug("ConfigState", "local configs loaded: $configs")
        // Listeners hear the whole list once, after every trace has been updated.
        listeners.forEach { it.onConfigListUpdated(configs) }
    }

    fun getCheckingList(): List<String?> = checkingList.toList()

    override fun onNetworkChanged(networkType: String) = listeners.forEach { it.onNetworkChanged(networkType) }

    /**
     * A new version of the config was stored at path: its trace moves to updated and the listeners
     * are told.
     */
    fun onConfigUpdated(configId: String, type: Int, version: Int, path: String) {
        trace(configId).apply {
            c(type)
            d(version)
            a(path)
            updateState(c.STATE_UPDATED)
        }
        logger.debug("ConfigState", "config $configId updated to version $version")
        listeners.forEach { it.onConfigUpdated(type, configId, version, path) }
    }

    /**
     * Loading or checking the config failed with errorCode (negative); code tells the step.
     */
    fun notifyFailure(code: Int, configId: String, errorCode: Int, t: Throwable) {
        // The negative errorCode becomes the trace's state, e.g. -2 for a failed check or -3 for
        // no data.
        trace(configId).updateState(errorCode)
        logger.warn("ConfigState", "config $configId failed at step $code with $errorCode: $t")
        // The owner hears of every failure, once per config.
        owner.onLoadFailure(t)
    }
}
