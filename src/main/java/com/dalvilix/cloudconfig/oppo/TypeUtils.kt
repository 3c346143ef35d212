/*
 * Reflection helpers that check service interfaces and reduce java.lang.reflect.Type values to
 * classes or bounds; a type of any other kind raises IllegalArgumentException.
 */
package com.dalvilix.cloudconfig.oppo

import java.lang.reflect.GenericArrayType
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType

/**
 * Reflection helpers for service interfaces and their method types.
 */
object TypeUtils {

    /**
     * Returns the exception rather than throwing it. For fmt "bad %s", arg "x" and method Api.get,
     * the message is "bad x" followed by a new line and "for method Api.get".
     */
    fun methodError(method: Method, cause: Throwable?, fmt: String, vararg args: Any): RuntimeException {
        val message = String.format(fmt, *args) +
                "\n    for method " + method.declaringClass.simpleName + "." + method.name
        return IllegalArgumentException(message, cause)
    }

    /**
     * A type variable becomes Object and a wildcard takes its first upper bound. A generic array
     * recurses on its component and takes the class of an empty array of it, so List<String>[]
     * gives List[].class.
     */
    fun getRawType(type: Type): Class<*> {
        return when (type) {
            is Class<*> -> type
            is ParameterizedType -> type.rawType as Class<*>
            is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
            is TypeVariable<*> -> Any::class.java
            is WildcardType -> getRawType(type.upperBounds[0])
            else -> throw IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <$type> is of type ${type.javaClass.name}")
        }
    }

    /**
     * Searches the whole type tree. List<String> gives false, while Map<String, ? extends T> gives
     * true at the wildcard. A null type reaches the else branch and throws.
     */
    fun hasUnresolvedType(type: Type?): Boolean {
        return when (type) {
            is Class<*> -> false
            is ParameterizedType -> type.actualTypeArguments.any { hasUnresolvedType(it) }
            is GenericArrayType -> hasUnresolvedType(type.genericComponentType)
            is TypeVariable<*>, is WildcardType -> true
            else -> throw IllegalArgumentException("Expected a Class, ParameterizedType, or GenericArrayType, but <$type> is of type ${type?.javaClass?.name}")
        }
    }

    fun getParameterUpperBound(index: Int, type: ParameterizedType): Type {
        val types = type.actualTypeArguments
        require(index >= 0 && index < types.size) { "Index $index not in range [0,${types.size}) for $type" }
        val paramType = types[index]
        // For "? extends Foo" this returns Foo; "? super Foo" has the upper bound Object, so
        // Object is returned.
        return if (paramType is WildcardType) paramType.upperBounds[0] else paramType
    }

    /**
     * A service must be an interface that extends no other interface.
     */
    fun <T> checkService(service: Class<T>) {
        require(service.isInterface) { "API declarations must be interfaces." }
        // A service may still extend other interfaces when it is assignable to ConfigMarker.
        require(service.interfaces.isEmpty() || ConfigMarker::class.java.isAssignableFrom(service)) {
            "API interfaces must not extend other interfaces."
        }
    }

    /**
     * An invalid setting fails at once in a test environment and is only logged in release.
     */
    fun reportInvalid(msg: String, env: CloudEnv, logger: ConfigLogger) {
        if (env.isTestEnv) throw IllegalArgumentException(msg)
        logger.error("TypeUtils", msg)
    }
}
