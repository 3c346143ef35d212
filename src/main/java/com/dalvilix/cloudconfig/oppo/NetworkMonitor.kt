/*
 * Reads the connectivity and telephony facts used as request conditions: the network type from the
 * active network's capabilities, the operator from TelephonyManager, and the API level.
 * getNetworkType is static, so it can be called without an instance.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager

/**
 * Reads the device's network type, mobile operator and API level.
 */
class NetworkMonitor(private val context: Context) {

    fun network(): String = getNetworkType(context)

    fun operator(): String {
        // A missing TelephonyManager or a null operator gives an empty string; otherwise the value
        // is the numeric MCC+MNC code.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return tm?.networkOperator.orEmpty()
    }

    fun apiLevel(): Int = Build.VERSION.SDK_INT

    companion object {
        /**
         * "WIFI", "MOBILE", "ETHERNET", or unknownType when there is no usable network.
         */
        fun getNetworkType(context: Context): String {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return unknownType
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return unknownType
            // The checks run in order, so a network that reports both Wi-Fi and cellular
            // transports is "WIFI".
            return when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
                else -> unknownType
            }
        }
    }
}
