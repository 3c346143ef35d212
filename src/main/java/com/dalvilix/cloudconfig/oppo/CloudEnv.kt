/*
 * Names three environments. DEV and TEST are test environments, and all three share one
 * TestEnv-based check-update URL.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.env.TestEnv

enum class CloudEnv {
    RELEASE,
    TEST,
    DEV;


    val isTestEnv: Boolean
        get() = when (this) {
            DEV, TEST -> true
            else -> false
        }

    val checkUpdateUrl
        get() = TestEnv.cloudConfigUrl().plus("/v2/checkUpdate")
}
