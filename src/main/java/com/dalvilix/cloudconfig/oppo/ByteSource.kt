/*
 * Declares a source read whole into one byte array; reading may throw IOException.
 */
package com.dalvilix.cloudconfig.oppo

import java.io.IOException

interface ByteSource {
    @Throws(IOException::class)
    fun readBytes(): ByteArray
}
