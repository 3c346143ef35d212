// Stand-in for HttpStatHelper, the per-call statistics of the HTTP stack: it opens a CallStat for a
// sampled call, fills in connection attempts, codes and errors, reports the finished call once to
// the app's statistics sink, and keeps unknown-host failures in the stack's SharedPreferences.
package com.heytap.nearx.taphttp.statitics;

import android.content.SharedPreferences;

import com.dalvilix.cloudconfig.oppo.CallTimings;
import com.dalvilix.cloudconfig.oppo.DnsType;
import com.heytap.nearx.taphttp.core.HeyCenter;
import com.heytap.nearx.taphttp.statitics.bean.CallStat;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public final class HttpStatHelper {
    /** Category under which the HTTP stack reports its events. */
    public static final String APP_CODE = "http_stat";
    static final String EVENT_CALL = "http_call";
    static final String KEY_UNKNOWN_HOST = "unknown_host_";

    private final HeyCenter center;
    private final HttpStatConfig config;
    private final SharedPreferences prefs;
    private final Random random = new Random();

    public HttpStatHelper(HeyCenter center, HttpStatConfig config, SharedPreferences prefs) {
        this.center = center;
        this.config = config;
        this.prefs = prefs;
    }

    /** A new record for the call, or null when statistics are off or the call is not sampled. */
    public CallStat callStart(String host, String path, String networkType) {
        if (!config.getEnable() || random.nextInt(100) >= config.getSampleRatio()) return null;
        CallStat stat = new CallStat(host, path, networkType);
        stat.startTime = System.currentTimeMillis();
        return stat;
    }

    public void callException(CallStat stat, IOException e) {
        appendError(stat, e);
    }

    public void connFailed(CallStat stat, String ip, DnsType dnsType, IOException e) {
        synchronized (stat) {
            stat.ips.add(ip);
            stat.dnsTypes.add(String.valueOf(dnsType));
        }
        appendError(stat, e);
    }

    public void connAcquire(CallStat stat, String ip, DnsType dnsType, String network) {
        synchronized (stat) {
            stat.ips.add(ip);
            stat.dnsTypes.add(String.valueOf(dnsType));
            stat.networks.add(network);
        }
    }

    public void callResponseHeadersEnd(CallStat stat, int code, String protocol) {
        synchronized (stat) {
            stat.code = code;
            stat.protocol = protocol;
        }
    }

    public void callQuicEnd(CallStat stat, boolean success) {
        stat.quicHeaderSuccess = success;
    }

    public void callQuicBody(CallStat stat, boolean success) {
        stat.quicBodySuccess = success;
    }

    /** Ends the call's record and reports it; a record is reported once, later ends are ignored. */
    public void callEnd(CallStat stat, boolean success) {
        Map<String, String> props;
        synchronized (stat) {
            if (stat.ended) return;
            stat.ended = true;
            stat.success = success;
            stat.endTime = System.currentTimeMillis();
            props = toProps(stat);
        }
        StatisticCaller caller = config.getStatisticCaller();
        if (caller != null) {
            caller.recordCustomEvent(center.getContext(), 1, APP_CODE, EVENT_CALL, props);
        }
    }

    /** Keeps the host and DNS time of a call whose host did not resolve. */
    public void saveHttpUnknownHostMessage(CallStat stat, CallTimings timings) {
        long dnsMillis = timings.dnsEndTime() - timings.dnsStartTime();
        prefs.edit()
                .putString(KEY_UNKNOWN_HOST + stat.host, "dns " + dnsMillis + " ms, " + stat.errorMessage)
                .apply();
    }

    private static void appendError(CallStat stat, IOException e) {
        synchronized (stat) {
            if (stat.errorMessage.length() > 0) stat.errorMessage.append("; ");
            stat.errorMessage.append(e);
        }
    }

    private static Map<String, String> toProps(CallStat stat) {
        Map<String, String> props = new LinkedHashMap<>();
        props.put("host", stat.host);
        props.put("path", stat.path);
        props.put("network_type", stat.networkType);
        props.put("success", String.valueOf(stat.success));
        props.put("code", String.valueOf(stat.code));
        props.put("time", String.valueOf(stat.endTime - stat.startTime));
        props.put("protocol", stat.protocol);
        props.put("protocols", String.join(",", stat.protocols));
        props.put("ips", String.join(",", stat.ips));
        props.put("dns_types", String.join(",", stat.dnsTypes));
        props.put("networks", String.join(",", stat.networks));
        props.put("dns_times", stat.dnsTimes.toString());
        props.put("connect_times", stat.connectTimes.toString());
        props.put("tls_times", stat.tlsTimes.toString());
        props.put("request_times", stat.requestTimes.toString());
        props.put("response_header_times", stat.responseHeaderTimes.toString());
        props.put("error", stat.errorMessage.toString());
        return props;
    }
}
