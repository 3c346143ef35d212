/*
 * An immutable GET request built step by step through Builder. build copies the headers, so any
 * Builder change made after build does not reach a request already built. Only the connect and
 * read timeouts can be read back.
 */
package com.dalvilix.cloudconfig.oppo

/**
 * A GET request of the config client: URL, headers and timeouts in milliseconds (a negative
 * timeout leaves the default).
 */
class ConfigRequest private constructor(
    private val url: String,
    private val headers: Map<String, String>,
    private val connectTimeout: Int,
    private val readTimeout: Int,
    private val writeTimeout: Int
) {
    fun url(): String = url

    fun headers(): Map<String, String> = headers

    fun connectTimeout(): Int = connectTimeout

    fun readTimeout(): Int = readTimeout

    class Builder {
        private var url: String = ""
        private val headers = LinkedHashMap<String, String>()
        /**
         * -1 means unset; ConfigService applies a timeout only when it is 0 or more.
         */
        private var connectTimeout = -1
        private var readTimeout = -1
        private var writeTimeout = -1

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        fun addHeader(name: String, value: String): Builder {
            // Adding the same header name again replaces its value, while the order of first
            // insertion is kept.
            headers[name] = value
            return this
        }

        fun setTimeout(connectTimeout: Int, readTimeout: Int, writeTimeout: Int): Builder {
            this.connectTimeout = connectTimeout
            this.readTimeout = readTimeout
            this.writeTimeout = writeTimeout
            return this
        }

        /**
         * toMap takes a snapshot, so reusing the Builder leaves earlier requests unchanged.
         */
        fun build(): ConfigRequest = ConfigRequest(url, headers.toMap(), connectTimeout, readTimeout, writeTimeout)
    }

    override fun toString(): String =
        "ConfigRequest(url=$url, headers=$headers, timeouts=$connectTimeout/$readTimeout/$writeTimeout)"
}
