package com.dalvilix.cloudconfig.oppo

/**
 * Tells which config (code and type) a service interface reads.
 */
interface ConfigParser {
    /**
     * This returns the config code and its storage type. The default parser gives type 1, a
     * database config.
     */
    fun configInfo(service: Class<*>): Pair<String, Int>

    companion object {
        private val defaultParser = object : ConfigParser {
            // Without a custom parser a service reads the config named after its simple name.
            override fun configInfo(service: Class<*>): Pair<String, Int> = service.simpleName to 1
        }

        fun defaultParser(): ConfigParser = defaultParser
    }
}
