/*
 * Copies an array into a new List through Kotlin's toList.
 */
package com.dalvilix.cloudconfig.oppo

/**
 * List helpers.
 */
object Lists {
    fun <T> asList(array: Array<T>): List<T> = array.toList()
}
