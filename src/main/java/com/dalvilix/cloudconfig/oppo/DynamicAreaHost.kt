/*
 * Decides which update host the client uses and keeps it in currentHost for getUpdateHost.
 * initialize registers any bundled hardcode file as a source, then attaches a listener whose
 * callbacks lead to refreshHost. refreshHost looks up the configured host for the default country
 * code, falling back to built-in CN or SEA hosts. When no entry was found and the network is
 * unknown, it sets updatePending, and the next known network change retries once and then calls
 * checkUpdate.
 */
package com.dalvilix.cloudconfig.oppo

import android.net.Uri
import android.os.Looper
import com.heytap.env.TestEnv
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean

class DynamicAreaHost(
    private val fallbackCallback: (() -> Unit)? = null
) : ConfigDependency {

    /**
     * The host of the config URL is both the config id that is watched and the suffix of the
     * hardcode resource name.
     */
    private val host = configHost
    /**
     * Set when a refresh found no country entry; compareAndSet in onNetworkChanged clears it, so
     * each pending flag yields one retry.
     */
    private val updatePending = AtomicBoolean(false)
    /**
     * Stays empty until a refreshHost call runs to the end; its early returns keep the previous
     * value.
     */
    private var currentHost = ""

    companion object {
        private const val TAG = "DynamicAreaHost"
        private val cnEntry = DomainEntry("CN", AreaCode.CN.host())
        private val seaEntry = DomainEntry("SEA", AreaCode.SEA.host())
        private val configHost =
            Uri.parse(AreaEnv.configUrl("")).host.orEmpty()
    }

    /**
     * 初始化，再获取到云控配置的第一次响应之前，使用内置 hardcode 配置先进行更新
     */
    @Throws(IOException::class)
    override fun initialize(cloudConfig: CloudConfig) {
        val log = cloudConfig.getLogger()
        val defaultCountryCode = cloudConfig.getConfigKey()

        // All bytes are read before the source is added, and the stream is closed afterwards.
        openHardcodedConfig(cloudConfig.debuggable(), log)?.let { stream ->
            cloudConfig.addSource(BuiltinBody(stream.readBytes(), this, cloudConfig, log))
            stream.close()
        }
        log.debug(
            TAG,
            ">>>>> 初始化域名服务，默认国家码为： $defaultCountryCode<"
        )

        cloudConfig.getDataSource().attach(object : ConfigUpdateListener() {
            override fun onConfigUpdated(
                code: Int,
                configId: String,
                version: Int,
                path: String
            ) {
                if (configId == host) {
                    refreshHost(cloudConfig, defaultCountryCode, log)
                }
            }

            override fun onNetworkChanged(networkType: String) {
                if (networkType != unknownType
                    && updatePending.compareAndSet(true, false)
                ) {
                    // On the main looper, the refresh and checkUpdate are posted to
                    // TaskDispatcher; on other threads they run inline in the same order.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        TaskDispatcher.execute(Runnable {
                            refreshHost(cloudConfig, defaultCountryCode, log)
                            cloudConfig.checkUpdate()
                        })
                    } else {
                        refreshHost(cloudConfig, defaultCountryCode, log)
                        cloudConfig.checkUpdate()
                    }
                }
            }

            override fun onConfigListUpdated(configIdList: List<com.heytap.nearx.cloudconfig.bean.a>) {
                refreshHost(cloudConfig, defaultCountryCode, log)
            }
        })
    }

    private fun openHardcodedConfig(
        debuggable: Boolean,
        log: ConfigLogger
    ): InputStream? {
        val configFileName = "hardcode_$host"
        // Release builds load the resource through the class loader, which gives null when it is
        // absent; debuggable builds ask TestEnv and turn any exception into null.
        return if (!debuggable) {
            val classLoader = OppoAreaHost::class.java.classLoader
            classLoader?.getResourceAsStream(configFileName)
        } else {
            try {
                TestEnv.cloudConfigResource(configFileName)
            } catch (e: Exception) {
                log.verbose(TAG, "无可用hardcode 配置:$configFileName, $e")
                null
            }
        }
    }

    private fun ensureScheme(url: String): String {
        return if (!url.startsWith("http")) "https://$url" else url
    }

    private fun refreshHost(
        cloudConfig: CloudConfig,
        defaultCountryCode: String?,
        log: ConfigLogger
    ) {
        val hostCfg = cloudConfig.create(
            CountryConfigSource::class.java, host, 1
        ).lookup(defaultCountryCode)
        // With a callback set, a missing entry or an empty host invokes the callback and leaves
        // currentHost unchanged. Because of this, the no-network check below is reached only when
        // there is no callback.
        if (null != fallbackCallback && hostCfg?.host?.isEmpty() != false) {
            log.error(TAG, "③>> 无默认域名，域名降级失败....")
            fallbackCallback.invoke()
            return
        }
        var countryCode = defaultCountryCode

        if (countryCode.isNullOrEmpty()) {
            val context = cloudConfig.getContext()
            countryCode = RegionResolver.resolveCountryCode(context, log)
        }

        // 此时未查询到任何国家码以及对应的域名，那么没有网络连接的时候就不尝试获取域名
        if (hostCfg == null) {
            updatePending.compareAndSet(false, true)
            if (NetworkMonitor.getNetworkType(
                    cloudConfig.getContext()
                ) == unknownType
            ) {
                log.info(
                    TAG,
                    "③>> 无网络连接，没有可用的云控更新URL"
                )
                return
            }
        }

        val host: String

        val areaHost = hostCfg?.host
        if (areaHost.isNullOrEmpty()) {
            host = when {
                // CN must match exactly, and OC matches in any case; e.g. "oc" picks the CN host,
                // or the TestEnv URL when debuggable, while any other code, including null, picks
                // the SEA host.
                countryCode == cnEntry.countryCode
                        || countryCode?.uppercase() == "OC" -> {
                    if (cloudConfig.debuggable()) {
                        TestEnv.cloudConfigUrl()
                    } else {
                        cnEntry.host
                    }
                }
                else -> {
                    seaEntry.host
                }
            }
        } else {
            // host 配置中没有配置 scheme 时补上 https
            host = ensureScheme(areaHost)
        }
        currentHost = host
        log.info(
            TAG,
            "③>> 当前国家码是： $countryCode, 使用的配置更新域名为： $currentHost"
        )
    }


    override fun getUpdateHost(): String {
        return currentHost
    }

    internal class BuiltinBody(
        private val bytes: ByteArray,
        private val dynamicAreaHost: DynamicAreaHost,
        private val cloudConfig: CloudConfig,
        private val logger: ConfigLogger
    ) : ByteSource {
        /**
         * Returns the same array on every call.
         */
        override fun readBytes(): ByteArray {
            logger.debug(
                TAG,
                ">>>>> 复制内置域名服务[${dynamicAreaHost.host}] <<<<<<"
            )
            return bytes
        }

    }

}
