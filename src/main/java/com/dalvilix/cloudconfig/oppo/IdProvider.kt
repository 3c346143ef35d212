package com.dalvilix.cloudconfig.oppo

/**
 * Key under which the device id component is registered with HeyCenter.
 */
interface IdProvider
