/*
 * Re-resolves each host in the HTTP database's DNS cache through the system resolver and rewrites
 * a host's cached row only when its set of addresses changed. refresh reads all records at once
 * and then resolves the hosts one by one on the calling thread. When a host changed, the new
 * addresses are saved before DnsChangeRegistry is told, together with the old addresses, so
 * listeners already find the updated row.
 */
package com.dalvilix.cloudconfig.oppo

import android.content.SharedPreferences
import com.heytap.nearx.okhttp.extension.api.ExtDnsConf
import com.heytap.nearx.okhttp.extension.api.HttpDnsConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ExecutorService

/**
 * Keeps the DNS cache in the HTTP database up to date. A refresh resolves every cached host again
 * and tells DnsChangeRegistry about each host whose addresses changed.
 */
class DnsResolver(
    private val center: HeyCenter,
    private val env: DnsEnvironment,
    private val httpDnsConfig: HttpDnsConfig,
    private val extDnsConf: ExtDnsConf,
    private val database: HttpDatabase,
    private val sp: SharedPreferences,
    private val traceRecorder: TraceRecorder?,
    private val pool: ExecutorService
) : DnsLookup {

    fun refresh() {
        val logger = center.logger
        val records = database.queryDnsRecords()
        logger.d(TAG, "refresh ${records.size} cached hosts for $env")
        records.forEach { (host, oldIps) ->
            val ips = try {
                InetAddress.getAllByName(host).mapNotNull { it.hostAddress }.distinct()
            } catch (e: UnknownHostException) {
                logger.w(TAG, "refresh of $host failed, cached addresses kept", e)
                // A host that fails to resolve keeps its cached addresses, and the loop goes on
                // with the next host.
                return@forEach
            }
            // Comparing as sets ignores order and duplicates, so cached [a, b] and resolved [b, a]
            // count as unchanged; an empty result is never saved.
            if (ips.isNotEmpty() && ips.toSet() != oldIps.toSet()) {
                database.saveDnsRecord(host, ips)
                DnsChangeRegistry.dnsChanged(host, oldIps)
            }
        }
    }

    companion object {
        private const val TAG = "DnsResolver"
    }
}
