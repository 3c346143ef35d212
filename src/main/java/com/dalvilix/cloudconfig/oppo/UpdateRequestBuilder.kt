package com.dalvilix.cloudconfig.oppo

/**
 * Follows the download of one config version from the server through its steps (2 copying,
 * 3 checking the stored copy, 4 stored), logs them, reports the stored result as an event and
 * fails the config on an error.
 */
class UpdateRequestBuilder private constructor(
    private val productType: Int,
    private val productId: String,
    val configCode: String,
    val type: Int,
    val version: Int,
    private val extraParams: Map<String, String>,
    private val conditions: Map<String, String>,
    private val controller: CloudConfig,
    private val state: ConfigStateManager,
    private val log: (String) -> Unit
) {
    /**
     * Path of the stored copy, once step 4 was reached.
     */
    @Volatile
    var storedPath: String? = null
        private set

    fun onStep(step: Int) {
        log("config $configCode v$version step $step")
    }

    /**
     * Only step 4 records the path, marks the version checked and sends config_stored. Other steps
     * are only logged.
     */
    fun onStep(step: Int, path: String) {
        onStep(step)
        if (step == 4) {
            storedPath = path
            controller.onConfigChecked(type, configCode, version)
            // Keys from the map on the right win, so an extraParams entry named "version" is
            // replaced by this item's version.
            controller.reportEvent(
                controller.getContext(), configCode, "config_stored",
                extraParams + mapOf(
                    "product_id" to productId,
                    "product_type" to productType.toString(),
                    "type" to type.toString(),
                    "version" to version.toString(),
                    "path" to path
                )
            )
        }
    }

    fun onError(e: Throwable) {
        log("config $configCode v$version failed: $e, conditions $conditions")
        controller.log("update config $configCode failed", e)
        // A failure does not touch storedPath, so it stays null unless step 4 was reached earlier.
        state.notifyFailure(2, configCode, -5, e)
    }

    companion object {
        fun create(
            productType: Int,
            productId: String,
            configCode: String,
            type: Int,
            version: Int,
            extraParams: Map<String, String>,
            conditions: Map<String, String>,
            controller: CloudConfig,
            state: ConfigStateManager,
            log: (String) -> Unit
        ): UpdateRequestBuilder = UpdateRequestBuilder(
            productType, productId, configCode, type, version, extraParams, conditions, controller, state, log
        )
    }
}
