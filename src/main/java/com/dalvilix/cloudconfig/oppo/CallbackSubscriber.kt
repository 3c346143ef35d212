/*
 * Wraps a result lambda and an optional error lambda as a ResultCallback. After each result or
 * error is delivered, it disposes its subscription if one was set, so an auto-disposing
 * subscription ends after its first delivery.
 */
package com.dalvilix.cloudconfig.oppo

class CallbackSubscriber<T>(
    private val onNext: (T) -> Unit,
    private val onError: ((Throwable) -> Unit)?
) : ResultCallback<T> {
    private var disposable: Disposable? = null

    fun setDisposable(disposable: Disposable) {
        this.disposable = disposable
    }

    fun onNext(result: T) {
        this.onNext.invoke(result)
        disposable?.let(Disposable::dispose)
    }

    override fun onError(throwable: Throwable) {
        this.onError?.invoke(throwable)
        disposable?.let(Disposable::dispose)
    }

    override fun invoke(p1: T) = onNext(p1)

}
