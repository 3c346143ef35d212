package com.dalvilix.cloudconfig.oppo

import android.content.Context

/**
 * Reports the outcome status of an operation on a config.
 */
interface StatReporter {
    /**
     *  Results status reported
     *
     *  @param context      context
     *  @param operateType  operation Type
     *  @param configId     config ID
     *  @param status       status
     *  @param content      content
     *
     */
    fun reportStat(
        context: Context,
        operateType: Int,
        configId: String,
        status: String,
        content: MutableMap<String, String>
    )
}
