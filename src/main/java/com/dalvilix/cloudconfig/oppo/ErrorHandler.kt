/*
 * Error callback that CloudConfigObservable and Observable's derived streams forward failures to.
 */
package com.dalvilix.cloudconfig.oppo

interface ErrorHandler {
    fun onError(throwable: Throwable)
}
