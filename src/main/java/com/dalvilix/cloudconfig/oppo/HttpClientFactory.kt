/*
 * Builds a HeyCenter from a HeyConfig in two stages. build creates the center, registers its
 * global services and per-center components, and optionally installs a trace interceptor and a DNS
 * resolver. It then submits PostInitTask to the thread pool. That task calls buildHttpClient,
 * which assembles the CloudConfig client and attaches its version header handlers, so the client
 * appears only after build has returned.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.util.concurrent.ExecutorService

object HttpClientFactory {
    private fun buildClientBuilder(
        productId: String,
        region: String,
        env: ApiEnv,
        appChannel: String,
        appBuildNumber: String,
        logLevel: LogLevel,
        center: HeyCenter,
        statConfig: HttpStatConfig
    ): CloudConfig.Builder {
        // This depends on build having registered RequestHandler earlier; the cast throws if the
        // service is absent.
        val requestHandler = HeyCenter.getService(RequestHandler::class.java) as RequestHandler
        return CloudConfig.Builder()
            .setProductId(productId)
            .setAreaHost(OppoAreaHost())
            .setEnv(if (isTest(env)) CloudEnv.TEST else CloudEnv.RELEASE)
            .setLogLevel(logLevel)
            .setParams(ConfigParams(appChannel, appBuildNumber, region))
            .setStatisticHandler(
                StatisticEventReporter(statConfig),
                statConfig.sampleRatio
            )
            .setExceptionHandler(ErrorLogReporter(center))
            .setClient(RequestExecutor(requestHandler))
    }

    internal fun buildHttpClient(
        center: HeyCenter,
        config: HeyConfig
    ): CloudConfig? {
        val ipv6Config = config.iPv6Config
        val traceConfig = config.appTraceConfig
        val statConfig = config.statConfig
        val env = config.apiEnv
        val productId = config.cloudProductId
        val region = config.cloudRegion
        val logLevel = config.logLevel
        val appChannel = config.channelId
        val appBuildNumber = config.builderNum
        val context = center.getContext()
        // A blank product id means no client is built and null is returned, and the header
        // handlers are not attached.
        val localClient = if (!productId.isBlank()) {
            val builder = buildClientBuilder(
                productId,
                region,
                env,
                appChannel,
                appBuildNumber,
                logLevel,
                center,
                statConfig
            )
            // The resolver and class list follow the two switches. With both on, all three classes
            // are used; with IPv6 only, the ipswitcher and retry classes; with trace only, the
            // trace and retry classes. The retry class is in every case.
            if (ipv6Config.useIpv6Switcher && traceConfig.isEnabled()) {
                builder.setConfigParser(
                    Ipv6TraceServiceUrlResolver(
                        ipv6Config,
                        traceConfig
                    ),
                    com.heytap.ipswitcher.config.c::class.java,
                    com.heytap.nearx.okhttp.trace.b::class.java,
                    com.heytap.retry.c::class.java
                )
            } else if (ipv6Config.useIpv6Switcher) {
                builder.setConfigParser(
                    Ipv6ServiceUrlResolver(ipv6Config), com.heytap.ipswitcher.config.c::class.java,
                    com.heytap.retry.c::class.java
                )
            } else {
                if (traceConfig.isEnabled()) {
                    builder.setConfigParser(
                        TraceServiceUrlResolver(traceConfig),
                        com.heytap.nearx.okhttp.trace.b::class.java,
                        com.heytap.retry.c::class.java
                    )
                } else {
                    // With neither switch on, only the retry class is configured, and
                    // DefaultServiceUrlResolver answers it.
                    builder.setConfigParser(
                        DefaultServiceUrlResolver(),
                        com.heytap.retry.c::class.java
                    )
                }
            }
            builder.build(context)
        } else {
            null
        }
        // Both handlers share the client. Requests carry its version, and responses with a
        // matching product trigger notifyUpdate.
        if (localClient != null) {
            center.addResponseHeaderInterceptors(
                ConfVersionHeaderListener(
                    localClient,
                    center,
                    productId
                )
            )
            center.addRequestHeaderHandle(ConfVersionRequestHandler(localClient))
        }
        return localClient
    }

    /** Creates the [HeyCenter] for the given client builder, or returns null without a config. */
    fun build(builder: OkHttpClient.Builder, config: HeyConfig?): HeyCenter? {
        var traceRecorder: TraceRecorder? = null
        // A null config returns before anything is registered.
        if (config == null) {
            return null
        }
        // A missing context fails here with an IllegalArgumentException carrying this message.
        require(config.context != null) { "ensure you have set correct application Context !!" }
        val logger = Logger(config.logLevel)
        config.logHook?.let { logger.setLogHook(it) }
        val center = HeyCenter(config.context, logger)
        logger.i("HeyTap init", "config is $config")
        // These three go through HeyCenter.addService rather than onto this center instance.
        // buildClientBuilder later looks up RequestHandler this way.
        HeyCenter.addService(CoreService::class.java, com.heytap.nearx.tap.ao())
        HeyCenter.addService(RequestHandler::class.java, com.heytap.nearx.tap.k())
        HeyCenter.addService(ContextService::class.java, ContextServiceImpl(config.context, logger))
        center.regComponent(
            IdProvider::class.java,
            DefaultIdProvider(config.context, logger, config.heyTapId.toSafeString())
        )
        // The suffix gets a leading underscore only when appId is non-empty: appId "news" gives
        // "_news", and an empty appId gives no suffix.
        val dbFileSuffix = if (config.appId.isEmpty()) config.appId else "_" + config.appId
        val storageNames = AppStorageNames(config.context, logger, config.appId)
        // The preferences are private to the app. They are shared by the stat helper and the DNS
        // resolver.
        val spConfig = config.context.getSharedPreferences(storageNames.spName(), Context.MODE_PRIVATE)
        val database = HttpDatabase.create(config.context, center.getLogger(), storageNames.dbName(), dbFileSuffix)
        if (config.statConfig.enable) {
            center.regComponent(HttpStatHelper::class.java, HttpStatHelper(center, config.statConfig, spConfig))
        }
        // The caller's pool is preferred, otherwise the center's IO pool is used. It runs both the
        // DNS refresh and PostInitTask.
        val threadPool: ExecutorService = config.threadPool ?: HeyCenter.getIOExcPool()
        val ipv6Switcher = Ipv6Switcher.getInstance()
        if (config.iPv6Config.useIpv6Switcher) {
            // Only attached here. PostInitTask starts the switcher once the client exists.
            ipv6Switcher.attach(center)
        }
        if (config.appTraceConfig.isEnabled()) {
            val traceProvider = com.heytap.nearx.tap.a.a(config.cloudProductId, logger)
            // traceRecorder stays null when tracing is off, and is passed to DnsResolver either
            // way.
            traceRecorder = TraceRecorder(traceProvider)
            // replace any trace interceptor added before
            val iterator = builder.interceptors().iterator()
            // Removing through the iterator lets the list change while it is walked. It leaves one
            // com.heytap.nearx.okhttp.trace.a instance after the add below.
            while (iterator.hasNext()) {
                if (iterator.next() is com.heytap.nearx.okhttp.trace.a) {
                    iterator.remove()
                }
            }
            builder.addInterceptor(com.heytap.nearx.okhttp.trace.a(logger, traceRecorder))
        }
        val httpDnsConfig = config.httpDnsConfig
        // Either HTTP DNS or external DNS is enough to create the resolver.
        if (httpDnsConfig.isHttpDnsEnabled() || config.extDnsConf.isExtDnsEnabled()) {
            val dnsEnv = DnsEnvironment(config.apiEnv, httpDnsConfig.region())
            val dnsResolver = DnsResolver(
                center,
                dnsEnv,
                httpDnsConfig,
                config.extDnsConf,
                database,
                spConfig,
                traceRecorder,
                threadPool
            )
            // The refresh runs in the background, and the resolver is registered right after it is
            // submitted.
            threadPool.execute(DnsRefreshTask(dnsResolver))
            center.regComponent(DnsLookup::class.java, dnsResolver)
        }
        if (config.enableQuic) {
            // Any Throwable from creating this component is logged, and init continues without it.
            try {
                center.regComponent(com.heytap.nearx.tap.dk::class.java, com.heytap.nearx.tap.dk())
            } catch (e: Throwable) {
                logger.e("HeyTap init", e.message.toSafeString())
            }
        }
        // Submitted last, after the services it relies on (RequestHandler, stat helper, IPv6
        // attach) are in place.
        threadPool.execute(PostInitTask(config, center, ipv6Switcher, logger))
        // A null or empty configured user agent falls back to the generated value.
        val defUserAgent = if (!config.defUserAgent.isNullOrEmpty()) {
            config.defUserAgent
        } else {
            com.heytap.nearx.tap.aw.a()
        }
        center.setDefaultUserAgent(defUserAgent)
        // The callback is set only when one is configured.
        if (config.unexpectedCallback != null) {
            center.setUnexpectedCallback(config.unexpectedCallback)
        }
        return center
    }
}
