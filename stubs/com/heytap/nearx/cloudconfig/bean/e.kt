// Stand-in for the config library's parsed service method (com.heytap.nearx.cloudconfig.bean.e): the
// config code a service method reads and one parameter handler per method parameter. e.a.a parses a
// method: the library's own @CountryCode is handled here, any other parameter annotation goes to the
// parsers registered with CloudConfig (CloudConfig.resolveMethod).
package com.heytap.nearx.cloudconfig.bean

import com.dalvilix.cloudconfig.oppo.CloudConfig
import com.dalvilix.cloudconfig.oppo.ParamHandler
import com.heytap.nearx.cloudconfig.annotation.CountryCode
import java.lang.reflect.Method

/**
 * [a] is the config code; [b] has one entry per method parameter, null where no handler takes it.
 */
class e(
    private val configCode: String,
    private val handlers: Array<ParamHandler<Any>?>
) {
    fun a(): String = configCode

    fun b(): Array<ParamHandler<Any>?> = handlers

    companion object a {
        /** Puts the country code as the call parameter "countryCode" and, when given, as a condition. */
        private val countryCodeHandler = object : ParamHandler<Any> {
            override fun handle(queryParams: d, arg: Any?) {
                queryParams.a("countryCode", arg)
                val code = arg?.toString()
                if (!code.isNullOrEmpty()) {
                    queryParams.b("countryCode", code)
                }
            }
        }

        @JvmStatic
        fun a(cloudConfig: CloudConfig, method: Method): e {
            val types = method.genericParameterTypes
            val annotations = method.parameterAnnotations
            val handlers = arrayOfNulls<ParamHandler<Any>>(types.size)
            for (index in types.indices) {
                val parameterAnnotations: Array<Annotation> = annotations[index]
                for (annotation in parameterAnnotations) {
                    val handler: ParamHandler<Any>? = if (annotation is CountryCode) {
                        countryCodeHandler
                    } else {
                        cloudConfig.resolveMethod<Any>(method, index, types[index], parameterAnnotations, annotation)
                    }
                    if (handler != null) {
                        handlers[index] = handler
                        break
                    }
                }
            }
            return e(cloudConfig.configInfo(method.declaringClass).first, handlers)
        }
    }
}
