/*
 * A small push stream. Subscribers are kept in a copy-on-write list. Each subscribe call adds the
 * subscriber and then runs the OnSubscribe hook, while dispatchResult and dispatchError push
 * values or errors to every current subscriber. map, observeOn and subscribeOn each build a new
 * Observable whose hook subscribes to this one and forwards values, either transformed or run on
 * an executor. Clearing a derived stream clears this one.
 */
package com.dalvilix.cloudconfig.oppo

import java.util.concurrent.CopyOnWriteArrayList

class Observable<T> private constructor(
    private val onSubscribe: OnSubscribe<T>,
    private val onDisposed: (() -> Unit)?
) {

    companion object Creator {
        @JvmOverloads
        fun <T> create(onSubscribe: OnSubscribe<T>, onDisposed: (() -> Unit)? = null): Observable<T> =
            Observable(
                onSubscribe,
                onDisposed
            )

        /**
         * Null results are dropped silently and are never delivered.
         */
        private fun <T> emit(subscriber: ((T) -> Unit)?, result: T?) {
            if (result != null) subscriber?.invoke(result)
        }

    }

    /**
     * Runs onDisposed even when the list was already empty.
     */
    fun clear() {
        subscribers.clear()
        onDisposed?.invoke()
    }

    inner class Subscription constructor(
        private val subscriber: ResultCallback<T>,
        private val autoDispose: Boolean = false

    ) : Disposable {

        override fun dispose() {
            synchronized(subscribers) {
                // Removal is synchronized, but the emptiness check below is not.
                if (subscribers.indexOf(subscriber) >= 0) {
                    subscribers.remove(subscriber)
                }
            }
            // With two subscribers, disposing one leaves onDisposed unrun; it runs only once the
            // list is empty.
            if (subscribers.isEmpty()) onDisposed?.invoke()
        }
    }

    /**
     * A subscriber that is already present is not added again, but the hook still runs on each
     * call. An exception thrown by the hook goes to all subscribers as an error.
     */
    fun subscribe(subscriber: ResultCallback<T>, autoDispose: Boolean = false): Disposable {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber)
        }
        try {
            onSubscribe.subscribe(subscriber)
        } catch (e: Exception) {
            dispatchError(e)
        }
        return Subscription(subscriber, autoDispose).also {
            // With autoDispose, a CallbackSubscriber keeps the subscription and disposes it after
            // its first delivery. Any other callback is removed at once, after the hook has had
            // its chance to deliver synchronously.
            if (!autoDispose) return it
            if (subscriber is CallbackSubscriber<*>) subscriber.setDisposable(it)
            else it.dispose()
        }
    }

    fun subscribeNext(subscriber: (T) -> Unit) = subscribe(CallbackSubscriber(subscriber, null))

    fun subscribe(
        subscriber: (T) -> Unit,
        onError: ((Throwable) -> Unit)?
    ): Disposable {
        return subscribe(CallbackSubscriber(subscriber, onError))
    }

    /**
     * Copy-on-write lets forEach keep iterating while callbacks dispose themselves during
     * dispatch.
     */
    private val subscribers: MutableList<ResultCallback<T>> = CopyOnWriteArrayList()

    private var scheduler: TaskDispatcher? = null

    fun <R> map(transformer: (T) -> R): Observable<R> {
        return Observable.create(object : OnSubscribe<R> {
            override fun subscribe(subscriber: (R) -> Unit) {
                // Each downstream subscription adds a new CallbackSubscriber upstream. A transform
                // result of null is dropped.
                this@Observable.subscribe({
                    emit(subscriber, transformer(it))
                }) {
                    (subscriber as? ErrorHandler)?.onError(it)
                }
            }
        }) { this.clear() }.also {
            // The derived stream inherits this stream's scheduler, if one has been set.
            scheduler?.let { s -> it.subscribeOn(s) }
        }
    }

    fun observeOn(scheduler: TaskDispatcher): Observable<T> {
        return Observable.create(
            object : OnSubscribe<T> {
                override fun subscribe(subscriber: (T) -> Unit) {
                    this@Observable.subscribe({
                        // Every value is handed to the scheduler's executor, so delivery is
                        // asynchronous.
                        scheduler.getExecutor().execute {
                            emit(subscriber, it)
                        }
                    }) {
                        (subscriber as? ErrorHandler)?.onError(it)
                    }
                }
            }
        ) { this.clear() }.also {
            this@Observable.scheduler?.let { s -> it.subscribeOn(s) }
        }
    }

    fun subscribeOn(scheduler: TaskDispatcher): Observable<T> {
        // A scheduler can be set only once per Observable. A second call throws, even with the
        // same scheduler.
        if (this.scheduler != null)
            throw IllegalArgumentException("you already had set target scheduler for subscriber!!")
        this.scheduler = scheduler
        return Observable.create(object : OnSubscribe<T> {
            override fun subscribe(subscriber: (T) -> Unit) {
                this@Observable.subscribe({
                    this@Observable.scheduler!!.getExecutor().execute {
                        emit(subscriber, it)
                    }
                }) {
                    (subscriber as? ErrorHandler)?.onError(it)
                }
            }
        }) { this.clear() }
    }

    fun dispatchError(throwable: Throwable) {
        subscribers.forEach { it.onError(throwable) }
    }

    fun dispatchResult(result: Any): Boolean {
        // The result is cast unchecked to T. The return value reports whether any subscribers
        // remain after delivery.
        subscribers.forEach { emit(it, result as T) }
        return subscribers.isNotEmpty()
    }
}
