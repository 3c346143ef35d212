/*
 * Wraps the rest of the chain to report each request's connection outcome to HostRetryComponent,
 * keyed by host and port. A response counts as a failure for code 399 or 501 to 504, and as a
 * success otherwise. Connect failures, socket timeouts, and bq exceptions caused by either are
 * reported as failures and then rethrown unchanged. Nothing is recorded unless the StatSwitch
 * component is enabled.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.tap.bq
import com.heytap.nearx.taphttp.core.HeyCenter
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException

class SpecialConnectionInterceptor constructor(heyCenter: HeyCenter?) : Interceptor {

    private val center: HeyCenter? = heyCenter

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        try {
            val response = chain.proceed(request)
            checkResponseCode(request, response)
            return response
        } catch (exception: ConnectException) {
            reportRequestResult(request, exception.toString().toValue(), false)
            throw exception
        } catch (retryException: bq) {
            // A bq is reported only when its cause is a connect failure or a timeout; with any
            // other cause it is rethrown without a record.
            val throwable: Throwable? = retryException.cause
            if (throwable != null && (throwable is ConnectException || throwable is SocketTimeoutException)) {
                reportRequestResult(request, retryException.toString().toValue(), false)
            }
            throw retryException
        } catch (timeoutException: SocketTimeoutException) {
            center?.logger?.v("SpecialConnectionStub", "will mark failed when SocketTimeoutException")
            reportRequestResult(request, timeoutException.toString().toValue(), false)
            throw timeoutException
        }
    }

    /**
     * 检查响应码，判定是否连接成功
     */
    private fun checkResponseCode(request: Request, response: Response) {
        // 500 and 505 count as success here, while 503 counts as failure.
        val isSuccess: Boolean = when (response.code) {
            in 501..504 -> false
            399 -> false
            else -> true
        }
        // The message carries the code, for example "rsp code 503".
        reportRequestResult(request, "rsp code ${response.code}", isSuccess)
    }

    private fun reportRequestResult(request: Request, messageCode: String, success: Boolean) {
        val statSwitch: StatSwitch? = center?.getComponent(StatSwitch::class.java)
        val requestTag: RequestTag? = request.tag(RequestTag::class.java)
        val hostComponent: HostRetryComponent? = center?.getComponent(HostRetryComponent::class.java)
        // Both components are looked up on every call; a disabled or missing StatSwitch, or a
        // missing HostRetryComponent, drops the record.
        if (statSwitch?.isEnabled() == true) {
            hostComponent?.recordResult(
                request.url.host(),
                request.url.port(),
                requestTag?.errorCode().toValue(),
                success,
                messageCode
            )
        }
    }
}
