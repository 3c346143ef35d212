package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem

/**
 * Builds the download of each config the server has a newer version of, and takes each stored
 * result.
 */
interface UpdateRequester<T> {
    /**
     * Called once for each config item the server has a newer version of.
     */
    fun buildRequest(configItem: UpdateConfigItem): UpdateRequestBuilder

    fun onConfigResult(result: T)
}
