package com.dalvilix.cloudconfig.oppo

import android.content.Context
import com.heytap.nearx.okhttp.extension.api.ExtDnsConf
import com.heytap.nearx.okhttp.extension.api.HttpDnsConfig
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.taphttp.core.HeyCenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class HttpDnsEvictTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = LoopbackServer()

    @After
    fun stop() = server.stop()

    @Test
    fun aRefreshThatChangesAHostsAddressesDropsItsPooledConnections() {
        val client = OkHttpClient()
        // The instance is not kept; the eviction checked below relies only on client having been
        // passed here.
        ConnectionPoolEvictor(client)
        listOf("localhost", "127.0.0.1").forEach { host ->
            client.newCall(Request.Builder().url("http://$host:${server.port}/").build()).execute().close()
        }
        // The two host names get separate pool entries even though both reach loopback, hence 2.
        assertEquals(2, client.connectionPool().idleConnectionCount())
        val logger = Logger(LogLevel.LEVEL_ERROR)
        val database = HttpDatabase.create(context, logger, "dns_evict", "")
        database.saveDnsRecord("localhost", listOf("10.1.1.1"))
        database.saveDnsRecord("127.0.0.1", listOf("127.0.0.1"))

        // refresh() is called directly, and the record check right after it shows the database is
        // updated by the time it returns.
        DnsResolver(
            HeyCenter(context, logger), DnsEnvironment(ApiEnv.TEST, "CN"), HttpDnsConfig(true, "CN"), ExtDnsConf(false),
            database, context.getSharedPreferences("dns_evict", Context.MODE_PRIVATE), null, Executors.newSingleThreadExecutor()
        ).refresh()

        assertEquals(listOf("127.0.0.1"), database.queryDnsRecords()["localhost"])
        assertEquals(1, client.connectionPool().idleConnectionCount())
        // the connection left is the unchanged host's: a call to it reuses it
        client.newCall(Request.Builder().url("http://127.0.0.1:${server.port}/").build()).execute().close()
        // Still one connection after the call, so no new connection was opened.
        assertEquals(1, client.connectionPool().connectionCount())
    }
}
