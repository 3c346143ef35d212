/*
 * Converts one INPUT value into an OUT_PUT value.
 */
package com.dalvilix.cloudconfig.oppo

interface Transformer<in INPUT, out OUT_PUT> {
    fun transform(input: INPUT): OUT_PUT
}
