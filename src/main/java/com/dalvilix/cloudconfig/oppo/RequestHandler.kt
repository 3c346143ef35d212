package com.dalvilix.cloudconfig.oppo

import java.io.IOException

/**
 * Executes one config request over HTTP; registered as a HeyCenter service.
 */
interface RequestHandler {
    /**
     * Failures come as IOException, so callers must catch it.
     */
    @Throws(IOException::class)
    fun doRequest(request: ConfigRequest): ConfigResponse
}
