/*
 * Asks a server whether configs have updates and decodes its answer. checkUpdate fills a
 * CheckUpdateConfigRequest from the product id, the items and the environment's match conditions.
 * requestConfig carries that request in the URL query, runs it through ConfigService and decodes
 * the body. IO and timeout failures are logged, not thrown, and yield a response holding only a
 * code.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.cloudconfig.bean.SystemCondition
import com.heytap.nearx.cloudconfig.bean.f
import java.io.IOException
import java.util.Base64
import java.util.concurrent.TimeoutException

/**
 * 动态更新请求处理类
 */
internal class CloudConfigClient(

        private val client: ConfigService,
        private val logger: ConfigLogger,
        private val productId: String,
        private val matchConditions: MatchConditions) {

    /**
     * 请求更新数据
     */
    private fun requestConfig(url: String, request: CheckUpdateConfigRequest): CheckUpdateConfigResponse {

        // The request is encoded by its ADAPTER, passed through f.b, then URL-safe Base64 encoded
        // so it can travel as a query value.
        val reqBody = Base64.getUrlEncoder().encodeToString(f.b(CheckUpdateConfigRequest.ADAPTER.encode(request)))

        val finalUrl = buildUrl(url, reqBody)

        val configRequest = ConfigRequest.Builder().url(finalUrl).addHeader("cloud_conf_product_id", request.product_id
                ?: "").setTimeout(10000, 10000, -1).build()

        // Declared outside try so that the fallback after the catch blocks can still read the code
        // of a response that did arrive.
        var response: ConfigResponse? = null

        try {
            response = client.execute(configRequest)
            // Only a successful response with a body is decoded, through f.a and the response
            // ADAPTER. Anything else is logged at error level and falls through to the fallback.
            if (response.isSuccess() && response.body() != null) {
                return CheckUpdateConfigResponse.ADAPTER.decode(f.a(response.body()!!))
                        .also { "url: ${configRequest.url()} \n request: $request \n response: $it".logInfo() }
            } else {
                ("url: ${configRequest.url()} , request: $request \n " +
                        "error response: code[${response.code()}], reason: ${response.message()}, \n header[${response.headers()}],\n " +
                        "body:[${response.body()?.let { String(it) }}] ").logWarn()
            }

        } catch (e: IOException) {
            "url: ${configRequest.url()} , request: $request \n error :$e ".logWarn()
        } catch (e: TimeoutException) {
            "url: ${configRequest.url()} , request: $request \n error :$e  ".logWarn()
        }
        // Reached on any failure. If execute threw, response is null and the code is -1. If a
        // response arrived but was unsuccessful, or its body failed to decode with an IOException,
        // its own code is kept.
        return CheckUpdateConfigResponse(
                response_code = response?.code() ?: -1
        )

    }

    private fun buildUrl(base: String, body: String): String {

        // ?号判断，完善url
        val separator = if (base.contains("?")) '&' else '?'

        // Example: base "/check" gives "/check?body=...", while "/check?a=1" gives
        // "/check?a=1&body=...". Both are followed by the fixed cloudConfigVersion parameter.
        return StringBuilder().append("${base}$separator").append("body=").append(body)
                .append("&cloudConfigVersion=2.3.2.1")
                .toString()

    }

    /**
     * 记录请求信息
     */
    private fun Any.logInfo(tag: String = "Request") {
        logger.info(tag, this.toString())
    }

    /**
     * 记录错误信息
     */
    private fun Any.logWarn(tag: String = "Request") {
        logger.error(tag, this.toString())
    }


    fun checkUpdate(checkUpdateUrl: String, items: List<CheckUpdateConfigItem>, environmentType: Int): CheckUpdateConfigResponse {

        // Conditions are resolved for the requested environment type, then each SystemCondition
        // field and the extra properties are copied from them.
        val conditions = matchConditions.withEnvironment(environmentType)

        return requestConfig(checkUpdateUrl, CheckUpdateConfigRequest(
                items,
                productId,
                condition = SystemCondition(
                        network_type = conditions.networkType(),
                        area_code = conditions.areaCode(),
                        platform_version = conditions.platformVersion(),
                        os_version = conditions.osVersion(),
                        abi = conditions.abi(),
                        format_factor = conditions.formatFactor(),
                        resolution = conditions.resolution(),
                        language_code = conditions.languageCode(),
                        operator_code = conditions.operatorCode(),
                        local_version = conditions.localVersion(),
                        app_version = conditions.appVersion()
                ),
                ext_props = conditions.extProps())
        )

    }


}
