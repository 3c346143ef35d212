package com.dalvilix.cloudconfig.oppo

/**
 * Key under which the application context service is registered with HeyCenter.
 */
interface ContextService
