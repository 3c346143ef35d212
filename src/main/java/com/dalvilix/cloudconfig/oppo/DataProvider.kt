package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.heytap.nearx.cloudconfig.bean.b
import com.heytap.nearx.cloudconfig.bean.c
import java.io.File

/**
 * The stored copy of one config that reads go to; it follows the config to each new version.
 */
abstract class DataProvider<T>(protected val context: Context, val configId: String) {

    /**
     * Volatile so a value written by postNewValue is seen by readers on other threads; -1 until a
     * stored version is posted.
     */
    @Volatile
    var version: Int = -1
        private set

    /**
     * An empty path means no stored copy, and storedFile then answers null.
     */
    @Volatile
    var path: String = ""
        private set

    /**
     * The config is now stored in version at path.
     */
    open fun postNewValue(configId: String, version: Int, path: String) {
        this.version = version
        this.path = path
    }

    /**
     * The stored file, or null when the config has none yet.
     */
    protected fun storedFile(): File? = path.takeIf { it.isNotEmpty() }?.let(::File)?.takeIf { it.exists() }

    /**
     * Builds the provider for one config; defaultFactory is the stock choice.
     */
    interface Factory<T> {
        fun create(context: Context, config: b): DataProvider<T>
    }

    companion object {
        /**
         * Chooses the provider by the config's storage type: 1 database, 2 file, 3 zip. A config
         * with a stored copy starts from it, also when its last check failed.
         */
        private val defaultFactory = object : Factory<Any> {
            // Each branch stores its own element type, so the result is cast to DataProvider<Any>
            // to return one type.
            @Suppress("UNCHECKED_CAST")
            override fun create(context: Context, config: b): DataProvider<Any> {
                // Any value other than 2 or 3, unknown ones included, gets a ClassDataProvider.
                val provider = when (config.d()) {
                    2 -> EntityDataProvider(context, config.c())
                    3 -> PropertyDataProvider(context, config.c())
                    else -> ClassDataProvider(context, config.c())
                } as DataProvider<Any>
                // Skipped for STATE_UNPACKED, STATE_INIT and an empty path; the provider then
                // keeps version -1 and no path.
                if (config.f() != c.STATE_UNPACKED && config.f() != c.STATE_INIT && config.h().isNotEmpty()) {
                    provider.postNewValue(config.c(), config.e(), config.h())
                }
                return provider
            }
        }

        /**
         * The same single instance on every call.
         */
        fun defaultFactory(): Factory<*> = defaultFactory
    }
}
