// Stand-in for the per-call store (obfuscated name aj): keeps, for each call, its timing marks
// (CallTimings, made on first use), its statistics record (CallStat), the network it used and the DNS
// type of the route it tried last. Entries go away with their calls.
package com.heytap.nearx.tap;

import com.dalvilix.cloudconfig.oppo.CallTimings;
import com.heytap.nearx.okhttp3.Call;
import com.heytap.nearx.taphttp.statitics.bean.CallStat;

import java.util.Map;
import java.util.WeakHashMap;

public final class aj {
    private static final Map<Call, Entry> CALLS = new WeakHashMap<>();

    private aj() {
    }

    private static final class Entry {
        final CallTimings timings = new CallTimings();
        CallStat stat;
        String network;
        Integer dnsType;
    }

    private static Entry entry(Call call) {
        synchronized (CALLS) {
            Entry entry = CALLS.get(call);
            if (entry == null) {
                entry = new Entry();
                CALLS.put(call, entry);
            }
            return entry;
        }
    }

    /** The call's timing marks. */
    public static CallTimings a(Call call) {
        return entry(call).timings;
    }

    /** Binds the call's statistics record. */
    public static void a(Call call, CallStat stat) {
        Entry entry = entry(call);
        synchronized (CALLS) {
            entry.stat = stat;
        }
    }

    /** Records the network the call's connection uses. */
    public static void a(Call call, String network) {
        Entry entry = entry(call);
        synchronized (CALLS) {
            entry.network = network;
        }
    }

    /** Records the DNS type of the route the call is connecting to. */
    public static void b(Call call, int dnsType) {
        Entry entry = entry(call);
        synchronized (CALLS) {
            entry.dnsType = dnsType;
        }
    }

    /** The DNS type of the route the call tried last, or null. */
    public static Integer c(Call call) {
        Entry entry = entry(call);
        synchronized (CALLS) {
            return entry.dnsType;
        }
    }

    /** The call's statistics record, or null when none is bound. */
    public static CallStat d(Call call) {
        Entry entry = entry(call);
        synchronized (CALLS) {
            return entry.stat;
        }
    }
}
