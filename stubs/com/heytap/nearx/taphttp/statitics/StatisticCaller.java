// Stand-in for the app's statistics sink that HttpStatConfig carries (getStatisticCaller()):
// receives custom events.
package com.heytap.nearx.taphttp.statitics;

import android.content.Context;

import java.util.Map;

public interface StatisticCaller {
    void recordCustomEvent(Context context, int count, String category, String eventId, Map<String, String> props);
}
