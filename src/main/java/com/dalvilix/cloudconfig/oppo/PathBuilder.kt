/*
 * Builds a file path from config id, file id, type and extension.
 */
package com.dalvilix.cloudconfig.oppo

interface PathBuilder {

    fun filePath(configId: String, fileId: Int, type: Int = 0, extension: String = ""): String
}
