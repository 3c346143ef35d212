/*
 * A logger that filters by level and also forwards to hooks. Every named method maps to one of
 * five levels (log, print and d mean debug; w means warn) and ends in the private print. That
 * method drops messages below the configured level, writes the rest to android.util.Log, then
 * passes them to each hook.
 */
package com.dalvilix.cloudconfig.oppo

import android.util.Log

/**
 * The config client's logger: prints through android.util.Log under "$tag/<sub tag>" when the
 * message's level reaches the configured level, and hands every printed message to the attached
 * hooks.
 */
class ConfigLogger(private val level: LogLevel, private val tag: String) {

    /**
     * Receives each message the logger prints.
     */
    interface LogConfig {
        fun log(level: LogLevel, tag: String, msg: String)
    }

    /**
     * Copy-on-write, so attach can run while another thread is iterating in print; each print sees
     * a snapshot.
     */
    private val hooks = java.util.concurrent.CopyOnWriteArrayList<LogConfig>()

    fun attach(hook: LogConfig) {
        if (!hooks.contains(hook)) hooks.add(hook)
    }

    fun verbose(tag: String, msg: String) = print(LogLevel.LEVEL_VERBOSE, tag, msg)

    fun debug(tag: String, msg: String) = print(LogLevel.LEVEL_DEBUG, tag, msg)

    fun info(tag: String, msg: String) = print(LogLevel.LEVEL_INFO, tag, msg)

    fun warn(tag: String, msg: String) = print(LogLevel.LEVEL_WARNING, tag, msg)

    fun error(tag: String, msg: String) = print(LogLevel.LEVEL_ERROR, tag, msg)

    fun log(tag: String, msg: String) = debug(tag, msg)

    fun print(tag: String, msg: String) = debug(tag, msg)

    fun w(tag: String, msg: String) = warn(tag, msg)

    fun d(tag: String, msg: String) = debug(tag, msg)

    private fun print(msgLevel: LogLevel, subTag: String, msg: String) {
        // Uses LogLevel's own ordering; with the logger set to LEVEL_INFO, debug and verbose
        // messages are neither printed nor passed to hooks.
        if (msgLevel < level) return
        // With the logger tag "cloud" and sub tag "Update", the full tag is "cloud/Update".
        val fullTag = "$tag/$subTag"
        when (msgLevel) {
            LogLevel.LEVEL_VERBOSE -> Log.v(fullTag, msg)
            LogLevel.LEVEL_DEBUG -> Log.d(fullTag, msg)
            LogLevel.LEVEL_INFO -> Log.i(fullTag, msg)
            LogLevel.LEVEL_WARNING -> Log.w(fullTag, msg)
            LogLevel.LEVEL_ERROR -> Log.e(fullTag, msg)
        }
        // Hooks get the full tag and only messages that passed the level check.
        hooks.forEach { it.log(msgLevel, fullTag, msg) }
    }
}
