package com.dalvilix.cloudconfig.oppo

/**
 * The app's own parameters that config matching uses: its channel, its build number and its
 * region (country code), plus a mobile country code and extra match pairs.
 */
open class ConfigParams @JvmOverloads constructor(
    private val appChannel: String = "",
    private val appBuildNumber: String = "",
    private val region: String = "",
    private val mcc: Int = 0,
    private val configMap: Map<String, String> = emptyMap()
) {
    /**
     * projectCode returns the region, project the channel, and branch the build number.
     */
    fun projectCode(): String = region

    fun project(): String = appChannel

    fun branch(): String = appBuildNumber

    fun mcc(): Int = mcc

    fun configMap(): Map<String, String> = configMap

    /**
     * One CloudConfig instance serves each product with the same parameters.
     */
    fun buildKey(productId: String): CloudConfigKey =
        CloudConfigKey(productId, appChannel, appBuildNumber, region, mcc, configMap)
}
