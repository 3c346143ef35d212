package com.dalvilix.cloudconfig.oppo

/**
 * Key under which the HTTP stack's core service is registered with HeyCenter.
 */
interface CoreService
