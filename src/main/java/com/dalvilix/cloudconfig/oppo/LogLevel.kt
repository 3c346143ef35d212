package com.dalvilix.cloudconfig.oppo

/**
 * Log levels from the most to the least verbose; a logger prints a message when its level is at
 * or above the level it was built with.
 */
enum class LogLevel {
    /**
     * Keep this order; levels are compared by their position.
     */
    LEVEL_VERBOSE,
    LEVEL_DEBUG,
    LEVEL_INFO,
    LEVEL_WARNING,
    LEVEL_ERROR
}
