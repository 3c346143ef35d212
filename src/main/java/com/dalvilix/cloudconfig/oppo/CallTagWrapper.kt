/*
 * Exposes a call's request tags, looked up by type, through CallTagProvider.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.okhttp3.Call

class CallTagWrapper internal constructor(internal val call: Call) : CallTagProvider {
    override fun <T> tag(type: Class<out T>): T? = call.request().tag(type)

}
