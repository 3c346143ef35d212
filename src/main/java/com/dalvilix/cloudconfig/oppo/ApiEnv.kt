package com.dalvilix.cloudconfig.oppo

/**
 * Server environment of the HTTP stack.
 */
enum class ApiEnv {
    /**
     * Under isTest, only RELEASE is not a test environment.
     */
    RELEASE,
    TEST,
    DEV
}

/** TEST and DEV both count as test environments, as in CloudEnv. */
fun isTest(env: ApiEnv): Boolean = env == ApiEnv.TEST || env == ApiEnv.DEV
