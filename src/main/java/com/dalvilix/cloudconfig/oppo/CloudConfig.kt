/*
 * Builds and holds one configuration instance per product and parameter key: it loads local byte
 * sources, keeps one data provider per config id, and sends network update requests through a
 * local config loader. The Builder checks its settings and reuses a live instance held weakly in
 * the companion map. Otherwise it constructs a new instance, registers the stat, error, HTTP, area
 * host, retry and network services, and calls initialize. initialize syncs local sources on a
 * background task, then sets the initialized flag and, when the network is available, requests
 * configs. Every request goes through forceUpdate, which stamps lastUpdateTime on success;
 * checkUpdate and notifyUpdate throttle on that stamp.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import android.content.IntentFilter
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor is private, so instances come only from Builder.build. As a CompositeReporter,
 * the instance forwards events and errors to whichever StatReporter and ErrorSink services are
 * registered.
 */
class CloudConfig private constructor(
    private val context: Context,
    private val env: CloudEnv,
    private val logger: ConfigLogger,
    sampleRatio: Int,
    private val dataProviderFactory: DataProvider.Factory<*>,
    private val entityConverterFactory: DefaultConverterFactory,
    private val entityAdaptFactories: MutableList<CallAdapter.Factory>,
    private val sources: MutableList<ByteSource>,
    private val services: List<Class<*>>,
    private val productId: String,
    version: String,
    private val configParams: MatchConditions,
    /*是否等待首次加载完成*/
    private val fireUntilFetched: Boolean,
    private val debuggable: Boolean
) : CompositeReporter {

    /**
     * Holds a single factory, which findConverter scans from the front.
     */
    private val converterAdapters: List<ConverterFactory> =
        listOf(CoreEntityConverter.getFactory())

    /**
     * Receives this instance; service creation, annotation parsing, parser registration and config
     * id binding are all delegated to it.
     */
    private val serviceFactory: CloudConfigProxyManager = CloudConfigProxyManager(this)

    private val serviceRegistry: ServiceRegistry = ServiceRegistry()

    /**
     * Keyed by config id. getOrCreateModule reads and overwrites entries, and onConfigChecked
     * inspects the type of the stored provider.
     */
    private val moduleCache: ConcurrentHashMap<String, DataProvider<*>> = ConcurrentHashMap()

    /**
     * Built from the parameter string. Its version() feeds notifyUpdate's comparison and
     * getProductVersion.
     */
    private val versionInfo: VersionInfo = VersionInfo(
        context,
        env,
        productId,
        version,
        configParams.toString(),
        logger,
        debuggable
    )

    /**
     * Every sync, trace, per-config check and network request in this class goes through this
     * loader.
     */
    private val dataSourceManager = LocalConfigLoader.create(
        this, productId, sampleRatio, versionInfo, configParams
    )

    /*标志初始化是否完成*/
    private val initialized: AtomicBoolean = AtomicBoolean(false)

    /**
     * Starts at zero, so the first check passes both throttles. Only a successful forceUpdate
     * moves it forward.
     */
    private var lastUpdateTime: Long = 0

    /**
     * Assigned only in initialize, and only when debuggable is set.
     */
    private var receiver: com.heytap.nearx.cloudconfig.h.a? = null

    /**
     * Delegates to the match conditions built by Builder.buildParams.
     */
    fun getConfigKey(): String {
        return configParams.configKey()
    }

    fun getContext(): Context = context

    fun getLogger(): ConfigLogger = logger

    fun isFireUntilFetched(): Boolean = fireUntilFetched

    fun debuggable(): Boolean = debuggable

    fun traceConfig(module: String): com.heytap.nearx.cloudconfig.bean.b {
        return dataSourceManager.getConfigManager().trace(module)
    }

    /**
     * Passing null as skipPast makes the search start at the first registered factory, because
     * indexOf(null) is -1 and adding one gives 0.
     */
    fun getCallAdapter(returnType: Type, annotations: Array<Annotation>): CallAdapter<*, *> {
        return findCallAdapter(null, returnType, annotations)
    }

    /**
     * Never actually returns null: findConverter throws IllegalArgumentException when no factory
     * matches.
     */
    fun <In, Out> getConverter(inType: Type, outType: Type): Converter<In, Out>? {
        return findConverter(null, inType, outType)
    }

    fun getOrCreateModule(
        category: String,
        defaultVersion: Int,
        isStatic: Boolean = false
    ): DataProvider<*>? {
        // A non-static call reuses any cached provider. A static call always traces the config
        // again, builds a new provider and replaces the cache entry.
        val module: DataProvider<*>?
        if (!isStatic && moduleCache.containsKey(category)) {
            module = moduleCache[category]
        } else {
            val config = traceConfig(category)
            if (config.d() == 0) {
                config.c(defaultVersion)
            }
            // Refreshes only once initialization has completed; refreshConfig applies the same
            // guard itself.
            if (this.initialized.get() && config.a()) {
                this.refreshConfig(category)
            }
            // A new provider is built for each cache miss or static call, and the listener
            // registered below pushes values to this provider only.
            val provider = dataProviderFactory.create(context, config)
            // push new values to the provider once the config is in a deliverable state
            config.a { _ ->
                if (com.heytap.nearx.cloudconfig.bean.c.a(config.f()) ||
                    com.heytap.nearx.cloudconfig.bean.c.b(config.f())
                ) {
                    provider.postNewValue(config.c(), config.e(), config.h())
                }
            }
            // Replaces any earlier provider stored for this category.
            moduleCache[category] = provider
            module = provider
        }
        return module
    }

    /**
     * Returns this so that calls can be chained.
     */
    fun addSource(source: ByteSource): CloudConfig {
        sources.add(source)
        return this
    }

    fun <H : Any> resolveMethod(
        method: Method,
        callType: Int,
        returnType: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ): ParamHandler<H>? {
        return serviceFactory.parseAnnotation(method, callType, returnType, annotations, annotation)
    }

    fun <T : Any> getService(service: Class<T>): T? {
        return this.serviceRegistry.getService(service)
    }

    /**
     * A non-empty configId is bound together with its default version before the proxy is created.
     * An empty one is only logged, and creation still goes ahead with the empty id.
     */
    fun <T : Any> create(service: Class<T>, configId: String, defaultVersion: Int): T {
        if (configId.isNotEmpty()) {
            serviceFactory.bindConfigId(service, configId, defaultVersion)
        } else {
            logger.error(
                "Create",
                "create方法中配置项config_code 参数没有设置，请检查设置..."
            )
        }
        return serviceFactory.create(service, configId, defaultVersion)
    }

    fun getProductVersion(): Pair<String, Int> {
        return productId to versionInfo.version()
    }

    /**
     * Synchronized, and needs both network availability and the 90-second window. It then requests
     * only when the announced version is strictly newer: with a stored 5, notifying 5 does
     * nothing, while notifying 6 calls forceUpdate with an empty list.
     */
    @Synchronized
    fun notifyUpdate(version: Int) {
        logWarn("notify Update :productId $productId, new version $version")
        if (!isGatewayEnabled() || !canRequestUpdate()) return
        if (version > this.versionInfo.version()) {
            forceUpdate()
        }
    }

    /**
     * Duplicates are ignored, a position at or past the end appends, and a negative position is
     * clamped to 0. With two factories, position 5 appends at index 2, position -3 inserts at
     * index 0, and position 1 inserts between them. The order matters because findCallAdapter
     * returns the first match.
     */
    fun addCallAdapterFactory(position: Int, factory: CallAdapter.Factory) {
        if (entityAdaptFactories.contains(factory)) return
        if (position >= entityAdaptFactories.size) {
            entityAdaptFactories.add(factory)
        } else {
            entityAdaptFactories.add(Math.max(0, position), factory)
        }
    }

    /**
     * Types 1, 2 and 3 map to ClassDataProvider, EntityDataProvider and PropertyDataProvider. A
     * missing entry, or one of another kind, is rebuilt as static, with the type number passed as
     * defaultVersion.
     */
    fun onConfigChecked(type: Int, category: String, version: Int) {
        logWarn("onConfigChecked: NetWork configType:$type, configId:$category, version:$version", "ConfigState")
        when (type) {
            1 -> if (moduleCache[category] !is ClassDataProvider) {
                getOrCreateModule(category, 1, true)
            }
            2 -> if (moduleCache[category] !is EntityDataProvider) {
                getOrCreateModule(category, 2, true)
            }
            3 -> if (moduleCache[category] !is PropertyDataProvider) {
                getOrCreateModule(category, 3, true)
            }
            else -> {
                logWarn(
                    "NewWork excation configType：$type,configId:$category,version:$version",
                    "ConfigCheck"
                )
            }
        }
    }

    fun addAnnotationParser(annotationParser: com.heytap.nearx.cloudconfig.anotation.a) {
        serviceFactory.addAnnotationParser(annotationParser)
    }

    fun registerConfigParser(
        configParser: ConfigParser?,
        vararg services: Class<*>
    ) {
        // A null parser or the default parser is ignored, so only custom parsers reach the proxy
        // manager.
        if (configParser == null || configParser == ConfigParser.defaultParser()) return
        serviceFactory.registerParsers(configParser, env, logger, *services)
    }

    fun <T : Any> registerService(clazz: Class<T>, service: T) {
        serviceRegistry.putService(clazz, service)
    }

    /**
     * Does nothing when no StatReporter is registered. The result map is copied into a mutable map
     * before it is handed on.
     */
    override fun reportEvent(
        context: Context, configId: String,
        eventId: String, resultMap: Map<String, String>
    ) {
        this.getService(StatReporter::class.java)?.reportStat(
            context,
            20246,
            configId,
            eventId,
            resultMap.toMutableMap()
        )
    }

    /**
     * Dropped silently when no ErrorSink is registered.
     */
    override fun log(message: String, throwable: Throwable) {
        this.getService(ErrorSink::class.java)?.log(message, throwable)
    }

    /**
     * Only logs; no state changes.
     */
    fun notifyStatus(code: Int, configId: String, type: Int) {
        logWarn("notifyStatus: code:$code, configId:$configId, type:$type", "ConfigState")
    }

    fun checkUpdate(): Boolean {
        return checkUpdate(false)
    }

    /**
     * The checks short-circuit in order: network, then throttle, then the request. Passing
     * immediately skips the two-minute window but not the network check. The result is false when
     * the call is skipped or the request fails.
     */
    fun checkUpdate(immediately: Boolean): Boolean {
        return (isGatewayEnabled() &&
                canCheckUpdate(immediately) && forceUpdate())
    }

    fun <T : Any> createService(service: Class<T>): T {
        return serviceFactory.create(service)
    }

    /**
     * Maps each service class to its config id, hands the list to the loader and then runs the
     * throttled checkUpdate. Null or empty input returns before any of this.
     */
    private fun refreshServices(services: Array<out Class<*>>?) {
        if (services == null || services.isEmpty()) return
        val configManager = this.dataSourceManager
        val list = ArrayList<String>(services.size)
        services.forEach { list.add(configInfo(it).first) }
        configManager.updateConfigList(list)
        checkUpdate()
    }

    fun getDataSource(): DataSource {
        // The unchecked cast throws ClassCastException if the config manager is not a DataSource.
        return this.dataSourceManager.getConfigManager() as DataSource
    }

    /**
     * A no-op before initialization. The current network availability is passed along with the
     * config code.
     */
    fun refreshConfig(configCode: String) {
        if (!initialized.get()) return
        dataSourceManager.checkUpdate(context, configCode, isGatewayEnabled())
    }

    fun isReleaseEnv(): Boolean = !env.isTestEnv

    fun isInitialized(): Boolean = this.initialized.get()

    /**
     * Java callers see this method as innerConfigInfo.
     */
    @JvmName("innerConfigInfo")
    fun configInfo(service: Class<*>): Pair<String, Int> {
        return serviceFactory.configInfo(service)
    }

    /**
     * True only when a NetworkCallback is registered and reports that the network is available;
     * build always registers one.
     */
    fun isGatewayEnabled(): Boolean {
        val networkCallback = getService(NetworkCallback::class.java)
        return networkCallback != null && networkCallback.isNetworkAvailable()
    }

    /**
     * Collects settings with defaults and turns them into a CloudConfig, or reuses a cached one,
     * in build.
     */
    class Builder {

        private var env: CloudEnv = CloudEnv.RELEASE

        private var level: LogLevel = LogLevel.LEVEL_ERROR

        private var areaCode: AreaCode = AreaCode.CN

        private var productId: String = ""

        private var productVersion: String = ""

        private var localConfigs: Array<String>? = null

        private var sources: MutableList<ByteSource> = ArrayList()

        private var configServices: Array<out Class<*>>? = null

        private var statisticHandler: StatReporter? = null

        private var fireUntilFetched: Boolean = false

        private var retryPolicy: RetryPolicy? = null

        private var dataProviderFactory: DataProvider.Factory<*> = DataProvider.defaultFactory()

        private var entityConverterFactory: DefaultConverterFactory =
            CoreEntityConverter.defaultFactory

        private var entityAdaptFactories: MutableList<CallAdapter.Factory> =
            mutableListOf(ObservableCallAdapter.getFactory())

        private var params: ConfigParams = ConfigParams()

        private var httpClient: ConfigService = ConfigService.default()

        private var networkCallback: NetworkCallback = NetworkCallback.default()

        private var exceptionHandler: ErrorSink? = null

        private var sampleRatio: Int = 100

        private var areaHost: ConfigDependency? = null

        private var configParser: ConfigParser = ConfigParser.defaultParser()

        //开启debug功能开关
        private var debuggable: Boolean = false

        private var logHook: ConfigLogger.LogConfig? = null

        fun setLogLevel(logLevel: LogLevel): Builder {
            level = logLevel
            return this
        }

        fun setClient(client: ConfigService): Builder {
            this.httpClient = client
            return this
        }

        fun setAreaHost(areaHost: ConfigDependency): Builder {
            this.areaHost = areaHost
            return this
        }

        /**
         * Records the service classes even when the parser is null; a null parser keeps the
         * current one.
         */
        fun setConfigParser(configParser: ConfigParser?, vararg clazz: Class<*>): Builder {
            this.configServices = clazz
            if (configParser != null) {
                this.configParser = configParser
            }
            return this
        }

        fun setExceptionHandler(exceptionHandler: ErrorSink): Builder {
            this.exceptionHandler = exceptionHandler
            return this
        }

        /**
         * Clamps samples to the range 1 to 100: the default 0 becomes 1, 250 becomes 100, and 40
         * stays 40. If this setter is never called, the ratio stays at 100.
         */
        @JvmOverloads
        fun setStatisticHandler(statisticHandler: StatReporter, samples: Int = 0): Builder {
            this.statisticHandler = statisticHandler
            this.sampleRatio = Math.min(Math.max(1, samples), 100)
            return this
        }

        fun setParams(params: ConfigParams): Builder {
            this.params = params
            return this
        }

        /**
         * A test env turns on debuggable and verbose logging. Choosing a non-test env afterwards
         * clears debuggable but leaves the log level unchanged.
         */
        fun setEnv(env: CloudEnv): Builder {
            this.env = env
            this.debuggable = this.env.isTestEnv
            if (this.env.isTestEnv) {
                this.setLogLevel(LogLevel.LEVEL_VERBOSE)
            }
            return this
        }

        fun setProductId(productId: String): Builder {
            this.productId = productId
            return this
        }

        /**
         * Order: validate, default the area host, add asset sources, check the cache, construct,
         * register services, register the parser, then initialize.
         */
        fun build(context: Context): CloudConfig {
            // A blank product id throws IllegalArgumentException.
            require(productId.isNotBlank()) { "" }
            // A test env uses the env's own update URL; otherwise the path is appended to the area
            // code's host.
            if (areaHost == null) {
                areaHost = let {
                    if (env.isTestEnv) {
                        val url = env.checkUpdateUrl
                        TestAreaHost(url)
                    } else {
                        TestAreaHost(areaCode.host() + "/v2/checkUpdate")
                    }
                }
            }

            // Each asset name becomes a source that opens and reads the whole asset only when
            // readBytes is called. The sources are added before the cache check.
            this.localConfigs?.forEach { v ->
                sources.add(object : ByteSource {
                    override fun readBytes(): ByteArray {
                        val stream = context.applicationContext.assets.open(v)
                        val bytes = stream.readBytes()
                        stream.close()
                        return bytes
                    }
                })
            }

            val logger = ConfigLogger(level, "$productId)")
            this.logHook?.let {
                logger.attach(it)
            }

            // The key combines the params and the product id. A live cached instance is validated
            // and returned, so this builder's other settings do not replace its services.
            val cloudConfigKey = params.buildKey(productId)
            instanceMap[cloudConfigKey]?.get()?.let {
                validateAgainst(it)
                return it
            }

            // Uses the application context and converts the params into match conditions through
            // buildParams.
            val instance = CloudConfig(
                context.applicationContext,
                env,
                logger,
                sampleRatio,
                dataProviderFactory,
                entityConverterFactory,
                entityAdaptFactories,
                sources,
                configServices?.toMutableList() ?: ArrayList(),
                productId,
                productVersion,
                buildParams(params, context),
                fireUntilFetched,
                debuggable
            )
            // Stored weakly, so once the instance becomes unreachable the entry resolves to null
            // and a later build creates a new instance.
            instanceMap[cloudConfigKey] = WeakReference(instance)
            //statistic handler
            val bindStatHandler: StatReporter = let {
                // Falls back to a built-in reporter when none was set.
                statisticHandler ?: StatReporterImpl(context.applicationContext, logger)
            }
            instance.registerService(StatReporter::class.java, bindStatHandler)
            //bind custom exceptionHandler
            exceptionHandler?.let {
                instance.registerService(ErrorSink::class.java, it)
            }
            //bind custom httpClient
            instance.registerService(ConfigService::class.java, httpClient)
            //bind areaCode
            instance.registerService(ConfigDependency::class.java, areaHost!!)
            //retry policy
            val policy = retryPolicy ?: DefaultRetryPolicy()
            // Falls back to DefaultRetryPolicy when none was set.
            instance.registerService(RetryPolicy::class.java, policy)

            //networkStateReceiver
            instance.registerService(NetworkCallback::class.java, networkCallback)
            // A parser is registered only when service classes were given; registerConfigParser
            // also skips the default parser.
            if (!configServices.isNullOrEmpty()) {
                instance.registerConfigParser(configParser, *configServices.orEmpty())
            }
            //初始化
            instance.initialize()
            // Returns as soon as the background work of initialize is scheduled.
            return instance
        }

        //整个CloudConfig
        private fun validateAgainst(cloudConfig: CloudConfig) {
            // Mismatches with the cached instance are only logged; its existing services and
            // factories are kept.
            if (this.env != cloudConfig.env) {
                cloudConfig.logInfo(
                    "you have set different apiEnv with same cloudInstance[$productId], current env is ${cloudConfig.env}"
                )
            }
            if (this.httpClient != cloudConfig.getService(ConfigService::class.java)) {
                cloudConfig.logInfo("you have reset httpClient with cloudInstance[$productId]")
            }
            // The optional handlers are compared only when this builder has one set.
            if (this.exceptionHandler != null && this.exceptionHandler != cloudConfig.getService(ErrorSink::class.java)) {
                cloudConfig.logInfo(
                    "you have reset ExceptionHandler with cloudInstance[$productId]"
                )
            }
            if (this.statisticHandler != null && this.statisticHandler != cloudConfig.getService(StatReporter::class.java)) {
                cloudConfig.logInfo(
                    "you have reset StatisticHandler with cloudInstance[$productId]"
                )
            }
            if (this.retryPolicy != null && this.retryPolicy != cloudConfig.getService(RetryPolicy::class.java)) {
                cloudConfig.logInfo(
                    "you have reset IRetryPolicy with cloudInstance[$productId]"
                )
            }
            if (this.networkCallback != null && this.networkCallback != cloudConfig.getService(NetworkCallback::class.java)) {
                cloudConfig.logInfo(
                    "you have reset INetworkCallback with cloudInstance[$productId]"
                )
            }
            if (this.dataProviderFactory != cloudConfig.dataProviderFactory) {
                cloudConfig.logInfo(
                    "you have set different dataProviderFactory with same cloudInstance[$productId].."
                )
            }
            if (this.entityConverterFactory != cloudConfig.entityConverterFactory) {
                cloudConfig.logInfo(
                    "you have set different entityConverterFactory with same cloudInstance[$productId].."
                )
            }
            if (this.entityAdaptFactories != cloudConfig.entityAdaptFactories) {
                cloudConfig.logInfo(
                    "you have set different entityAdaptFactories with same cloudInstance[$productId].."
                )
            }

            // The log hook is attached to the cached logger, so it does take effect on reuse.
            if (this.logHook != null) {
                cloudConfig.logger.attach(this.logHook!!)
            }

            if (this.configParser != ConfigParser.defaultParser()
                && !this.configServices.isNullOrEmpty()
            ) {
                // Registers a custom parser for the given services on the reused instance.
                cloudConfig.registerConfigParser(this.configParser, *this.configServices.orEmpty())
            }
            // Re-registers this builder's service config ids and triggers a throttled update
            // check.
            cloudConfig.refreshServices(this.configServices)
            cloudConfig.getLogger().info("CloudConfig", "use cached cloudConfig Instance...")
        }

        private fun buildParams(
            configParams: ConfigParams,
            context: Context
        ): MatchConditions {
            // Gathers device facts for config matching.
            val monitor = NetworkMonitor(context)
            // A missing geocode becomes an empty string.
            val geoCode = DeviceIdProvider.get(context) ?: ""
            val network = monitor.network()
            val operator = monitor.operator()
            val apiLevel = monitor.apiLevel()
            // Trimmed and uppercased with the default locale.
            val customCode =
                configParams.projectCode().trim().uppercase(Locale.getDefault())

            return MatchConditions(
                geocode = geoCode,
                customCode = customCode,
                network = network,
                operator = operator,
                project = configParams.project(),
                branch = configParams.branch(),
                appVersion = apiLevel,
                mcc = configParams.mcc() % 10000,
                configMap = configParams.configMap().toMap()
            )
        }
    }

    companion object {
        /**
         * Created lazily on first access. Values are weak references, so entries can go stale
         * without being removed.
         */
        val instanceMap: MutableMap<CloudConfigKey, WeakReference<CloudConfig>> by lazy {
            LinkedHashMap<CloudConfigKey, WeakReference<CloudConfig>>()
        }
    }

    /**
     * The area host and the global logger are set up synchronously; everything else runs on a
     * TaskDispatcher task.
     */
    private fun initialize() {
        getService(ConfigDependency::class.java)?.initialize(this)
        //init internal logger
        GlobalLogger.init(logger)

        //注册网络变化广播监听
        TaskDispatcher.execute(Runnable {
            if (debuggable) {
                // With broadcastPermission set, only senders that hold that permission can deliver
                // to this receiver.
                val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
                receiver = com.heytap.nearx.cloudconfig.h.a(this, versionInfo)
                //可以接收网络变化的广播
                getContext().registerReceiver(
                    receiver,
                    intentFilter,
                    "android.permission.CHANGE_NETWORK_STATE",
                    null
                )
            }

            ConfigCacheCleaner.clear(getContext(), "")
            //init retry policy
            getService(RetryPolicy::class.java)?.let {
                // Runs before the sync, so retries are configured before any request.
                it.init(this, getContext(), configParams.identifier())
            }
            //loadLocalModules
            val moduleIds = services.map {
                configInfo(it).first
            }

            // Without fireUntilFetched, initialized becomes true before afterTask runs. With it,
            // the flag stays false until the network attempt returns, or until the offline branch
            // runs. A successful request returns early; otherwise failPendingChecks runs.
            dataSourceManager.syncConfigs(
                getContext(), sources, moduleIds
            ) { _, afterTask ->
                if (!isFireUntilFetched()) {
                    initialized.set(true)
                }
                afterTask()

                if (isGatewayEnabled()) {
                    val netFetcherSuc = forceUpdate()
                    // Set after the request whether or not it succeeded; compareAndSet leaves an
                    // already-set flag as it is.
                    initialized.compareAndSet(false, true)
                    logWarn(
                        "on ConfigInstance initialized , net checkUpdating ${if (netFetcherSuc) "success" else "failed"}, and fireUntilFetched[${isFireUntilFetched()}]\n"
                    )
                    if (netFetcherSuc) return@syncConfigs
                } else {
                    initialized.compareAndSet(false, true)
                }

                dataSourceManager.failPendingChecks()
            }
        })
    }

    // allows a request when the last one is older than two minutes or when forced
    private fun canCheckUpdate(immediately: Boolean): Boolean {
        // Example: a request 100,000 ms ago gives 100000 ≤ 120000, so this returns false unless
        // immediately is set; a request 130,000 ms ago passes.
        if (System.currentTimeMillis() - this.lastUpdateTime <= 120000 && !immediately) {
            logDebug(
                "you has already requested in last 90 seconds [Gateway version checker] from CheckUpdate",
                "Update($productId)"
            )
            return false
        } else {
            return true
        }
    }

    @JvmName("innerForceUpdate")
    private fun forceUpdate(configIds: List<String> = ArrayList()): Boolean {
        val requestConfigs = dataSourceManager.requestConfigs(context, configIds)
        if (requestConfigs) {
            lastUpdateTime = System.currentTimeMillis()
        }
        return requestConfigs
    }

    // allows a gateway-triggered request only when the last one is older than 90 seconds
    private fun canRequestUpdate(): Boolean {
        // Example: a last update 80,000 ms ago is refused, while one 95,000 ms ago is allowed.
        if (System.currentTimeMillis() - lastUpdateTime > 90000) {
            return true
        } else {
            logDebug(
                "you has already requested in last 90 seconds [Gateway version checker] form Gateway",
                "Update($productId)"
            )
            return false
        }
    }

    /**
     * A null tag is logged under the text "null".
     */
    private fun logWarn(msg: Any, tag: String? = "CloudConfig") {
        logger.warn(tag.toString(), msg.toString())
    }

    private fun logDebug(msg: Any, tag: String) {
        logger.debug(tag, msg.toString())
    }

    /**
     * Writes at debug level under the fixed CloudConfig tag.
     */
    private fun logInfo(msg: String) {
        logger.debug("CloudConfig", msg)
    }

    private fun <In, Out> findConverter(
        skipPast: ConverterFactory?,
        inType: Type?,
        outType: Type?
    ): Converter<In, Out> {
        // The search starts just after skipPast; a null or absent skipPast gives index 0.
        var start = converterAdapters.indexOf(skipPast) + 1
        val count: Int = converterAdapters.size
        var i = start
        while (i < count) {
            val converter: Converter<*, *>? = converterAdapters[i]
                .create<Any, Any>(this, inType!!, outType!!)
            if (converter != null) {
                return converter as Converter<In, Out>
            }
            i++
        }
        // No factory matched: the message lists the skipped and tried factories, and
        // IllegalArgumentException is thrown.
        run {
            val builder = java.lang.StringBuilder("Could not locate converter from ")
                .append(inType).append("").append(outType).append(".\n")
            if (skipPast != null) {
                builder.append("  Skipped:")
                var i = 0
                while (i < start) {
                    builder.append("\n   * ").append(converterAdapters[i].javaClass.name)
                    i++
                }
                builder.append('\n')
            }
            builder.append("  Tried:")
            i = start
            while (i < count) {
                builder.append("\n   * ").append(converterAdapters[i].javaClass.name)
                i++
            }
            throw java.lang.IllegalArgumentException(builder.toString())
        }
    }

    private fun findCallAdapter(
        skipPast: CallAdapter.Factory?,
        returnType: Type?,
        annotations: Array<Annotation>?
    ): CallAdapter<*, *> {
        if (returnType == null) throw IllegalArgumentException("returnType == null")
        if (annotations == null) throw IllegalArgumentException("annotations == null")

        // Example: with factories A, B, C and skipPast B, start is 2, so only C is tried, and a
        // failure message lists A and B as skipped and C as tried.
        var start = entityAdaptFactories.indexOf(skipPast) + 1
        val count: Int = entityAdaptFactories.size
        var i = start
        while (i < count) {
            // The first factory returning non-null wins, so list order decides precedence.
            val adapter: CallAdapter<*, *>? = entityAdaptFactories[i].get(returnType, annotations, this)
            if (adapter != null) {
                return adapter
            }
            i++
        }
        val builder = java.lang.StringBuilder("Could not locate call adapter for ")
            .append(returnType).append(".\n")
        if (skipPast != null) {
            builder.append("  Skipped:")
            var i = 0
            while (i < start) {
                builder.append("\n   * ").append(entityAdaptFactories[i].javaClass.name)
                i++
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        i = start
        while (i < count) {
            builder.append("\n   * ").append(entityAdaptFactories[i].javaClass.name)
            i++
        }
        throw java.lang.IllegalArgumentException(builder.toString())
    }
}
