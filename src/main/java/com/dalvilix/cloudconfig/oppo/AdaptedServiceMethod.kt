/*
 * Turns a reflected interface method into a callable object. create looks up a CallAdapter once,
 * from the method's generic return type and annotations, and stores it with the call parameters
 * passed in. Each later invoke hands the config id, those stored parameters and the call's
 * arguments to that adapter and returns its result.
 */
package com.dalvilix.cloudconfig.oppo

import java.io.IOException
import java.lang.reflect.Method

/**
 * Adapts an invocation of an interface method by using a {@link CallAdapter}
 * to convert the call into the return type of the method.
 */
class AdaptedServiceMethod<ResultT : Any, ReturnT : Any> private constructor(
        private val entityAdapter: CallAdapter<ResultT, ReturnT>,
        private val callParams: com.heytap.nearx.cloudconfig.bean.e
) : ServiceMethod<ReturnT>() {
    companion object {
        fun <ResultT : Any, ReturnT : Any> create(
                cloudConfigCtrl: CloudConfig, method: Method, params: com.heytap.nearx.cloudconfig.bean.e
        ): AdaptedServiceMethod<ResultT, ReturnT> {

            //根据方法的返回类型和注解获取对应的 CallAdapter
            val entityAdapter: CallAdapter<ResultT, ReturnT> =
                    createEntityAdapter<ResultT, ReturnT>(cloudConfigCtrl, method)
            return AdaptedServiceMethod(entityAdapter, params)
        }

        @Suppress("UNCHECKED_CAST")
        private fun <ResultT : Any, ReturnT : Any> createEntityAdapter(
                cloudConfigCtrl: CloudConfig,
                method: Method
        ): CallAdapter<ResultT, ReturnT> {
            // Any RuntimeException from the adapter lookup is rethrown through
            // TypeUtils.methodError, so the failure names the method and its return type; the cast
            // itself is unchecked, so a mismatched adapter is not caught here.
            return try {
                return cloudConfigCtrl.getCallAdapter(
                        method.genericReturnType,
                        method.annotations
                ) as CallAdapter<ResultT, ReturnT>
            } catch (e: RuntimeException) {
                throw TypeUtils.methodError(method, e, "Unable to just call adapter for %s", method.genericReturnType)
            }
        }
    }

    @Throws(IOException::class)
    override fun invoke(configId: String?, args: Array<Any>): ReturnT? {
        return entityAdapter.adapt(configId, callParams, args)
    }
}
