/*
 * Forwards each OkHttp call event to an optional delegate listener and an optional dispatcher, and
 * turns the events into per-call statistics for an HttpStatHelper. Each hook first marks its point
 * on the call's CallTimings, then reads marks back from it to derive durations. Costs for each
 * connect attempt go into parallel lists on the CallStat (dnsTimes, connectTimes, tlsTimes,
 * requestTimes, responseHeaderTimes), which are padded with zeros so their entries line up.
 * QUIC-only fields hold single values per hop. Hooks that find no stat for the call skip all stat
 * work, and DNS, connect and TLS costs are carried between hooks in fields on the listener itself.
 */
package com.dalvilix.cloudconfig.oppo

import android.os.SystemClock
import com.heytap.nearx.okhttp3.Call
import com.heytap.nearx.okhttp3.Connection
import com.heytap.nearx.okhttp3.EventListener
import com.heytap.nearx.okhttp3.Handshake
import com.heytap.nearx.okhttp3.Protocol
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.tap.ap
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.bean.CallStat
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException

/**
 * Each hook calls super, then the delegate, then the dispatcher, and only then does its own timing
 * and stat work; a null delegate, dispatcher or statHelper just skips that step.
 */
class QuicEventListener(
    private val delegate: EventListener?,
    private val eventDispatcher: CallEventDispatcher?,
    private val statHelper: HttpStatHelper?
) : EventListener() {
    /**
     * Per-hop costs in milliseconds: dnsEnd, connectEnd and secureConnectEnd set them,
     * connectionAcquired, connectFailed and callFailed append them to the stat lists, and
     * resetStats zeroes them when a redirect starts a new hop.
     */
    private var dnsCost: Long = 0
    private var connectCost: Long = 0
    private var tlsCost: Long = 0
    /**
     * True once connectFailed has written the current attempt's list entries, so that callFailed
     * does not write them again; dnsStart and requestHeadersStart clear it when a new attempt or
     * request begins.
     */
    private var connectFailed = false
    private  val quicProtocol = "QUIC"

    /**
     * Runs consumer on the call's CallTimings only when aj.a returns one; with none, the mark is
     * skipped without error.
     */
    private fun consumeCallTimings(call: Call, consumer: (CallTimings) -> Unit) {
        com.heytap.nearx.tap.aj.a(call)?.let(consumer)
    }

    /**
     * Turns a reversed interval into zero. For example, start 120 and end 100 give 0 rather than
     * -20, so out-of-order marks never add negative entries to the per-attempt lists.
     */
    private fun elapsedMillis(start: Long, end: Long): Long = if (start > end) 0L else end - start

    private fun wrapCall(call: Call): CallTagProvider = CallTagWrapper(call)

    private fun bindStat(call: Call, stat: CallStat) {
        com.heytap.nearx.tap.aj.a(call, stat)
    }

    // A redirect starts a new hop, so the QUIC timings begin again.
    private fun resetStats(stat: CallStat) {
        dnsCost = 0
        connectCost = 0
        tlsCost = 0
        stat.apply {
            quicStartTime = SystemClock.uptimeMillis()
            // With protocol emptied, isQuicProtocol returns false until connectionAcquired or
            // connectFailed sets the next hop's protocol.
            protocol = ""
            quicDnsTime = 0
            quicConnectTime = 0
            quicHeaderTime = 0
            NumberParser.clear(quicErrorMessage)
        }
    }

    /**
     * Appends the current hop's DNS, connect and TLS costs as one entry to each of the three
     * lists, so each call must match one attempt.
     */
    private fun recordTimes(stat: CallStat, timings: CallTimings) {
        stat.dnsTimes.add(dnsCost)
        stat.connectTimes.add(connectCost)
        stat.tlsTimes.add(tlsCost)
    }

    /**
     * This is an exact, case-sensitive match, and a null protocol gives false.
     */
    private fun isQuicProtocol(protocol: String?): Boolean = quicProtocol.equals(protocol)

    private fun getCallStat(call: Call): CallStat? = com.heytap.nearx.tap.aj.d(call)

    override fun callEnd(call: Call) {
        super.callEnd(call)
        delegate?.callEnd(call)
        eventDispatcher?.dispatch(CallEventType.CALL_END, wrapCall(call))
        consumeCallTimings(call) { it.markCallEnd() }

        val stat = getCallStat(call)
        // The body duration is computed only for QUIC hops that have timings. It is the raw
        // difference between the body start and end marks.
        if (stat != null && isQuicProtocol(stat.protocol)) {
            com.heytap.nearx.tap.aj.a(call)?.let { timings ->
                stat.quicBodyTime = timings.bodyEndTime() - timings.bodyStartTime()
                statHelper?.callQuicBody(stat, true)
            }
        }
        // A 3xx answer that no further hop followed has not closed the call's stats yet.
        if (stat != null && !stat.bodyException) {
            // bodyException is true once responseHeadersEnd has already closed the stat for a
            // non-3xx answer. For example, a 200 is closed there and skipped here, while a 302
            // with no next hop leaves the flag false and is closed now.
            statHelper?.callEnd(stat, true)
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        delegate?.callFailed(call, ioe)
        eventDispatcher?.dispatch(CallEventType.CALL_FAILED, wrapCall(call), ioe)
        consumeCallTimings(call) { it.markCallEnd() }

        getCallStat(call)?.let { stat ->
            statHelper?.callException(stat, ioe)
            // A DNS failure ends the call before any connect event, so neither connectionAcquired
            // nor connectFailed added a protocol for this attempt; HTTP is added in their place.
            if (ioe is UnknownHostException) {
                stat.protocols.add("HTTP")
            }
            // If connectFailed already wrote this attempt's entries, nothing is added. Otherwise
            // the attempt's costs are appended here, with a request time measured up to the
            // response-header start mark.
            if (!connectFailed) {
                com.heytap.nearx.tap.aj.a(call)?.let { timings ->
                    recordTimes(stat, timings)
                    // Pad the per-attempt lists so that they stay aligned with each other.
                    while (stat.connectTimes.size - stat.requestTimes.size == 2) {
                        // With connectTimes at 3 entries and requestTimes at 1, the gap of 2 adds
                        // one zero, making 2. The real request time added next brings it to 3,
                        // matching connectTimes.
                        stat.requestTimes.add(0L)
                    }
                    stat.requestTimes.add(elapsedMillis(timings.requestStartTime(), timings.responseHeadersStartTime()))
                    while (stat.requestTimes.size - stat.responseHeaderTimes.size == 2) {
                        stat.responseHeaderTimes.add(0L)
                    }
                    // The headers never completed, so this attempt's response-header entry is
                    // zero.
                    stat.responseHeaderTimes.add(0L)
                }
            }
            // Closes the stat as failed, then also reports the body as failed for a QUIC hop.
            statHelper?.callEnd(stat, false)
            if (isQuicProtocol(stat.protocol)) {
                statHelper?.callQuicBody(stat, false)
            }
        }
    }


    override fun callStart(call: Call) {
        super.callStart(call)
        delegate?.callStart(call)
        eventDispatcher?.dispatch(CallEventType.CALL_START, wrapCall(call))
        consumeCallTimings(call) { it.markCallStart() }

        val url = call.request().url
        // A stat is bound to the call only when the helper returns one. Every later hook reads it
        // back through getCallStat.
        statHelper?.let { helper ->
            helper.callStart(url.host(), url.encodedPath(), call.request().networkType())
                ?.let { stat -> bindStat(call, stat) }
        }
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        delegate?.connectEnd(call, inetSocketAddress, proxy, protocol)
        // A null protocol is sent as a new Any(), so the dispatcher never gets a null in that
        // position.
        eventDispatcher?.dispatch(
            CallEventType.CONNECTION_END,
            wrapCall(call),
            inetSocketAddress,
            proxy,
            protocol ?: Any(),
            call.request().url.toString()
        )
        consumeCallTimings(call) { it.markConnectEnd() }
        val stat = com.heytap.nearx.tap.aj.d(call)
        if (stat != null) {
            com.heytap.nearx.tap.aj.a(call)?.let { timings ->
                connectCost = elapsedMillis(timings.connectStartTime(), timings.connectEndTime())
                stat.quicConnectTime = timings.connectEndTime() - timings.connectStartTime()
            }
        }
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        delegate?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        eventDispatcher?.dispatch(
            CallEventType.CONNECTION_FAILED, wrapCall(call), inetSocketAddress, proxy, ioe
        )
        consumeCallTimings(call) { it.markConnectFailed() }

        getCallStat(call)?.let { stat ->
            connectFailed = true
            stat.dnsTimes.add(dnsCost)
            stat.connectTimes.add(connectCost)
            stat.tlsTimes.add(tlsCost)
            stat.requestTimes.add(0L)
            while (stat.requestTimes.size - stat.responseHeaderTimes.size == 2) {
                stat.responseHeaderTimes.add(0L)
            }
            stat.responseHeaderTimes.add(0L)
            // If no protocol was negotiated, the attempt is labelled HTTP, and that label is also
            // appended to protocols.
            stat.protocol = protocol?.name ?: "HTTP"
            stat.protocols.add(stat.protocol)
            val dnsType = DnsType.fromValue(Converters.toInt(com.heytap.nearx.tap.aj.c(call)))
            statHelper?.connFailed(
                stat,
                Converters.toStr(inetSocketAddress.address?.hostAddress),
                dnsType,
                ioe
            )
        }
    }

    override fun connectSocketEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy
    ) {
        super.connectSocketEnd(call, inetSocketAddress, proxy)
        delegate?.connectSocketEnd(call, inetSocketAddress, proxy)
    }

    override fun connectStart(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy
    ) {
        super.connectStart(call, inetSocketAddress, proxy)
        delegate?.connectStart(call, inetSocketAddress, proxy)
        eventDispatcher?.dispatch(
            CallEventType.CONNECTION_START, wrapCall(call), inetSocketAddress, proxy
        )
        consumeCallTimings(call) { it.markConnectStart() }
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        delegate?.connectionAcquired(call, connection)
        com.heytap.nearx.tap.aj.a(call, connection.route().address().network)
        eventDispatcher?.dispatch(
            CallEventType.CONNECTION_ACQUIRED,
            wrapCall(call),
            connection.route().socketAddress() ?: ""
        )
        getCallStat(call)?.let { stat ->
            com.heytap.nearx.tap.aj.a(call)?.let { timings ->
                recordTimes(stat, timings)
            }
            val dnsType = connection.route().dnsType
            // From here on, isQuicProtocol uses this value to decide whether QUIC header and body
            // times are computed for the hop.
            stat.protocol = Converters.toStr(connection.protocol()?.name)
            stat.protocols.add(stat.protocol)
            statHelper?.connAcquire(
                stat,
                Converters.toStr(connection.route().socketAddress().address?.hostAddress),
                DnsType.fromValue(dnsType),
                connection.route().address().network

            )
            // quicDomain, first set to the DNS name in dnsStart, is replaced by the address's host
            // name when one is returned.
            val host = connection.route().socketAddress().address?.hostName
            if (host != null) {
                stat.quicDomain = host
            }
        }
        ap.a.a(
            call.request(),
            Converters.toStr(
                connection.route().socketAddress().address?.hostAddress
            )
        )
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        delegate?.connectionReleased(call, connection)
        eventDispatcher?.dispatch(CallEventType.CONNECTION_RELEASED, wrapCall(call), connection)
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: MutableList<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        delegate?.dnsEnd(call, domainName, inetAddressList)
        eventDispatcher?.dispatch(CallEventType.DNS_END, wrapCall(call), domainName, inetAddressList)
        consumeCallTimings(call) { it.markDnsEnd() }

        getCallStat(call)?.let { stat ->
            com.heytap.nearx.tap.aj.a(call)?.let { timings ->
                dnsCost = elapsedMillis(timings.dnsStartTime(), timings.dnsEndTime())
                stat.quicDnsTime = timings.dnsEndTime() - timings.dnsStartTime()
            }
        }
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        delegate?.dnsStart(call, domainName)
        eventDispatcher?.dispatch(CallEventType.DNS_START, wrapCall(call), domainName)
        consumeCallTimings(call) { it.markDnsStart() }

        getCallStat(call)?.let { stat ->
            connectFailed = false
            stat.quicDomain = domainName
        }
    }

    override fun newSteam(call: Call) {
        super.newSteam(call)
        delegate?.newSteam(call)
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        delegate?.requestBodyEnd(call, byteCount)
        eventDispatcher?.dispatch(CallEventType.REQUEST_BODY_END, wrapCall(call), byteCount)
        consumeCallTimings(call) { it.markRequestBodyEnd() }
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        delegate?.requestBodyStart(call)
        eventDispatcher?.dispatch(CallEventType.REQUEST_BODY_START, wrapCall(call))
        consumeCallTimings(call) { it.markRequestBodyStart() }
    }

    override fun requestEnd(call: Call, success: Boolean) {
        super.requestEnd(call, success)
        delegate?.requestEnd(call, success)
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        delegate?.requestHeadersEnd(call, request)
        eventDispatcher?.dispatch(CallEventType.REQUEST_HEADER_END, wrapCall(call), request)
        consumeCallTimings(call) { it.markRequestHeadersEnd() }
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        delegate?.requestHeadersStart(call)
        eventDispatcher?.dispatch(CallEventType.REQUEST_HEADER_START, wrapCall(call))
        consumeCallTimings(call) { it.markRequestHeadersStart() }
        // Once headers are being sent, a later callFailed must write this attempt's entries
        // itself.
        connectFailed = false
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        delegate?.responseBodyEnd(call, byteCount)
        eventDispatcher?.dispatch(CallEventType.RESPONSE_BODY_END, wrapCall(call), byteCount)
        consumeCallTimings(call) { it.markResponseBodyEnd() }
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        delegate?.responseBodyStart(call)
        eventDispatcher?.dispatch(CallEventType.RESPONSE_BODY_START, wrapCall(call))
        consumeCallTimings(call) { it.markResponseBodyStart() }
    }

    override fun responseEnd(call: Call, success: Boolean, response: Response) {
        super.responseEnd(call, success, response)
        delegate?.responseEnd(call, success, response)
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        delegate?.responseHeadersEnd(call, response)
        eventDispatcher?.dispatch(CallEventType.RESPONSE_HEADER_END, wrapCall(call), response)
        consumeCallTimings(call) { it.markResponseHeadersEnd() }
        ap.a.e(call.request(), Converters.toInt(response.code))
        val stat = getCallStat(call)
        if (stat != null) {
            val code = Converters.toInt(response.code)
            // Header end is reported with the numeric code and the current protocol before any
            // timings are read.
            statHelper?.callResponseHeadersEnd(stat, code, stat.protocol)
            com.heytap.nearx.tap.aj.a(call)?.let { timings ->
                if (isQuicProtocol(stat.protocol)) {
                    // QUIC header time spans from request start to the end of the response
                    // headers. For example, marks at 40 and 95 give 55; this value is not clamped.
                    stat.quicHeaderTime = timings.responseHeadersEndTime() - timings.requestStartTime()
                    statHelper?.callQuicEnd(stat, true)
                }
                // Pads responseHeaderTimes when it trails requestTimes by two, so the entry added
                // next lines up with this attempt's request time.
                while (stat.requestTimes.size - stat.responseHeaderTimes.size == 2) {
                    stat.responseHeaderTimes.add(0L)
                }
                stat.responseHeaderTimes.add(elapsedMillis(timings.responseHeadersStartTime(), timings.responseHeadersEndTime()))
            }
            // Another hop may follow a 3xx response, so the QUIC fields restart instead of closing
            // the call's stats (callEnd closes them when none follows); any other code ends the
            // call here.
            if (code in 300..399) {
                resetStats(stat)
            } else {
                statHelper?.callEnd(stat, true)
                // Marks the stat as closed, so that callEnd does not report it a second time.
                stat.bodyException = true
            }
        }
    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        delegate?.responseHeadersStart(call)
        eventDispatcher?.dispatch(CallEventType.RESPONSE_HEADER_START, wrapCall(call))
        consumeCallTimings(call) { it.markResponseHeadersStart() }
        getCallStat(call)?.let { stat ->
            com.heytap.nearx.tap.aj.a(call)?.let { timings ->
                while (stat.connectTimes.size - stat.requestTimes.size == 2) {
                    // Uses the same alignment as callFailed: requestTimes gets a zero when it
                    // trails connectTimes by two. Then the real request time is added, measured
                    // from request start to response-header start.
                    stat.requestTimes.add(0L)
                }
                stat.requestTimes.add(elapsedMillis(timings.requestStartTime(), timings.responseHeadersStartTime()))
            }
        }
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        delegate?.secureConnectEnd(call, handshake)
        eventDispatcher?.dispatch(
            CallEventType.SECURE_CONNECT_END,
            wrapCall(call),
            handshake ?: Any(),
            call.request().url.toString()
        )
        consumeCallTimings(call) { it.markSecureConnectEnd() }
        // tlsCost is stored only when the call has a stat; connectionAcquired later appends it
        // through recordTimes.
        if (com.heytap.nearx.tap.aj.d(call) != null) {
            com.heytap.nearx.tap.aj.a(call)?.let { timings ->
                tlsCost = elapsedMillis(timings.secureConnectStartTime(), timings.secureConnectEndTime())
            }
        }
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        delegate?.secureConnectStart(call)
        eventDispatcher?.dispatch(CallEventType.SECURE_CONNECT_START, wrapCall(call))
        consumeCallTimings(call) { it.markSecureConnectStart() }
    }
}
