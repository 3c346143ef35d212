/*
 * Supplies a call adapter for queries whose results are DomainEntry values, given directly, as a
 * List, or inside an Observable. It fills in missing hosts before passing results to the
 * ObservableCallAdapter base. The factory chooses the adapter by return type. query tags each
 * returned entry with type 1. When the results are empty, or an entry has no host, resolveHosts
 * derives a country-specific host from the areaHost parameter and keeps it only if DNS resolves
 * it.
 */
package com.dalvilix.cloudconfig.oppo

import android.net.Uri
import com.heytap.nearx.cloudconfig.bean.d
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.InetAddress

/**
 * 当查询到的域名与用户期望不符合时服务降级
 */
internal class DomainFallbackAdapter<T, R>(
    private val cloudConfig: CloudConfig,
    returnType: Type, entityType: Type, isObservable: Boolean
) : ObservableCallAdapter<T, R>(
    cloudConfig,
    returnType,
    entityType,
    isObservable
) {
    companion object {
        private const val TAG = "DynamicAreaHost"

        private val factory: CallAdapter.Factory =
            object : CallAdapter.Factory() {
                override fun get(
                    returnType: Type,
                    annotations: Array<Annotation>,
                    cloudConfig: CloudConfig,
                ): CallAdapter<*, *>? {
                    val rawType = TypeUtils.getRawType(returnType)
                    // A DomainEntry return type, or a List of DomainEntry, gets a non-observable
                    // adapter; this is checked before the Observable case.
                    return if (resolveEntityType(
                            returnType,
                            rawType
                        ) == DomainEntry::class.java
                    ) {
                        DomainFallbackAdapter<Any?, Any?>(
                            cloudConfig, returnType, rawType, false
                        )
                    } else if (returnType is ParameterizedType) {
                        val parameterUpperBound = TypeUtils.getParameterUpperBound(0, returnType)
                        val entityType = TypeUtils.getRawType(parameterUpperBound)
                        // Any other parameterized type that is not an Observable is declined with
                        // null.
                        if (rawType != Observable::class.java) {
                            null
                        } else {
                            // For Observable<X>, X must be DomainEntry or List<DomainEntry>; e.g.
                            // Observable<List<DomainEntry>> yields an observable adapter whose
                            // entity type is List.
                            if (resolveEntityType(parameterUpperBound, entityType) != DomainEntry::class.java) {
                                return null
                            }
                            DomainFallbackAdapter<Any?, Any?>(
                                cloudConfig, returnType, entityType, true
                            )
                        }
                    } else {
                        null
                    }
                }

                // Looks through one level of List to the raw type of its first type argument, and
                // returns any other type unchanged; a List type is expected to be parameterized.
                fun resolveEntityType(returnType: Type, entityType: Type): Type {
                    return if (entityType == List::class.java) {
                        TypeUtils.getRawType(TypeUtils.getParameterUpperBound(0, returnType as ParameterizedType))
                    } else {
                        entityType
                    }
                }
            }

        fun getFactory(): CallAdapter.Factory {
            return factory
        }
    }


    private val log: ConfigLogger = cloudConfig.getLogger()
    /**
     * Used with matches(), so the whole areaHost must look like an optional http, https or ftp
     * scheme plus at least two dot-separated labels.
     */
    private val patternUrl = "((http|ftp|https):\\/\\/)?[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?"
        .toRegex()
    /**
     * Takes the host and any :port, stopping at the first disallowed character such as '/'.
     */
    private val patternHost =
        "[0-9a-zA-Z]([-.\\w]*[0-9a-zA-Z])*(:[0-9]*)*".toRegex()

    override fun <ResultT, ReturnT> query(
        queryParams: d,
        list: List<ResultT>?
    ): ReturnT? {
        val obj = queryParams.f()
        val params = queryParams.g()
        val configKey = params["config_code"]?.toString().orEmpty()
        val countryCodeFromParams = params["countryCode"]?.toString()
        val defaultAreaHost = params["areaHost"]?.toString()

        val countryCode = if (obj is DomainEntry) {
            obj.countryCode.orEmpty()
        } else {
            ""
        }

        // With no results, the fallback uses the countryCode parameter first and the query
        // object's own code second.
        val resultList = if (list.isNullOrEmpty()) {
            logMessage(
                "①>> 未查询到匹配的国家码和对应域名",
                configKey
            )
            resolveHosts(configKey, countryCodeFromParams ?: countryCode, defaultAreaHost)
        } else {
            // Each DomainEntry is mutated in place to type 1; one with no host but an area code is
            // replaced by the first entry derived from that area code, and other items pass
            // through unchanged.
            val dynamicList = list.map {
                if (it is DomainEntry) {
                    it.type = 1
                    when {
                        it.host.isNullOrEmpty() && it.areaCode.isNotEmpty() -> {
                            resolveHosts(configKey, it.areaCode, defaultAreaHost)?.firstOrNull()
                        }
                        else -> it
                    }
                } else {
                    it
                }
            }
            logMessage(
                "①>> 查询匹配的国家码和对应域名为： $list",
                configKey
            )
            dynamicList
        }
        return super.query(queryParams, resultList)
    }

    @Suppress("UNCHECKED_CAST")
    private fun resolveHosts(
        configKey: String,
        countryCode: String,
        sourceHost: String?
    ): List<T>? {
        // Every branch returns a list or null; the log calls return an empty list, so an
        // unavailable gateway and a non-URL areaHost both give an empty result.
        return when {
            !cloudConfig.isGatewayEnabled() -> {
                logMessage("②>> 降级拼接域名失败，无可用网络", configKey)
            }

            !sourceHost.isNullOrEmpty() && sourceHost.matches(patternUrl) -> {
                // The first match of the host pattern after any scheme is used, with Uri.parse as a
                // fallback; if neither yields a host, the result is null rather than an empty list.
                var host = patternHost.find(sourceHost.substringAfter("://"), 0)?.groupValues?.get(0)
                if (host == null) {
                    val uri = Uri.parse(
                        sourceHost
                    )
                    host = uri.host
                }
                if (host == null) {
                    return null
                }
                val prefix = host.split('.')[0]
                val lowerCase = countryCode.lowercase()
                // Inserts the lowercased country code after the first label, so "conf.example.com"
                // with "SG" becomes "conf-sg.example.com".
                val tempHost = host.replaceFirst(prefix, "$prefix-$lowerCase")
                // Resolving the name serves as an existence check on the calling thread; any
                // lookup failure becomes an empty array and takes the failure branch.
                val addresses = try {
                    InetAddress.getAllByName(tempHost)
                } catch (e: Exception) {
                    arrayOf<InetAddress>()
                }

                if (addresses.isNotEmpty()) {
                    logMessage(
                        "②>> 使用域名降级策略, 尝试拼接域名: $tempHost",
                        configKey
                    )
                    // The host is replaced by the derived one in the full source URL so that its
                    // scheme and path are kept; the entry is tagged with type 2, while entries from
                    // the query are tagged with type 1.
                    val dynamicHost = sourceHost.replaceFirst(host, tempHost)
                    return listOf(
                        DomainEntry(
                            countryCode,
                            dynamicHost,
                            countryCode,
                            2
                        )
                    ) as List<T>
                } else {
                    logMessage("②>> 降级拼接域名失败，未知的域名: $tempHost", configKey)
                }
                return emptyList()
            }

            else -> {
                logMessage("②>> 降级拼接域名失败，未知的域名: $sourceHost", configKey)
            }
        }
    }

    /**
     * Logs under a tag such as "DynamicAreaHost[abc]", and returns an empty list so callers can
     * return its result directly.
     */
    private fun logMessage(message: String, tag: String?): List<T> {
        log.info("$TAG[$tag]", message)
        return emptyList()
    }
}
