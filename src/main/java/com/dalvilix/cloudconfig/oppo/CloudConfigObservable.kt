/*
 * Turns config state changes for one config code into a stream of fresh query results. The config
 * state trace calls invoke, which forwards to onStateChanged; that method decides whether to fire.
 * Firing dispatches the config code into the private observable, and query maps each dispatched
 * code on TaskDispatcher into a new queryEntities result. The eventFired flag is set by any fire,
 * and after that the first-time branch is skipped. Disposing the observable passes this to
 * configState.b and logs.
 */
package com.dalvilix.cloudconfig.oppo

import com.heytap.nearx.cloudconfig.bean.c
import com.heytap.nearx.cloudconfig.bean.d
import java.util.concurrent.atomic.AtomicBoolean

internal class CloudConfigObservable<T>(
    private val cloudConfig: CloudConfig,
    configCode: String
) :
    QueryObservable<T>(cloudConfig, configCode), (Int) -> Unit, ErrorHandler {

    private val eventFired = AtomicBoolean(false)

    /**
     * Obtained once per instance. It is shared by the state callbacks, the subscribe hook and the
     * dispose hook.
     */
    private val configState = cloudConfig.traceConfig(configCode)

    private fun fireEvent(message: String) {
        observable.dispatchResult(this.configCode)
        // Once this is true, later states fire only through the first branch of onStateChanged.
        eventFired.set(true)
        cloudConfig.getLogger().log(this.tag, message)
    }

    override fun invoke(state: Int) {
        onStateChanged(state)
    }

    fun onStateChanged(state: Int) {
        val message = when {
            // This branch fires on every matching state, whether or not an event has fired before.
            c.b(state) || configState.b(state) -> {
                "onConfigChanged, fireEvent with state: " + configState.a() + "..."
            }
            cloudConfig.isInitialized() && !eventFired.get() -> {
                // When isFireUntilFetched is true, the loaded case is skipped, so the first event
                // can only come from the c.c branch or the first branch.
                if (c.a(state) && !cloudConfig.isFireUntilFetched()) {
                    "onConfigLoaded, fireEvent for first time, state: " + configState.a()
                } else if (c.c(state)) {
                    "onConfigFailed, fireEvent for first time, state: " + configState.a(true)
                } else {
                    cloudConfig.getLogger().log(
                        this.tag, "onConfigStateChanged," +
                                "  need not fireEvent, state: " +
                                configState.a()
                    )
                    return
                }
            }
            else -> {
                cloudConfig.getLogger().log(
                    this.tag, "onConfigStateChanged, " +
                            " needn't fireEvent, state: " +
                            configState.a()
                )
                return
            }
        }
        fireEvent(message)
    }


    override fun <R> query(queryParams: d, adapter: QueryResultAdapter): R? {
        // Hands this to configState.a before the stream is built. Its invoke routes states to
        // onStateChanged.
        configState.a(this)
        // A query that finds nothing reports an error to the subscribers and maps to null, which
        // emit drops, so subscribers receive only non-null results. The cast means the caller must
        // ask for an Observable as R.
        return observable.observeOn(TaskDispatcher.getInstance()).map {
            queryEntities<T>(queryParams, adapter)
                ?: run {
                    onError(IllegalStateException("未匹配到符合条件的数据"))
                    null
                }
        } as R
    }

    private val observable: Observable<String> =
        Observable.create(object : OnSubscribe<String> {
            override fun subscribe(subscriber: (String) -> Unit) {
                // The subscriber argument is ignored. A fire reaches every current subscriber
                // through dispatchResult.
                val state = configState.f()
                when {
                    cloudConfig.isInitialized() -> {
                        if (c.a(state) || c.c(state)) {
                            fireEvent("onConfigSubscribed, fireEvent user localResult ${configState.a()}")
                        }
                    }
                    c.b(state) || c.c(state) -> {
                        fireEvent("onConfigSubscribed, fireEvent with netResult $state")
                    }
                    else -> {
                        cloudConfig.getLogger().log(
                            tag,
                            "onConfigSubscribed, wait for Init ..."
                        )
                    }
                }
            }
        }) {
            // Runs when the observable is cleared or when its last subscription is disposed.
            configState.b(this)
            cloudConfig.getLogger().log(
                tag,
                "onDisposed, unregister current observable ... "
            )
        }

    /**
     * Sends the error to every subscriber of the source stream. Derived streams pass it on only to
     * subscribers that implement ErrorHandler.
     */
    override fun onError(throwable: Throwable) {
        observable.dispatchError(throwable)
    }
}
