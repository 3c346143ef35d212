/*
 * Declares a leveled reporting contract: entries keyed by level, module id and code, optionally
 * with a message or throwable. It also covers plain text, warnings, attached reporters and lists
 * of a entries.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.a

interface LogReporter {
    fun log(level: Int, moduleId: String, code: Int)

    fun logWithMessage(level: Int, moduleId: String, code: Int, msg: String)

    fun logWithError(level: Int, moduleId: String, code: Int, th: Throwable?)

    fun attach(newLogger: LogReporter)

    fun logText(text: String)

    fun logAll(textList: MutableList<String>)

    fun warn(level: Int, moduleId: String, code: Int)

    fun warnText(text: String)

    fun uploadConfigs(configs: MutableList<a>)

    fun reportConfigs(configs: MutableList<a>)

}
