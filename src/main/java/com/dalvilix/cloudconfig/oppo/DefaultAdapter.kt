package com.dalvilix.cloudconfig.oppo

/**
 * The shared object handed out for every ConfigMarker service instead of a proxy.
 */
class DefaultAdapter(private val cloudConfig: CloudConfig, private val logger: ConfigLogger) : ConfigMarker
