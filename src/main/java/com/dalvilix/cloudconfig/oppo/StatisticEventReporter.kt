/*
 * Passes CloudConfig statistic events to the caller from HttpStatConfig. If getStatisticCaller
 * returns null, the event is dropped.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.heytap.nearx.taphttp.statitics.HttpStatConfig

class StatisticEventReporter(
    private val statConfig: HttpStatConfig
) : StatReporter {

    override fun reportStat(
        context: Context,
        count: Int,
        category: String,
        eventId: String,
        props: MutableMap<String, String>
    ) {
        statConfig.getStatisticCaller()?.run {
            recordCustomEvent(context, count, category, eventId, props)
        }
    }
}
