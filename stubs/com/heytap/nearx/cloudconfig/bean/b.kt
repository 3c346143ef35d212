// Stand-in for the config library's per-config trace (com.heytap.nearx.cloudconfig.bean.b): what the
// client knows of one config (id, storage type, version, file path), its state (see bean.c) and the
// observers told of every state change.
package com.heytap.nearx.cloudconfig.bean

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Trace of one config. Getters: [c] config id, [d] storage type, [e] version, [h] file path,
 * [f] state. Setters: [c] type, [d] version, [a] path. [updateState] moves the state and tells the
 * observers registered with [a]; [b] takes them off again.
 */
class b @JvmOverloads constructor(
    private val configId: String,
    @Volatile private var type: Int = 0,
    @Volatile private var version: Int = -1,
    @Volatile private var path: String = ""
) {
    @Volatile
    private var state: Int = c.STATE_INIT

    /** True until the config has data; set again when a fetch is owed. */
    @Volatile
    private var needFetch: Boolean = true

    /** Version of the last local load, to tell a changed local load from the first one. */
    @Volatile
    private var loadedVersion: Int = -1

    @Volatile
    private var changedOnLoad: Boolean = false

    private val observers = CopyOnWriteArrayList<(Int) -> Unit>()

    fun c(): String = configId

    fun d(): Int = type

    fun e(): Int = version

    fun f(): Int = state

    fun h(): String = path

    fun c(type: Int) {
        this.type = type
    }

    fun d(version: Int) {
        this.version = version
    }

    fun a(path: String) {
        this.path = path
    }

    /** Whether the config still owes a fetch (it has no data yet, or its last attempt failed). */
    fun a(): Boolean = needFetch

    fun a(needFetch: Boolean): Boolean {
        this.needFetch = needFetch
        return needFetch
    }

    fun a(observer: (Int) -> Unit) {
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    fun b(observer: (Int) -> Unit) {
        observers.remove(observer)
    }

    /** Whether [state] is a local load that replaced data of another version. */
    fun b(state: Int): Boolean = c.a(state) && changedOnLoad

    /** The state holder of this trace. */
    fun b(): b = this

    /** A package of [configId] at [version] was verified and unpacked. */
    fun b(configId: String, version: Int) {
        if (configId == this.configId) {
            this.version = version
            updateState(c.STATE_UNPACKED)
        }
    }

    /**
     * Moves the trace to [state] (a bean.c state, or a negative error code) and tells every
     * observer.
     */
    fun updateState(state: Int) {
        if (c.a(state)) {
            changedOnLoad = loadedVersion > 0 && loadedVersion != version
            loadedVersion = version
        }
        if (c.a(state) || c.b(state)) {
            needFetch = false
        }
        this.state = state
        observers.forEach { it(state) }
    }

    override fun toString(): String =
        "ConfigTrace(configId=$configId, type=$type, version=$version, path=$path, state=$state)"
}
