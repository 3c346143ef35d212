package com.dalvilix.cloudconfig.oppo

import java.lang.reflect.Type

/**
 * Makes converters between an input and an output type. The base factory handles no pair and
 * answers null, so a CloudConfig asks the next factory.
 */
abstract class ConverterFactory {
    /**
     * Override for the type pairs a subclass handles; return null for every other pair.
     */
    open fun <In : Any, Out : Any> create(cloudConfig: CloudConfig, inType: Type, outType: Type): Converter<In, Out>? {
        return null
    }
}
