package com.dalvilix.cloudconfig.oppo

import android.content.Context
import java.io.File

/**
 * Removes unfinished downloads ("temp_config" files) that an earlier run left behind, for the
 * products whose directory name starts with prefix ("" for all).
 */
object ConfigCacheCleaner {
    fun clear(context: Context, prefix: String) {
        // A missing directory gives null from listFiles and is skipped. Only files in each
        // product's temp folder that end in ".temp_config" are deleted, and a failed delete is
        // ignored.
        File(context.filesDir, "cloudconfig").listFiles()
            ?.filter { it.name.startsWith(prefix) }
            ?.forEach { product ->
                File(product, "temp").listFiles()
                    ?.filter { it.name.endsWith(".temp_config") }
                    ?.forEach { it.delete() }
            }
    }
}
