package com.dalvilix.cloudconfig.oppo

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the DNS change listeners and tells each of them about a changed host.
 */
object DnsChangeRegistry {
    /**
     * Copy-on-write so dnsChanged can iterate while other threads register.
     */
    private val listeners = CopyOnWriteArrayList<DnsChangeListener>()

    fun register(listener: DnsChangeListener) {
        // A listener registered twice is still told only once.
        listeners.addIfAbsent(listener)
    }

    fun dnsChanged(host: String, oldIps: List<String>) {
        listeners.forEach { it.onDnsChanged(host, oldIps) }
    }
}
