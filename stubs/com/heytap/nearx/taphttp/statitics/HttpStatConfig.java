// Stand-in for HttpStatConfig, the statistics settings of the HTTP stack: whether call statistics
// are on, the percentage of calls sampled (1 to 100), and the app's statistics sink.
package com.heytap.nearx.taphttp.statitics;

public final class HttpStatConfig {
    private final boolean enable;
    private final int sampleRatio;
    private final StatisticCaller statisticCaller;

    public HttpStatConfig(boolean enable, int sampleRatio, StatisticCaller statisticCaller) {
        this.enable = enable;
        this.sampleRatio = sampleRatio;
        this.statisticCaller = statisticCaller;
    }

    public boolean getEnable() {
        return enable;
    }

    public int getSampleRatio() {
        return sampleRatio;
    }

    /** The sink for statistic events, or null when the app gave none. */
    public StatisticCaller getStatisticCaller() {
        return statisticCaller;
    }
}
