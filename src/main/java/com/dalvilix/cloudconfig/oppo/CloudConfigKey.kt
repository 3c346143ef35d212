package com.dalvilix.cloudconfig.oppo

/**
 * Key of the CloudConfig instance cache: a product and the parameters it was built with.
 */
data class CloudConfigKey(
    val productId: String,
    val appChannel: String,
    val appBuildNumber: String,
    val region: String,
    val mcc: Int,
    val configMap: Map<String, String>
)
