// Stand-in for HeyConfig, the settings of the HTTP stack that HttpClientFactory.build reads:
// context and product, environment and logging, thread pool, IPv6, trace, statistics, DNS, QUIC,
// network detection, crash collection and user agent. A Java bean: callers read every setting as a
// property.
package com.heytap.nearx.okhttp.extension;

import android.content.Context;

import com.dalvilix.cloudconfig.oppo.ApiEnv;
import com.dalvilix.cloudconfig.oppo.LogLevel;
import com.dalvilix.cloudconfig.oppo.Logger;
import com.dalvilix.cloudconfig.oppo.TraceConfig;
import com.heytap.nearx.http.detector.DetectListener;
import com.heytap.nearx.okhttp.extension.api.ExtDnsConf;
import com.heytap.nearx.okhttp.extension.api.HttpDnsConfig;
import com.heytap.nearx.okhttp.extension.api.IPv6Config;
import com.heytap.nearx.taphttp.core.UnexpectedCallback;
import com.heytap.nearx.taphttp.statitics.HttpStatConfig;

import java.util.concurrent.ExecutorService;

public final class HeyConfig {
    private Context context;
    private String cloudProductId = "";
    private String cloudRegion = "";
    private ApiEnv apiEnv = ApiEnv.RELEASE;
    private LogLevel logLevel = LogLevel.LEVEL_ERROR;
    private Logger.LogHook logHook;
    private String channelId = "";
    private String builderNum = "";
    private String heyTapId;
    private String appId = "";
    private ExecutorService threadPool;
    private IPv6Config iPv6Config = new IPv6Config(false, "");
    private TraceConfig appTraceConfig = new TraceConfig();
    private HttpStatConfig statConfig = new HttpStatConfig(false, 100, null);
    private HttpDnsConfig httpDnsConfig = new HttpDnsConfig(false, "");
    private ExtDnsConf extDnsConf = new ExtDnsConf(false);
    private boolean enableQuic = false;
    private boolean enableNetDetect = false;
    private boolean enableCollector = false;
    private String defUserAgent;
    private UnexpectedCallback unexpectedCallback;
    private DetectListener detectListener;

    /** Application context; required. */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** Config-server product id; blank skips the config client. */
    public String getCloudProductId() {
        return cloudProductId;
    }

    public void setCloudProductId(String cloudProductId) {
        this.cloudProductId = cloudProductId;
    }

    public String getCloudRegion() {
        return cloudRegion;
    }

    public void setCloudRegion(String cloudRegion) {
        this.cloudRegion = cloudRegion;
    }

    public ApiEnv getApiEnv() {
        return apiEnv;
    }

    public void setApiEnv(ApiEnv apiEnv) {
        this.apiEnv = apiEnv;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    /** Receives the HTTP logger's messages instead of logcat, or null. */
    public Logger.LogHook getLogHook() {
        return logHook;
    }

    public void setLogHook(Logger.LogHook logHook) {
        this.logHook = logHook;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getBuilderNum() {
        return builderNum;
    }

    public void setBuilderNum(String builderNum) {
        this.builderNum = builderNum;
    }

    public String getHeyTapId() {
        return heyTapId;
    }

    public void setHeyTapId(String heyTapId) {
        this.heyTapId = heyTapId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** Pool for DNS refresh and post-init work; null uses HeyCenter's IO pool. */
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public void setThreadPool(ExecutorService threadPool) {
        this.threadPool = threadPool;
    }

    public IPv6Config getIPv6Config() {
        return iPv6Config;
    }

    public void setIPv6Config(IPv6Config iPv6Config) {
        this.iPv6Config = iPv6Config;
    }

    public TraceConfig getAppTraceConfig() {
        return appTraceConfig;
    }

    public void setAppTraceConfig(TraceConfig appTraceConfig) {
        this.appTraceConfig = appTraceConfig;
    }

    public HttpStatConfig getStatConfig() {
        return statConfig;
    }

    public void setStatConfig(HttpStatConfig statConfig) {
        this.statConfig = statConfig;
    }

    public HttpDnsConfig getHttpDnsConfig() {
        return httpDnsConfig;
    }

    public void setHttpDnsConfig(HttpDnsConfig httpDnsConfig) {
        this.httpDnsConfig = httpDnsConfig;
    }

    public ExtDnsConf getExtDnsConf() {
        return extDnsConf;
    }

    public void setExtDnsConf(ExtDnsConf extDnsConf) {
        this.extDnsConf = extDnsConf;
    }

    public boolean getEnableQuic() {
        return enableQuic;
    }

    public void setEnableQuic(boolean enableQuic) {
        this.enableQuic = enableQuic;
    }

    public boolean getEnableNetDetect() {
        return enableNetDetect;
    }

    public void setEnableNetDetect(boolean enableNetDetect) {
        this.enableNetDetect = enableNetDetect;
    }

    public boolean getEnableCollector() {
        return enableCollector;
    }

    public void setEnableCollector(boolean enableCollector) {
        this.enableCollector = enableCollector;
    }

    /** User-Agent for requests that set none; null or empty uses the client's. */
    public String getDefUserAgent() {
        return defUserAgent;
    }

    public void setDefUserAgent(String defUserAgent) {
        this.defUserAgent = defUserAgent;
    }

    public UnexpectedCallback getUnexpectedCallback() {
        return unexpectedCallback;
    }

    public void setUnexpectedCallback(UnexpectedCallback unexpectedCallback) {
        this.unexpectedCallback = unexpectedCallback;
    }

    public DetectListener getDetectListener() {
        return detectListener;
    }

    public void setDetectListener(DetectListener detectListener) {
        this.detectListener = detectListener;
    }

    @Override
    public String toString() {
        return "HeyConfig{productId=" + cloudProductId + ", region=" + cloudRegion + ", env=" + apiEnv
                + ", logLevel=" + logLevel + ", appId=" + appId + ", ipv6=" + iPv6Config.getUseIpv6Switcher()
                + ", trace=" + appTraceConfig.isEnabled() + ", stat=" + statConfig.getEnable()
                + ", httpDns=" + httpDnsConfig.isHttpDnsEnabled() + ", extDns=" + extDnsConf.isExtDnsEnabled()
                + ", quic=" + enableQuic + ", netDetect=" + enableNetDetect + ", collector=" + enableCollector + "}";
    }
}
