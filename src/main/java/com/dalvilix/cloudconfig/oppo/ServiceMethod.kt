/*
 * Validates an interface method's return type and builds the object that later executes calls to
 * it. create rejects, with IllegalArgumentException, return types that TypeUtils.hasUnresolvedType
 * flags and void ones. It then builds the call parameters from the method and hands them to
 * AdaptedServiceMethod.create.
 */
package com.dalvilix.cloudconfig.oppo

import java.io.IOException
import java.lang.reflect.Method

//这个类存放接口信息
abstract class ServiceMethod<T : Any> {

    @Throws(IOException::class)
    abstract fun invoke(configId: String?, args: Array<Any>): T?

    companion object Factory {
        fun <T : Any> create(
                cloudConfigCtrl: CloudConfig,
                method: Method
        ): ServiceMethod<T> {
            //解析方法以检测 是否有效
            // 即 返回类型含有类型变量或通配符，或返回为 void 时
            val returnType = method.genericReturnType
            if (TypeUtils.hasUnresolvedType(returnType)) {
                throw IllegalArgumentException(
                        "Method " + method +
                                " return type must not include a type variable or wildcard: " + returnType
                )
            }
            // Kotlin functions returning Unit compile to a void return type, so they are rejected
            // here too.
            if (returnType == Void.TYPE) {
                throw IllegalArgumentException(
                        "$method : Service methods cannot return void."
                )
            }

            val callParams = com.heytap.nearx.cloudconfig.bean.e.a.a(cloudConfigCtrl, method)
            return AdaptedServiceMethod.create<Any, T>(cloudConfigCtrl, method, callParams)
        }
    }
}
