/*
 * Hook that Observable runs on each subscribe, given the subscriber just added.
 */
package com.dalvilix.cloudconfig.oppo

interface OnSubscribe<T> {
    fun subscribe(subscriber: (T) -> Unit)
}
