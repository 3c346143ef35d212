package com.dalvilix.cloudconfig.oppo

import android.util.Log

/**
 * Logger of the HTTP layer: prints messages at or above its level to logcat, or hands them to the
 * hook when one is set.
 */
class Logger(private val logLevel: LogLevel) {

    /** Receives every message that passes the level instead of logcat. */
    fun interface LogHook {
        fun log(level: LogLevel, tag: String, msg: String, throwable: Throwable?)
    }

    @Volatile
    private var logHook: LogHook? = null

    fun setLogHook(hook: LogHook) {
        logHook = hook
    }

    @JvmOverloads
    fun v(tag: String, msg: String, throwable: Throwable? = null) =
        print(LogLevel.LEVEL_VERBOSE, Log.VERBOSE, tag, msg, throwable)

    @JvmOverloads
    fun d(tag: String, msg: String, throwable: Throwable? = null) =
        print(LogLevel.LEVEL_DEBUG, Log.DEBUG, tag, msg, throwable)

    @JvmOverloads
    fun i(tag: String, msg: String, throwable: Throwable? = null) =
        print(LogLevel.LEVEL_INFO, Log.INFO, tag, msg, throwable)

    @JvmOverloads
    fun w(tag: String, msg: String, throwable: Throwable? = null) =
        print(LogLevel.LEVEL_WARNING, Log.WARN, tag, msg, throwable)

    @JvmOverloads
    fun e(tag: String, msg: String, throwable: Throwable? = null) =
        print(LogLevel.LEVEL_ERROR, Log.ERROR, tag, msg, throwable)

    private fun print(level: LogLevel, priority: Int, tag: String, msg: String, throwable: Throwable?) {
        // LogLevel runs from verbose to error, so a message passes when its level is not below the
        // logger's.
        if (level < logLevel) return
        val hook = logHook
        if (hook != null) {
            hook.log(level, tag, msg, throwable)
        } else {
            val text = if (throwable != null) msg + "\n" + Log.getStackTraceString(throwable) else msg
            Log.println(priority, tag, text)
        }
    }
}
