package com.dalvilix.cloudconfig.oppo

/**
 * A response to a ConfigRequest: status, headers and the whole body.
 */
class ConfigResponse(
    private val code: Int,
    private val message: String,
    private val headers: Map<String, String>,
    private val body: ByteArray?
) {
    /**
     * Only 2xx counts as success. A 3xx or 4xx response with a body is still a failure.
     */
    fun isSuccess(): Boolean = code in 200..299

    fun code(): Int = code

    fun message(): String = message

    fun headers(): Map<String, String> = headers

    fun body(): ByteArray? = body
}
