/*
 * Holds network type names; JvmName exposes them to Java as class NetworkType.
 */
@file:JvmName("NetworkType")

package com.dalvilix.cloudconfig.oppo

private val wifiType = "WIFI"

/**
 *  未知网络
 */
val unknownType = "UNKNOWN"
