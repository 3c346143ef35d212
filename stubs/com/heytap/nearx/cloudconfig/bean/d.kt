// Stand-in for the config library's query parameters (com.heytap.nearx.cloudconfig.bean.d): one
// query on a config, built per service call and filled by the parameter handlers.
package com.heytap.nearx.cloudconfig.bean

import java.lang.reflect.Type

/**
 * Query on the config [key]. [upKeys] are the method's return type, entity type and data type.
 * [g] holds the named call parameters; [d] and [e] hold conditions on entity fields ([d]: the field
 * equals the value, [e]: the field contains the value); [f] is the query entity, if any.
 */
class d(
    private val key: String,
    private val upKeys: List<Type>
) {
    private val params: MutableMap<String, Any?> = LinkedHashMap()

    private var equalMap: MutableMap<String, String>? = null

    private var likeMap: MutableMap<String, String>? = null

    private var entity: Any? = null

    /** Puts a named call parameter. */
    fun a(name: String, value: Any?) {
        params[name] = value
    }

    /** Sets the query entity. */
    fun a(entity: Any?) {
        this.entity = entity
    }

    /** Adds the condition: [field] equals [value]. */
    fun b(field: String, value: String) {
        (equalMap ?: LinkedHashMap<String, String>().also { equalMap = it })[field] = value
    }

    /** Adds the condition: [field] contains [value]. */
    fun c(field: String, value: String) {
        (likeMap ?: LinkedHashMap<String, String>().also { likeMap = it })[field] = value
    }

    /** The data type the query's entities convert to. */
    fun b(): Type = upKeys.last()

    /** The method's return type, entity type and data type. */
    fun upKeys(): List<Type> = upKeys

    /** The config code. */
    fun c(): String = key

    fun d(): MutableMap<String, String>? = equalMap

    fun e(): MutableMap<String, String>? = likeMap

    fun f(): Any? = entity

    fun g(): Map<String, Any?> = params

    override fun toString(): String =
        "QueryParams(key=$key, upKeys=$upKeys, params=$params, equal=$equalMap, like=$likeMap, entity=$entity)"
}
