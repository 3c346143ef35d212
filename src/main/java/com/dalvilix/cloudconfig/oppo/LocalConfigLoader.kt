/*
 * Loads and refreshes cloud configuration for one product. syncConfigs registers the default
 * config ids, parses each bundled byte source with the signature key, copies it into database,
 * file or zip storage, and then reads the stored local configs back. It hands that list to a
 * caller callback together with a thunk that refreshes the state manager. Update checks, result
 * notifications and request building go through a ConfigUpdateTask that is created on first use.
 * That task shares the same ConfigStateManager, store and signature key. Most failures are logged
 * through the controller rather than thrown.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.a
import com.heytap.nearx.cloudconfig.bean.b
import java.io.ByteArrayInputStream

class LocalConfigLoader private constructor(
    private val controller: CloudConfig,
    private val productId: String,
    private val productType: Int,
    private val dirConfig: ConfigStore,
    private val matchConditions: MatchConditions
) : UpdateRequester<a>,
    ConfigListener {

    private var localVersion = dirConfig.getLocalVersion()

    private //正在请求的数据
    /**
     * This loader is passed to the state manager as its first argument, and the same manager
     * instance is later given to the update task and to every built request.
     */
    val configManager = ConfigStateManager(this, dirConfig, this.controller.getLogger())

    /**
     * The task is built once, on the first getCloudTask call. Kotlin's default lazy is
     * synchronized, so concurrent first calls still create a single task.
     */
    private val lazyTask by lazy {
        // Every getService result here is force-unwrapped, so the controller must already provide
        // ConfigService, ConfigDependency and RetryPolicy before the first update check, result
        // notification or config request. Otherwise a NullPointerException is thrown.
        val configService = controller.getService(ConfigService::class.java)!!
        ConfigUpdateTask(
            dirConfig,
            controller.getLogger(),
            configManager,
            configService,
            controller.getService(ConfigDependency::class.java)!!,
            controller.getService(RetryPolicy::class.java)!!,
            CloudConfigClient(
                configService,
                controller.getLogger(),
                productId,
                matchConditions
            ),
            getSignatureKey(),
            this
        )
    }

    companion object Factory {
        fun create(
            controller: CloudConfig,
            productId: String,
            productType: Int,
            dirConfig: ConfigStore,
            matchConditions: MatchConditions
        ): LocalConfigLoader {
            return LocalConfigLoader(
                controller,
                productId,
                productType,
                dirConfig,
                matchConditions
            )
        }

    }


    /**
     * This is the lookup handed to StreamConfigParser. It asks the state manager to trace the
     * given config id.
     */
    private fun queryConfig(configId: String): b {
        return configManager.trace(configId)
    }

    private fun log(message: Any, tag: String) {
        this.controller.getLogger().print(tag, message.toString())
    }

    fun getConfigManager(): ConfigStateManager {
        return configManager
    }

    /**
     * 解析本地内置的配置包，并按存储类型拷贝到数据库、文件或压缩包目录
     */
    private fun copyAssetConfigs(
        context: Context,
        localConfigs: List<ByteSource>
    ): List<a> {
        // The fold collects results into one mutable list. A source that parses successfully adds
        // its data, while a failed parse or any exception adds nothing, so one bad asset does not
        // stop the others. For three sources where the second throws, the result holds two items.
        return localConfigs
            .fold(mutableListOf<a>()) { acc, source ->
                try {
                    StreamConfigParser(
                        dirConfig,
                        ByteArrayInputStream(source.readBytes()),
                        getSignatureKey(),
                        {
                            queryConfig(it)
                        }
                    ).load().let { result ->
                        if (result.success) {
                            // The integer tested here picks the copy step: 1 goes to
                            // SqliteConfigProvider, 2 to FileConfigProvider and 3 to
                            // ZipConfigCopier. Any other value copies nothing.
                            when (result.data!!.b()) {
                                //数据库存储的config
                                1 -> {
                                    log(
                                        "Local unzip ConfigItem[${result.data?.a()}] and copy to database dir: $result",
                                        "Asset"
                                    )
                                    SqliteConfigProvider(dirConfig, result, null).getResult()

                                }
                                //文件夹存储的config
                                2 -> {
                                    log(
                                        "Local unzip ConfigItem[${result.data?.a()}] and copy to file dir: $result",
                                        "Asset"
                                    )
                                    FileConfigProvider(dirConfig, result, null).getResult()
                                    //解压出来
                                }
                                3 -> {
                                    log(
                                        "Local unzip ConfigItem[${result.data?.a()}] and copy to ZipFile dir: $result",
                                        "Asset"
                                    )
                                    // This cast requires the store to also be a PathBuilder. If it
                                    // is not, the ClassCastException is caught below and this item
                                    // is left out.
                                    ZipConfigCopier(dirConfig as PathBuilder, result, null).getResult()
                                }
                                else -> {

                                }
                            }
                            // This is returned whichever branch ran, so the item is listed even
                            // when no copy step matched.
                            result.data!!
                        } else {
                            log(
                                "Local ConfigItem[${result.data?.a()}] ,$result taskName:LocalSourceCloudTask checkFileFailed",
                                "Asset"
                            )
                            null
                        }
                    }
                } catch (e: Exception) {
                    log("copy default assetConfigs failed: $e", "Asset")

                    // The error is reported to the controller as well as the local log, with a
                    // fallback message when the exception has none.
                    controller.log(e.message ?: "copy default assetConfigs failed: ", e)
                    null
                }?.let {
                    acc.add(it)
                    it

                }
                acc
            }
    }


    /**
     * 初始化任务
     */
    private fun getCloudTask(): ConfigUpdateTask {
        return lazyTask
    }

    /**
     * 刷新并检查本地文件
     */
    private fun checkLocalConfigs(): List<a> {
        log("start checkout local configFiles and do merge when duplicated.", "DataSource")
        // A failing store read is logged and replaced with an empty list, so the syncConfigs
        // callback always receives a list.
        val newConfigList = try {
            dirConfig.loadLocalConfigs()
        } catch (e: Exception) {
            log("checkUpdateRequest failed, reason is $e", "Request")
            controller.log(e.message ?: "", e)
            mutableListOf()
        }
        log("refresh local configs and newConfigList is $newConfigList", "DataSource")

        return newConfigList
    }


    private fun getSignatureKey(): String {

        // A test environment takes its signature key from TestEnv. The release environment uses
        // the fixed key below. The same key is given to both the asset parser and the update
        // task.
        return when {
            !controller.isReleaseEnv() -> {
                TestEnv.cloudConfigSignatureKey()
            }
            else -> {
                "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da"
            }
        }
    }

    /**
     * config_code, type and version are force-unwrapped, so an item missing any of them throws
     * instead of producing a request.
     */
    override fun buildRequest(configItem: UpdateConfigItem): UpdateRequestBuilder {
        return UpdateRequestBuilder.create(
            productType,
            productId,
            configItem.config_code!!,
            configItem.type!!,
            configItem.version!!,
            matchConditions.getExtraParams(),
            matchConditions.getConditions(),
            controller,
            configManager
        ) {
            log(it, "TASK")
        }
    }

    override fun trackEvent(
        context: Context,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) {
        controller.reportEvent(context, categoryId, eventId, map)
    }


    fun checkUpdate(
        context: Context,
        configId: String,
        updateImmediately: Boolean
    ) {
        // Only a config whose stored version is zero or below is checked. With a version of 3, or
        // while the gate reports the id as downloading, the method returns without any
        // notification.
        if (dirConfig.getConfigVersion(configId) <= 0) { //旧的版本<= 0 某一个Config没有升级过

            if (!ConfigGate.getInstance().isDownloading(configId)) {

                // Without an immediate request, the pending check is failed with code -4 so
                // listeners get an answer instead of waiting.
                if (!updateImmediately) {
                    configManager.notifyFailure(
                        0,
                        configId,
                        -4,
                        IllegalStateException(
                            "request configs failed [timeInterval or network Useless] when checking update.."
                        )
                    )
                    return
                }
                getCloudTask().apply {
                    checkUpdate(context, listOf(configId))
                }
            }
        }
    }

    fun syncConfigs(
        context: Context,
        localConfigs: List<ByteSource>,
        defaultConfigs: List<String>,
        callback: (
            List<a>,
            () -> Unit
        ) -> Unit
    ) {

        configManager.addConfigIds(defaultConfigs)

        // Assets are copied before checkLocalConfigs reads the store, so freshly copied configs
        // can appear in the list passed to the callback.
        val list = copyAssetConfigs(context, localConfigs)

        configManager.addLocalConfigs(list)//增加到清单
        val newConfigList = checkLocalConfigs()

        // The callback receives the list now and a thunk it may call later. Calling the thunk
        // refreshes the state manager with this same list.
        callback(newConfigList, CheckCallback(newConfigList, this, callback))

    }


    /**
     * This function object keeps the list from syncConfigs so the refresh can run after the caller
     * has finished its own work.
     */
    private class CheckCallback(
        private val list: List<a>,
        private val loader: LocalConfigLoader,
        private val callback: (
            List<a>,
            () -> Unit
        ) -> Unit
    ) : () -> Unit {

        internal fun invokeCallback() {
            loader.getConfigManager().refreshConfigs(list)
        }

        override fun invoke() {
            invokeCallback()
        }
    }

    /**
     * The three parts of the result are forwarded to the update task, which is created here if no
     * earlier call built it.
     */
    override fun onConfigResult(result: a) {
        getCloudTask().notifyResult(
            result.a(),
            result.b(),
            result.c()
        )
    }

    fun reportStatus(
        configId: String,
        errorCode: Int,
        errorType: Int,
    ) {
        // The error code comes before the config id in this call, an order that differs from this
        // method's parameters.
        controller.notifyStatus(errorCode, configId, errorType)
    }

    override fun reportError(msg: String, throwable: Throwable) {
        controller.log(msg, throwable)
    }

    override fun onLoadFailure(t: Throwable) {
        log("on config Data loaded failure: $t", "DataSource")
    }


    fun updateConfigList(configList: List<String>) {
        configManager.addConfigIds(configList)
    }

    fun requestConfigs(context: Context, keyList: List<String>): Boolean {

        // Explicit keys come first, then the ids still being checked. distinct keeps first
        // occurrences, so [x, y] plus [y, z] yields [x, y, z]. An empty union returns false
        // without creating the task.
        val list = keyList + configManager.getCheckingList()
        return if (list.isNullOrEmpty()) {
            false
        } else {
            getCloudTask().checkUpdate(context, list.distinct())
        }
    }

    /**
     * 限频时，使未执行的检测失败
     */
    fun failPendingChecks() {
        // Each pending id gets the same -4 failure that checkUpdate uses. Null entries are only
        // logged.
        configManager.getCheckingList().forEach {
            if (it != null) {
                configManager
                    .notifyFailure(
                        0,
                        it,
                        -4,
                        IllegalStateException(
                            "request configs failed [timeInterval or network Useless] when checking update.."
                        )
                    )
            } else {
                log("Exception State checkingList[] configId:$it is null ", "DataSource")
            }

        }

    }
}
