/*
 * Handle whose dispose ends a subscription, as Observable.Subscription does.
 */
package com.dalvilix.cloudconfig.oppo

interface Disposable {
    fun dispose()
}
