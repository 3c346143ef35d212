package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.e
import java.io.IOException
import java.lang.reflect.Type

/**
 * Turns one call of a service method into its result of type R.
 */
interface CallAdapter<T, R> {

    /**
     * This may throw IOException from the call itself. R is nullable, so callers must handle a
     * missing result.
     */
    @Throws(IOException::class)
    fun adapt(configId: String?, methodParams: e, args: Array<Any>): R?

    /**
     * Makes the adapter for a method's return type, or null when this factory does not handle it.
     */
    abstract class Factory {
        // Return null for return types this factory does not adapt.
        abstract fun get(returnType: Type, annotations: Array<Annotation>, cloudConfig: CloudConfig): CallAdapter<*, *>?
    }
}
