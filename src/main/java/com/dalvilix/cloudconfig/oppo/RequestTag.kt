package com.dalvilix.cloudconfig.oppo

/**
 * Per-request options and retry bookkeeping, carried as a request tag. Options left NONE fall back
 * to the client settings.
 */
class RequestTag @JvmOverloads constructor(
    private val followRedirects: TriState = TriState.NONE,
    private val followSecondary: TriState = TriState.NONE,
    private val retryOnFailure: TriState = TriState.NONE,
    private val errorCode: Int? = null
) {
    /**
     * Volatile so a code set on one thread is seen by reads on another; null until setLastCode is
     * called.
     */
    @Volatile
    private var lastCode: Int? = null

    /**
     * One counter per tag, so retry counts never carry over between requests.
     */
    private val retryCounter = RetryCounter()

    private val retryFlag = RetryFlag()

    fun followRedirects(): TriState = followRedirects

    fun followSecondary(): TriState = followSecondary

    fun retryOnFailure(): TriState = retryOnFailure

    /** The code recorded with each connection result of this request, or null for none. */
    fun errorCode(): Int? = errorCode

    /** The status code of the last response received for this request. */
    fun lastCode(): Int? = lastCode

    fun setLastCode(code: Int?) {
        lastCode = code
    }

    fun retryCounter(): RetryCounter = retryCounter

    fun retryFlag(): RetryFlag = retryFlag

    /** Counts the retries made after a 389 response. */
    class RetryCounter {
        /**
         * null until the first setCount, which is not the same as a count of 0.
         */
        @Volatile
        private var count: Int? = null

        fun count(): Int? = count

        fun setCount(count: Int) {
            this.count = count
        }
    }

    /** Counts the route rewrites made after a 399 response. */
    class RetryFlag {
        /**
         * Starts at 0, unlike RetryCounter which starts at null.
         */
        @Volatile
        private var times: Int = 0

        fun times(): Int = times

        fun setTimes(times: Int) {
            this.times = times
        }
    }
}
