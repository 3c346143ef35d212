// Stand-in for the config library's annotation parser (com.heytap.nearx.cloudconfig.anotation.a): a
// parser registered with CloudConfig.addAnnotationParser turns a service-method parameter annotation
// it accepts into the handler that puts the call's argument into the query.
package com.heytap.nearx.cloudconfig.anotation

import com.dalvilix.cloudconfig.oppo.CloudConfig
import com.dalvilix.cloudconfig.oppo.ParamHandler
import java.lang.reflect.Method
import java.lang.reflect.Type

abstract class a {
    /** Whether this parser takes [annotation]. */
    abstract fun a(annotation: Annotation): Boolean

    /** The handler for parameter [index] of [method], of type [type], annotated with [annotation]. */
    abstract fun <H : Any> a(
        cloudConfig: CloudConfig,
        method: Method,
        index: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ): ParamHandler<H>?
}
