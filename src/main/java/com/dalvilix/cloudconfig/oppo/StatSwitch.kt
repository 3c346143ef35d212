package com.dalvilix.cloudconfig.oppo

/**
 * HeyCenter component that turns connection-result recording on or off.
 */
interface StatSwitch {
    /**
     * Returns true while connection results should be recorded.
     */
    fun isEnabled(): Boolean
}
