package com.dalvilix.cloudconfig.oppo

/**
 * Converts one stored value into the type a service method asks for; null when it cannot.
 */
interface Converter<In, Out> {
    /**
     * The In and Out types come from the factory that made this converter.
     */
    fun convert(value: In): Out?
}
