package com.dalvilix.cloudconfig.oppo

import java.net.Inet6Address
import java.net.InetAddress

/**
 * Checks IP literals without any name lookup.
 */
object IpUtils {
    /**
     * Hex digits, colons and dots only, so a host name never reaches getByName.
     */
    private val ipv6Chars = Regex("^[0-9a-fA-F:.]+$")

    fun isValid(ip: String): Boolean = isIpv4(ip) || isIpv6(ip)

    /** Dotted quad with each part 0..255, e.g. "10.0.0.1". */
    fun isIpv4(ip: String): Boolean {
        val parts = ip.split(".")
        if (parts.size != 4) return false
        // At most 3 digits keeps toInt from overflowing; leading zeros pass, e.g. "010" reads as
        // 10.
        return parts.all { part ->
            part.isNotEmpty() && part.length <= 3 && part.all { it in '0'..'9' } && part.toInt() <= 255
        }
    }

    /** An IPv6 literal such as "::1"; a string with a colon is parsed as a literal, never looked up. */
    fun isIpv6(ip: String): Boolean {
        if (!ip.contains(':') || !ipv6Chars.matches(ip)) return false
        return try {
            InetAddress.getByName(ip) is Inet6Address
        } catch (e: Exception) {
            false
        }
    }

    /** The four bytes of an IPv4 literal. */
    fun toIpBytes(ip: String): ByteArray {
        val parts = ip.split(".")
        require(parts.size == 4 && isIpv4(ip)) { "not an IPv4 address: $ip" }
        // Values above 127 wrap to negative bytes, e.g. 255 becomes -1.
        return ByteArray(4) { parts[it].toInt().toByte() }
    }
}
