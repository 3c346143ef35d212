package com.dalvilix.cloudconfig.oppo

import android.content.Context

/**
 * The statistics handler used when the app gives none: it writes each stat to the config log.
 */
class StatReporterImpl(private val context: Context, private val logger: ConfigLogger) : StatReporter {
    override fun reportStat(
        context: Context,
        operateType: Int,
        configId: String,
        status: String,
        content: MutableMap<String, String>
    ) {
        // Nothing is sent anywhere. The stat is only written as one debug line, with content in
        // map form such as {a=1}.
        logger.debug("Statistics", "type:$operateType, configId:$configId, status:$status, content:$content")
    }
}
