/*
 * Holds the device and app values that a config request is matched against and exposes them in two
 * shapes. identifier gives them as a flat string map. The inner Conditions class gives per-field
 * accessors for an update check in one environment. Conditions reads build, screen and locale
 * values from the system on each call, while the other values come from the constructor.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.res.Resources
import android.os.Build
import java.util.Locale

/**
 * The device and app conditions a config server matches configs against.
 */
class MatchConditions(
    private val geocode: String,
    private val customCode: String,
    private val network: String,
    private val operator: String,
    private val project: String,
    private val branch: String,
    private val appVersion: Int,
    private val mcc: Int,
    private val configMap: Map<String, String>
) {

    /**
     * The region (country code) the app was configured with.
     */
    fun configKey(): String = customCode

    /**
     * Numbers become decimal strings, so appVersion 120 becomes "120"; configMap is not part of
     * this map and is returned by getExtraParams instead.
     */
    fun identifier(): Map<String, String> = mapOf(
        "geocode" to geocode,
        "customCode" to customCode,
        "network" to network,
        "operator" to operator,
        "project" to project,
        "branch" to branch,
        "appVersion" to appVersion.toString(),
        "mcc" to mcc.toString()
    )

    fun getExtraParams(): Map<String, String> = configMap

    /**
     * Gives the same content as identifier, built again on each call.
     */
    fun getConditions(): Map<String, String> = identifier()

    /**
     * The conditions as sent with an update check for the given environment (0 release, 1 test,
     * 2 dev).
     */
    fun withEnvironment(envType: Int): Conditions = Conditions(envType)

    /**
     * Being an inner class, Conditions reads the outer instance's fields; envType shows up only in
     * extProps.
     */
    inner class Conditions(private val envType: Int) {
        fun networkType(): String = network

        fun areaCode(): String = customCode

        fun platformVersion(): String = Build.VERSION.RELEASE.orEmpty()

        fun osVersion(): String = Build.DISPLAY.orEmpty()

        fun abi(): String = Build.SUPPORTED_ABIS.firstOrNull().orEmpty()

        // A smallest width of 600 dp or more counts as "pad": an 800 by 1280 pixel screen at
        // density 2 has a smallest width of 400 dp, so it is "phone".
        fun formatFactor(): String =
            if (Resources.getSystem().configuration.smallestScreenWidthDp >= 600) "pad" else "phone"

        fun resolution(): String = Resources.getSystem().displayMetrics.let { "${it.widthPixels}*${it.heightPixels}" }

        fun languageCode(): String = Locale.getDefault().toLanguageTag()

        fun operatorCode(): String = operator

        fun localVersion(): Int = appVersion

        fun appVersion(): String = appVersion.toString()

        // On a key clash the right-hand map wins, so an entry in configMap cannot override
        // project, branch, geocode, mcc or env.
        fun extProps(): Map<String, String> = configMap + mapOf(
            "project" to project,
            "branch" to branch,
            "geocode" to geocode,
            "mcc" to mcc.toString(),
            "env" to envType.toString()
        )
    }

    override fun toString(): String =
        "MatchConditions(geocode=$geocode, customCode=$customCode, network=$network, operator=$operator, " +
                "project=$project, branch=$branch, appVersion=$appVersion, mcc=$mcc, configMap=$configMap)"
}
