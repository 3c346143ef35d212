package com.dalvilix.cloudconfig.oppo

import java.util.Collections

/**
 * Keeps the ids of configs whose download is running, so a second check does not start another.
 */
class ConfigGate private constructor() {

    /**
     * The set is synchronized, so when two threads start the same id, add lets only one of them
     * win.
     */
    private val downloading: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /**
     * This is only a hint; start is the call that claims the id.
     */
    fun isDownloading(configId: String): Boolean = downloading.contains(configId)

    /**
     * False when the config is already downloading.
     */
    fun start(configId: String): Boolean = downloading.add(configId)

    /**
     * This must follow every successful start, or the config stays blocked from downloading.
     */
    fun finish(configId: String) {
        downloading.remove(configId)
    }

    companion object {
        private val instance = ConfigGate()

        @JvmStatic
        fun getInstance(): ConfigGate = instance
    }
}
