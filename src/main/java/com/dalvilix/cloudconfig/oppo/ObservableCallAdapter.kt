/*
 * ObservableCallAdapter turns a call on a config interface method into a query. The factory reads
 * the method's return type and records whether it is an Observable and which raw entity type it
 * carries. adapt builds the query parameters, runs the per-parameter handlers on the call
 * arguments, and starts a QueryObservable with this adapter as the result callback. The results
 * come back through query, which forwards them to the shared QueryResultAdapter.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.d
import com.heytap.nearx.cloudconfig.bean.e
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal open class ObservableCallAdapter<T, R> protected constructor(
    private val cloudConfig: CloudConfig,
    private val returnType: Type,
    private val entityType: Type,
    private val isObservable: Boolean
) : CallAdapter<T, R>,
    QueryResultAdapter {

    companion object {
        /**
         * A non-Observable return type is used as its own entity type, with isObservable false.
         * For Observable<? extends Foo>, the entity type is Foo. A raw, unparameterized Observable
         * throws IllegalStateException.
         */
        private val factory: CallAdapter.Factory = object : CallAdapter.Factory() {
            override fun get(
                returnType: Type, annotations: Array<Annotation>, cloudConfig: CloudConfig
            ): CallAdapter<*, *>? {
                val rawType = TypeUtils.getRawType(returnType)
                if (rawType != Observable::class.java) {
                    return ObservableCallAdapter<Any?, Any?>(cloudConfig, returnType, rawType, false)
                } else {
                    if (returnType !is ParameterizedType) {
                        throw IllegalStateException(
                            StringBuilder().append("Observable")
                                .append(" return type must be parameterized").append(" as ").append("Observable")
                                .append("<Foo> or ").append("Observable").append("<? extends Foo>").toString()
                        )
                    } else {
                        val wrappedType: Type =
                            TypeUtils.getParameterUpperBound(
                                0,
                                returnType
                            )
                        val wrappedRawType = TypeUtils.getRawType(wrappedType)

                        return ObservableCallAdapter<Any?, Any?>(
                            cloudConfig, returnType, wrappedRawType, true
                        )
                    }
                }
            }
        }

        fun getFactory(): CallAdapter.Factory {
            return factory
        }
    }

    @Throws(IOException::class)
    override fun adapt(configCode: String?, methodParams: e, args: Array<Any>): R? {
        // The return type, the entity type and the derived element type are all passed as upKeys.
        // The key falls back to methodParams only when configCode is null.
        val queryParams = d(
            key = configCode ?: methodParams.a(),
            upKeys = Lists.asList(arrayOf(returnType, entityType, getDataType()))
        )

        // every non-null handler consumes the call argument at its own parameter position
        val queryParamHandlers = methodParams.b()
        // When there are no handlers, no call arguments are read at all.
        if (queryParamHandlers != null) {
            var argIndex = 0
            for (queryParamHandler in queryParamHandlers) {
                if (queryParamHandler != null) {
                    // A null handler's argument is skipped, so each handler reads its own argument.
                    queryParamHandler.handle(queryParams, args[argIndex])
                }
                argIndex++
            }
        }

        // This runs after the handler loop, so it uses the parameters as the handlers left them.
        queryParams.a("config_code", queryParams.c())
        // The key expression matches the one above, so the parameters and the query use the same
        // code. Passing this adapter routes the query results into query below.
        return QueryObservable.create<Any?>(cloudConfig, configCode ?: methodParams.a(), isObservable)
            .query(queryParams, this)

    }

    /**
     * The results are not changed here; the shared adapter decides how the list becomes the
     * method's return value.
     */
    override fun <ResultT, ReturnT> query(
        queryParams: d, list: List<ResultT>?
    ): ReturnT? {
        return QueryResultAdapter.get().query(queryParams, list)
    }

    /**
     * The element type matters only when the entity is a List. For example, List<Foo> unwraps once
     * to Foo, while Observable<List<Foo>> needs a second unwrap.
     */
    fun getDataType(): Type {
        return if (entityType != List::class.java) {
            entityType
        } else {
            var rawDataType: Type = TypeUtils.getParameterUpperBound(0, returnType as ParameterizedType)
            if (isObservable) {
                // For an Observable, the first unwrap yields List<Foo>, and this second one yields
                // Foo.
                rawDataType = TypeUtils.getParameterUpperBound(0, rawDataType as ParameterizedType)
            }

            TypeUtils.getRawType(rawDataType)
        }
    }
}
