// Stand-in for the config library's state predicates (com.heytap.nearx.cloudconfig.bean.c):
// the states a config trace (bean.b) goes through, and the checks the client makes on them.
package com.heytap.nearx.cloudconfig.bean

/**
 * Config states kept by [b.f]. A negative state is a failure and holds its error code.
 */
object c {
    /** Nothing known about the config yet. */
    const val STATE_INIT = 0

    /** A signed package was verified and unpacked to a temporary file. */
    const val STATE_UNPACKED = 1

    /** The config is being checked against the server or downloaded. */
    const val STATE_LOADING = 2

    /** The config's data is in local storage (from a local package or the cache). */
    const val STATE_LOADED = 3

    /** The config's data was updated from the server. */
    const val STATE_UPDATED = 4

    /** Loaded from local storage. */
    @JvmStatic
    fun a(state: Int): Boolean = state == STATE_LOADED

    /** Changed by a server update. */
    @JvmStatic
    fun b(state: Int): Boolean = state == STATE_UPDATED

    /** Failed. */
    @JvmStatic
    fun c(state: Int): Boolean = state < 0
}
