/*
 * Adapts a RequestHandler to ConfigService by delegating each request; an IOException passes
 * through to the caller.
 */
package com.dalvilix.cloudconfig.oppo

import java.io.IOException

class RequestExecutor(private val requestService: RequestHandler) : ConfigService {
    @Throws(IOException::class)
    override fun execute(request: ConfigRequest): ConfigResponse {
        return requestService.doRequest(request)
    }
}
