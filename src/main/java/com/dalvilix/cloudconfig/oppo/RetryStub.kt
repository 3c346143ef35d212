/*
 * Gathers static helpers for failed HTTP calls: building a retry request for server codes 389 and
 * 399, evicting pooled connections after 5xx responses or IO errors, and deciding whether a failed
 * connect is retried. It also resolves the redirect and retry-on-failure switches from the
 * request's tag, falling back to the client. A 399 is handled in two steps: buildRetryRequest
 * writes one chosen IP into the TAP-RETRY-IP header, and selectRetryRoutes later reads that header
 * to rebuild the routes. The one-shot limits for 389 and 399 are counters kept on the request's
 * RequestTag.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.tap.aj
import com.heytap.nearx.tap.al
import com.heytap.nearx.tap.ap
import com.heytap.nearx.tap.bq
import com.heytap.nearx.tap.br
import com.heytap.nearx.tap.bs
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException

class RetryStub {
    companion object {

        /**
         * 构造重试请求：
         * - 389：清理连接后原样重试，只重试一次。
         * - 399：按响应头 TAP-RETRY-IP 中随机选出的 IP 重试，并带上 Last-Ip 与 MAX-RETRY。
         */
        @JvmStatic
        fun buildRetryRequest(
            center: HeyCenter?,
            connection: bs?,
            route: Route?,
            userResponse: Response
        ): Request? {

            val logger = center?.logger
            val request = userResponse.request()
            val requestTag = request.tag(RequestTag::class.java)
            val hostComponent = center?.getComponent(HostRetryComponent::class.java)
            val code = userResponse.code()
            return when (code) {
                399 -> {//按服务端下发的 IP 重试
                    val retryIp = pickRetryIp(userResponse.header("TAP-RETRY-IP"))
                    //获取构建对象
                    val builder = request.newBuilder()
                    // With no valid IP in the header, the request is still rebuilt with MAX-RETRY,
                    // but without Last-Ip or TAP-RETRY-IP.
                    if (!retryIp.isNullOrEmpty()) {
                        // last ip
                        route?.socketAddress()?.address?.hostAddress?.let {
                            builder.header(CallServerInterceptor.HEAD_KEY_LastIP, it)
                        }
                        //retry ip
                        builder.header("TAP-RETRY-IP", retryIp)
                    }
                    builder.header("MAX-RETRY", "TRUE")
                    connection?.e()
                    logger?.d("RetryStub", "$code code clear the connection")
                    builder.build()
                }

                389 -> { //389 只重试一次
                    // resetHost runs on every 389, including the case where the retry is refused
                    // below.
                    hostComponent?.resetHost(request.url().host())
                    val counter = requestTag?.retryCounter()
                    // The counter allows a single retry: the first 389 sees count 0, sets it to 1
                    // and returns the same request; a second 389 sees 1 and returns null. With no
                    // tag or counter, nothing records the attempt, so this branch returns the
                    // request every time.
                    if (counter != null && counter.count().toValue() > 0) {
                        logger?.e("RetryStub", "389 retry just only once")
                        null
                    } else {
                        counter?.setCount(1)
                        //清理连接
                        connection?.e()
                        logger?.d("RetryStub", "$code code clear the connection")
                        request
                    }
                }


                else -> null
            }
        }

        //服务端 5xx 时将该地址的连接移出连接池
        @JvmStatic
        fun evictFailedConnection(
            response: Response?,
            okHttpClient: OkHttpClient,
            address: Address?,
        ) {
            // Only codes of 500 and above evict; for example 503 asks the pool to evict this
            // address, while 404 leaves the pool alone. A null response or address does nothing.
            if (response != null && response.code >= 500) {
                if (address != null) {
                    okHttpClient.connectionPool().evict(address)
                }
            }
        }


        //路由异常或 IO 异常时将该地址的连接移出连接池
        @JvmStatic
        fun evictOnException(
            exception: Exception,
            okHttpClient: OkHttpClient,
            connection: bs?,
        ) {
            // Other exception types, a null connection or a null address leave the pool unchanged.
            if ((exception is bq || exception is IOException) && connection != null) {
                val address = connection.a
                if (address != null) {
                    okHttpClient.connectionPool().evict(address)
                }
            }
        }

        //应该是要重连的就true,不该重连的就false
        @JvmStatic
        fun shouldRetryConnect(
            call: Call,
            center: HeyCenter?,
            chain: Interceptor.Chain,
            exception: IOException,
        ): Boolean {

            // The match is case-sensitive: "failed to connect" qualifies, "Connection reset" does
            // not. Any exception that is neither such a message nor an UnknownHostException
            // returns false at once.
            if (exception.message?.contains("connect") == true || exception is UnknownHostException) {
                saveUnknownHostStat(exception, center, call)
                val logger = center?.logger
                val request = chain.request()
                // retryTime is the attempt count already stored for this request; the incremented
                // value is written back with ap.a.d below.
                val retryTime = ap.a.c(request)
                val retryCount = center?.getComponent(HostRetryComponent::class.java)
                    ?.retryCount(request.url.host())
                val retryTimeLimit = center?.getComponent(com.heytap.retry.a::class.java)
                    ?.a(request.url.host())
                // The limit is the larger of the two per-host limits when both exist, otherwise
                // whichever exists, otherwise 0. For example, 2 and 3 give 3: attempts 0, 1 and 2
                // retry, and the check 3 >= 3 stops the fourth. With neither component, every call
                // returns false.
                val maxRetry = if (retryCount != null && retryTimeLimit != null) {
                    maxOf(retryCount, retryTimeLimit)
                } else {
                    retryCount ?: retryTimeLimit ?: 0
                }
                //已足够数量重连，不再出发重连
                if (retryTime >= maxRetry) {
                    return false
                }
                val num = retryTime + 1
                //重试次数加一
                ap.a.d(request, num)
                logger?.d(
                    "RetryStub Custom",
                    "enterRetry start ,number $num of retry times , url is ${request.url}"
                )
                ap.a.d(request)
                return true

            } else {
                return false
            }
        }

        //请求标签有设置时以标签为准，否则用 client 的设置
        @JvmStatic
        fun shouldFollowRedirects(request: Request, client: OkHttpClient): Boolean {
            // Try RequestTag first
            val tag = request.tag(RequestTag::class.java)
            // TriState.NONE leaves the choice to the client; TRUE or FALSE on the tag overrides
            // it.
            if (tag != null && tag.followRedirects() != TriState.NONE) {
                return tag.followRedirects() == TriState.TRUE
            }
            // Fallback to client setting
            return client.followRedirects()
        }

        //请求标签有设置时以标签为准，否则用 client 的设置
        @JvmStatic
        fun shouldFollowRedirectsSecondary(request: Request, client: OkHttpClient): Boolean {
            // Try RequestTag first
            val tag = request.tag(RequestTag::class.java)
            // Same precedence as shouldFollowRedirects, but it reads followSecondary; the fallback
            // is still the client's followRedirects.
            if (tag != null && tag.followSecondary() != TriState.NONE) {
                return tag.followSecondary() == TriState.TRUE
            }
            // Fallback to client setting
            return client.followRedirects()
        }

        //获取是否重试连接机制
        @JvmStatic
        fun shouldRetryOnConnectionFailure(
            request: Request,
            client: OkHttpClient,
        ): Boolean {
            // Try the request tag first
            val tag = al.a(request)
            // The tag here comes from al.a(request) instead of request.tag, with the same
            // NONE/TRUE/FALSE precedence.
            if (tag != null && tag.retryOnFailure() != TriState.NONE) {
                return tag.retryOnFailure() == TriState.TRUE
            }
            // Fallback to client setting
            return client.retryOnConnectionFailure()
        }

        /**
         * For a 399 response, rewrites the routes to the IP from TAP-RETRY-IP; allowed only once.
         */
        @Throws(UnknownHostException::class)
        fun selectRetryRoutes(
            request: Request,
            selection: br.a?,
            partialRoute: Route?,
        ): br.a? {
            // Any request whose tag's lastCode is not 399 returns null, including requests with no
            // tag.
            val requestTag = request.tag(RequestTag::class.java)
            // Only process for 399 errors
            if (requestTag?.lastCode() != 399) return null

            // Extract retry IP (first IP from TAP-RETRY-IP)
            val retryIp = request.header("TAP-RETRY-IP")?.split(Regex(","))?.first()
            val retryFlag = request.tag(RequestTag::class.java)?.retryFlag()
            // The flag allows one rewrite: the first pass sets times to 1, and a later pass throws
            // InterruptedIOException. Without a tag or flag, no limit applies.
            if (retryFlag != null && retryFlag.times() > 0) {
                throw InterruptedIOException("399 cant't retry more than once")
            }
            retryFlag?.setTimes(1)
            // Rewrite all routes of the selection, or else only the given route
            val baseRoutes = if (retryIp != null && IpUtils.isValid(retryIp)) {
                selection?.c()?.map {
                    val address = it.address()
                    val url = address.url()
                    val host = url.host()
                    val proxy = it.proxy()
                    val  socketAddress = it.socketAddress()

                    // Only direct routes get the new address; routes through a proxy are returned
                    // as they are.
                    if (proxy.type() == Proxy.Type.DIRECT) {
                        // For IPv4, getByAddress keeps the original host name on the new address,
                        // for example api.example with 1.2.3.4. For IPv6, getByName parses the
                        // literal without a DNS lookup.
                        val inetAddress = if (IpUtils.isIpv4(retryIp)) {
                            InetAddress.getByAddress(host, IpUtils.toIpBytes(retryIp))
                        } else if (IpUtils.isIpv6(retryIp)) {
                            InetAddress.getByName(retryIp)
                        } else null
                        val inetSocketAddress = InetSocketAddress(
                            inetAddress, socketAddress.port
                        )
                        // The port comes from the old socket address, so only the IP changes.
                        Route(address, proxy, inetSocketAddress)
                    } else it
                } ?: partialRoute?.let {
                    val address = it.address()
                    val url = address.url()
                    val host = url.host()
                    val proxy = it.proxy()
                    val  socketAddress = it.socketAddress()

                    if (proxy.type() == Proxy.Type.DIRECT) {
                        val inetAddress = if (IpUtils.isIpv4(retryIp)) {
                            InetAddress.getByAddress(host, IpUtils.toIpBytes(retryIp))
                        } else if (IpUtils.isIpv6(retryIp)) {
                            InetAddress.getByName(retryIp)
                        } else null
                        val inetSocketAddress = InetSocketAddress(
                            inetAddress, socketAddress.port
                        )
                        listOf(Route(address, proxy, inetSocketAddress))
                    } else listOf(it)
                } ?: emptyList()
            } else {
                null
            }

            // An empty list is treated like no rewrite, so br.a is built only from at least one
            // route.
            return if (baseRoutes?.isNotEmpty() == true) {
                br.a(baseRoutes)
            } else {
                null
            }
        }

        /**
         * Picks a random IP from a comma-separated RETRY_IP string.
         */
        private fun pickRetryIp(retryIps: String?): String? {
            // A null or empty header gives null.
            if (retryIps.isNullOrEmpty()) return null
            // Parse comma-separated IPs, filter valid ones
            val ips = retryIps.split(",").filter { IpUtils.isValid(it) && it.trim().isNotEmpty() }.distinct()
            return if (ips.isNotEmpty()) ips[RandomUtil.nextInt(ips.size)] else null
        }

        /**
         * 保存 UnknownHostException 的统计信息
         */
        private fun saveUnknownHostStat(
            exception: IOException,
            center: HeyCenter?,
            call: Call,
        ) {
            // Stats are saved only for an UnknownHostException with a center, an HttpStatHelper
            // component and non-null aj.d and aj.a values for the call; any missing piece skips
            // silently.
            if (exception is UnknownHostException && center != null) {
                val helper = center.getComponent(HttpStatHelper::class.java)
                if (helper != null) {
                    val stat = aj.d(call)
                    if (stat != null) {
                        val timings = aj.a(call)
                        if (timings != null) {
                            helper.saveHttpUnknownHostMessage(stat, timings)
                        }
                    }
                }
            }
        }

    }

}
