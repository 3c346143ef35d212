package com.dalvilix.cloudconfig.oppo

/**
 * Where a route's address came from.
 */
enum class DnsType(val value: Int) {
    /**
     * value is what fromValue matches, so two entries must not share one.
     */
    LOCAL(0),
    HTTP_DNS(1),
    EXT_DNS(2);

    companion object {
        /** Unknown values count as LOCAL, the system resolver. */
        @JvmStatic
        fun fromValue(value: Int): DnsType = entries.firstOrNull { it.value == value } ?: LOCAL
    }
}
