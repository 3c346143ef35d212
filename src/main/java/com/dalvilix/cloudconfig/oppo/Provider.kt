/*
 * Supplies a value of type OUT through get.
 */
package com.dalvilix.cloudconfig.oppo

interface Provider<in IN, out OUT> {
    fun get(): OUT
}
