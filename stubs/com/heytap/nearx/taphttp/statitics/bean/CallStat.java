// Stand-in for CallStat, the statistics record of one call: what HttpStatHelper fills in, plus the
// QUIC and per-attempt fields the project's QuicEventListener writes (all public fields).
package com.heytap.nearx.taphttp.statitics.bean;

import java.util.ArrayList;
import java.util.List;

public final class CallStat {
    public final String host;
    public final String path;
    public final String networkType;

    public long startTime;
    public long endTime;
    public int code;
    public boolean success;
    public boolean ended;
    public final StringBuilder errorMessage = new StringBuilder();
    /** Per connection attempt: the IP, its DNS type and the network. */
    public final List<String> ips = new ArrayList<>();
    public final List<String> dnsTypes = new ArrayList<>();
    public final List<String> networks = new ArrayList<>();

    public String protocol = "";
    public final List<String> protocols = new ArrayList<>();
    public final List<Long> dnsTimes = new ArrayList<>();
    public final List<Long> connectTimes = new ArrayList<>();
    public final List<Long> tlsTimes = new ArrayList<>();
    public final List<Long> requestTimes = new ArrayList<>();
    public final List<Long> responseHeaderTimes = new ArrayList<>();
    public boolean bodyException;

    public long quicStartTime;
    public long quicDnsTime;
    public long quicConnectTime;
    public long quicHeaderTime;
    public long quicBodyTime;
    public String quicDomain = "";
    public final StringBuilder quicErrorMessage = new StringBuilder();
    public boolean quicHeaderSuccess;
    public boolean quicBodySuccess;

    public CallStat(String host, String path, String networkType) {
        this.host = host;
        this.path = path;
        this.networkType = networkType;
    }
}
