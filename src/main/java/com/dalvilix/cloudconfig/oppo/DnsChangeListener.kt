package com.dalvilix.cloudconfig.oppo

/**
 * Told when a host's addresses change.
 */
interface DnsChangeListener {
    /**
     * oldIps are the addresses the host had before this change.
     */
    fun onDnsChanged(host: String, oldIps: List<String>)

    fun onHostsChanged(hosts: List<String>)
}
