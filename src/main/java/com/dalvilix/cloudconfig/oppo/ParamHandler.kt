package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.d

/**
 * Applies one argument of a service method call to the query parameters.
 */
interface ParamHandler<H> {
    /**
     * arg is null when the call passed null.
     */
    fun handle(queryParams: d, arg: Any?)
}
