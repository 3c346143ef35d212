/*
 * Builds dynamic proxies for config service interfaces and keeps the per-interface and per-method
 * state they rely on. A proxy call goes through loadServiceMethod, which builds a ServiceMethod on
 * first use and caches it per Method, then invokes it with the config id given to create. Config
 * info for an interface comes from configCache, which is filled either by bindConfigId or on first
 * lookup from the parser stored by registerParsers, falling back to the default parser. Annotation
 * parsers are kept in insertion order and consulted by parseAnnotation.
 */
package com.dalvilix.cloudconfig.oppo

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

internal class CloudConfigProxyManager(private val cloudConfigCtrl: CloudConfig) :
    ConfigParser {

    val defaultAdapter: DefaultAdapter by lazy {
        DefaultAdapter(cloudConfigCtrl, cloudConfigCtrl.getLogger())
    }

    /**
     * Synchronized so that two threads missing the cache for the same method build and store only
     * one ServiceMethod; later calls get the cached instance.
     */
    @Synchronized
    private fun loadServiceMethod(method: Method): ServiceMethod<Any> {
        val cacheMethod = methodCache[method]
        if (cacheMethod != null) return cacheMethod

        val serviceMethod = ServiceMethod.create<Any>(cloudConfigCtrl, method)
        methodCache[method] = serviceMethod
        return serviceMethod
    }

    //缓存每个接口方法对应的 ServiceMethod
    private val methodCache = ConcurrentHashMap<Method, ServiceMethod<Any>>()

    //保存所有的注解解析器
    private val annotationParsers = mutableListOf<com.heytap.nearx.cloudconfig.anotation.a>()

    //保存用户接口元数据的地方，(key:接口类型，value:配置解析器)
    private val configParsers = mutableMapOf<Class<*>, ConfigParser>()

    fun <H : Any> parseAnnotation(
        method: Method,
        index: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ): ParamHandler<H>? {
        //在列表中找到能处理该annotation的解析器
        val annotationParser = annotationParsers.firstOrNull { it.a(annotation) }
        // Parsers are tried in the order addAnnotationParser added them; the first whose
        // a(annotation) returns true handles it, and null is returned when none does.
        return annotationParser?.a(
            cloudConfigCtrl, method, index, type, annotations, annotation
        )
    }

    //创建代理对象
    fun <T : Any> create(
        service: Class<T>,
        configId: String? = null,
        version: Int = 1
    ): T {
        TypeUtils.checkService(service)

        // Interfaces extending ConfigMarker get the shared DefaultAdapter instead of a proxy; the
        // cast is unchecked.
        if (ConfigMarker::class.java.isAssignableFrom(service)) {
            @Suppress("UNCHECKED_CAST")
            return defaultAdapter as T
        }

        @Suppress("UNCHECKED_CAST")
        return Proxy.newProxyInstance(
            service.classLoader,
            arrayOf<Class<*>>(service),
            object : InvocationHandler {
                private val emptyArgs = emptyArray<Any>()

                @Throws(Throwable::class)
                override fun invoke(proxy: Any, method: Method, args: Array<out Any>?): Any? {
                    // Methods declared by Any, such as toString or equals, run on the handler
                    // object itself rather than being routed to a ServiceMethod.
                    if (method.declaringClass == Any::class.java) {
                        return method.invoke(this, *(args ?: emptyArgs))
                    }
                    val serviceMethod = loadServiceMethod(method)
                    val invokeArgs = (args ?: emptyArgs) as Array<Any>
                    return serviceMethod.invoke(configId, invokeArgs)
                }
            }) as T
    }

    private val configCache = ConcurrentHashMap<Class<*>, Pair<String, Int>>()

    override fun configInfo(service: Class<*>): Pair<String, Int> {
        // A cached value wins, so an id set by bindConfigId is returned even when a parser is
        // registered for the service.
        return if (configCache.containsKey(service)) {
            //如果有缓存，直接取
            configCache[service]!!
        } else {
            val parser = configParsers[service] ?: ConfigParser.defaultParser()
            parser.configInfo(service).also {
                configCache[service] = it
            }
        }
    }

    fun addAnnotationParser(annotationParser: com.heytap.nearx.cloudconfig.anotation.a) {
        if (!annotationParsers.contains(annotationParser)) {
            annotationParsers.add(annotationParser)
        }
    }

    fun registerParsers(
        configParser: ConfigParser?,
        apiEnv: CloudEnv,
        logger: ConfigLogger,
        vararg apiServices: Class<*>
    ) {
        //检查用户自定解析器是否有效
        configParser?.let { parser ->
            apiServices.forEach { service ->
                if (parser.configInfo(service).first.isNullOrEmpty()) {
                    TypeUtils.reportInvalid(
                        "custom configParser ${service.name} configCode must not be null or empty !!!",
                        apiEnv, logger
                    )
                }
            }
        }

        //将接口类型 put到一个list中
        val filterValues = mutableListOf<Class<*>>()
        apiServices.forEach {
            // Services already registered keep their first parser; registering the same interface
            // again with another parser has no effect on it.
            if (!configParsers.containsKey(it)) {
                filterValues.add(it)
            }
        }
        //将服务类型保存到表里
        filterValues.forEach {
            val parser = configParser ?: ConfigParser.defaultParser()
            configParsers[it] = parser
        }
    }

    fun bindConfigId(service: Class<*>, configId: String, version: Int) {
        // Only the first binding for a service is stored; later calls, even with a different id or
        // version, just log the existing pair.
        if (!configCache.containsKey(service)) {
            configCache[service] = configId to version
        } else {
            cloudConfigCtrl.getLogger().d("ProxyManager", "you have already registered $service, ${configCache[service]}")
        }
    }
}
