/*
 * Closes pooled connections to hosts whose DNS results have changed, so later requests open fresh
 * connections.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.okhttp3.OkHttpClient

class ConnectionPoolEvictor(
    private val client: OkHttpClient
) : DnsChangeListener {

    init {
        // Registration happens on construction, so every instance starts receiving DNS events at
        // once.
        DnsChangeRegistry.register(this)
    }

    override fun onDnsChanged(host: String, oldIps: List<String>) {
        // oldIps is not consulted; all pooled connections for the host are evicted.
        client.connectionPool().evictByHost(host)
    }

    override fun onHostsChanged(hosts: List<String>) {
        hosts.forEach {
            client.connectionPool().evictByHost(it)
        }
    }
}
