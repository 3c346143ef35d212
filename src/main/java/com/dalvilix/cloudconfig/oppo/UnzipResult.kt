package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.a

/**
 * Outcome of reading a config package: whether it passed, where its content was written, and
 * which config item (id, storage type, version) it holds.
 */
data class UnzipResult(
    val success: Boolean,
    val decompressPath: String? = null,
    val data: a? = null
)
