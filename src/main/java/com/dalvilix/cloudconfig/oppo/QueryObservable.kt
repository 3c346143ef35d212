/*
 * Runs queries of config entities for one config code. The entity provider is fetched from
 * cloudConfig at construction. queryEntities picks a list by the provider's kind, converts items
 * for iterable providers, logs the result and hands the list to the QueryResultAdapter.
 * Factory.create returns the observing subclass when observer is true.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.d
import java.util.concurrent.atomic.AtomicBoolean

open class QueryObservable<T> protected constructor(
    private val cloudConfig: CloudConfig,
    val configCode: String
) {
    /**
     * Log tag also used by the observing subclass.
     */
    protected val tag = "Observable[${this.configCode}]"
    /**
     * Per-instance flag, so parameter merging happens on the first query only.
     */
    private val queried = AtomicBoolean(false)

    private fun <T> createAdapter(queryParams: d, clazz: Class<T>): Converter<T, Any>? {
        val adapter = cloudConfig.getConverter<T, Any>(clazz, queryParams.b())
        // When both maps are null or empty, the adapter is returned without merging and the flag
        // stays unset.
        return if (queryParams.d().isNullOrEmpty() && queryParams.e().isNullOrEmpty()) {
            adapter
        } else {
            // the query params are transformed only once
            if (!queried.get()) {
                mergeParams(adapter, queryParams.d())
                mergeParams(adapter, queryParams.e())
                queried.set(true)
            }
            adapter
        }
    }

    @Suppress("UNCHECKED_CAST")
    private val entityProvider: EntityProvider<*> =
        cloudConfig.getOrCreateModule(this.configCode, 0) as EntityProvider<Any>

    /**
     * Rewrites the map in place with the transformer's output. This happens only for non-empty
     * maps and only when the adapter is a Transformer.
     */
    private fun mergeParams(adapter: Any?, map: MutableMap<String, String>?) {
        if (!map.isNullOrEmpty() && adapter is Transformer<*, *>) {
            @Suppress("UNCHECKED_CAST")
            val params = (adapter as Transformer<MutableMap<String, String>, MutableMap<String, String>>).transform(map)
            map.clear()
            map.putAll(params)
        }
    }

    protected fun <T> queryEntities(queryParams: d, adapter: QueryResultAdapter): T? {
        return try {
            val list: List<*> = with(entityProvider) {
                when (this) {
                    is IterableEntityProvider<*> -> {
                        val converter = createAdapter(queryParams, CoreEntity::class.java)
                        val entities: List<CoreEntity> =
                            provide(queryParams).toList()
                        converter?.let {
                            entities.map {
                                // When the converter returns null, the original entity is kept.
                                converter.convert(it) ?: it
                            }
                        } ?: entities
                    }
                    is ListEntityProvider<*> -> provide(queryParams)
                    is CollectionEntityProvider<*> -> provide(queryParams)
                    else -> emptyList<Any>()
                }
            }
            cloudConfig.getLogger().debug(
                "Query[${this.configCode}]",
                "\n${queryParams}, \nEntityProvider：${entityProvider.javaClass.simpleName}, \nQueryResult：${list}"
            )
            @Suppress("UNCHECKED_CAST")
            adapter.query(queryParams, list as List<T>)
        } catch (e: Exception) {
            cloudConfig.getLogger().error(
                "Query[${this.configCode}]",
                "query entities failed , reason is $e"
            )
            // Any failure is logged and the adapter still answers, using an empty list, so callers
            // get its no-data result.
            adapter.query<T, T>(queryParams, emptyList())
        }
    }

    /**
     * The base query runs synchronously and returns the adapter's result. The observing subclass
     * returns a stream instead.
     */
    open fun <R> query(queryParams: d, adapter: QueryResultAdapter) =
        queryEntities<R>(queryParams, adapter)

    companion object Factory {
        fun <T> create(cloudConfig: CloudConfig, configCode: String, observer: Boolean) =
            if (observer) CloudConfigObservable<T>(cloudConfig, configCode)
            else QueryObservable<T>(cloudConfig, configCode)
    }
}
