package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.a

/**
 * Hears about config updates; each event is ignored unless overridden.
 */
abstract class ConfigUpdateListener {
    /**
     * A config was stored in a new version; code is its storage type.
     */
    open fun onConfigUpdated(code: Int, configId: String, version: Int, path: String) {
    }

    /**
     * ConfigStateManager passes this on to every attached listener.
     */
    open fun onNetworkChanged(networkType: String) {
    }

    /**
     * The configs found in local storage.
     */
    open fun onConfigListUpdated(configIdList: List<a>) {
    }
}
