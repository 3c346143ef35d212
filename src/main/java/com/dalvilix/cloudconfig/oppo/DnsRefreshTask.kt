/*
 * Runnable wrapper so a DnsResolver refresh can be submitted to an executor.
 */
package com.dalvilix.cloudconfig.oppo

internal class DnsRefreshTask(private val worker: DnsResolver) : Runnable {
    override fun run() {
        worker.refresh()
    }
}
