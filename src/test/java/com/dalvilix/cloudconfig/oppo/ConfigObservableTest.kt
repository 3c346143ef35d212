/*
 * Tests Observable on its own, without a client or Robolectric. It covers mapping, moving delivery
 * or subscription onto TaskDispatcher threads, error delivery, and auto-dispose after one result.
 */
package com.dalvilix.cloudconfig.oppo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class ConfigObservableTest {
    private val values = LinkedBlockingQueue<Any>()

    /**
     * Emits the non-null items in order, synchronously on the subscribing thread; nulls are
     * skipped.
     */
    private fun source(vararg items: Int?): Observable<Int> = Observable.create(object : OnSubscribe<Int> {
        override fun subscribe(subscriber: (Int) -> Unit) = items.forEach { if (it != null) subscriber(it) }
    })

    private fun next() = values.poll(5, TimeUnit.SECONDS)

    @Test
    fun operatorsMapAndMoveDeliveriesToTheDispatcher() {
        val caller = Thread.currentThread()
        // A null from map drops that value, so 1 never arrives and the first value seen is "v2".
        source(1, 2).map { if (it == 1) null else "v$it" }.subscribeNext { values.add(it) }
        assertEquals("v2", next())

        // observeOn hands delivery to the dispatcher, so the recorded thread is not the test
        // thread.
        source(3).observeOn(TaskDispatcher.getInstance()).subscribeNext { values.add(Thread.currentThread()) }
        assertNotEquals(caller, next())

        val scheduled = source(4)
        scheduled.subscribeOn(TaskDispatcher.getInstance()).subscribeNext { values.add(it) }
        assertEquals(4, next())
        // subscribeOn can be set only once per observable; a second call throws.
        assertThrows(IllegalArgumentException::class.java) { scheduled.subscribeOn(TaskDispatcher.getInstance()) }

        TaskDispatcher.execute(Runnable { values.add(Thread.currentThread()) })
        assertNotEquals(caller, next())
    }

    @Test
    fun errorsReachSubscribersAndAutoDisposeEndsAfterOneResult() {
        var disposed = 0
        val stream = Observable.create(object : OnSubscribe<String> {
            // The exception thrown inside subscribe reaches the error callback along with its
            // message.
            override fun subscribe(subscriber: (String) -> Unit) = throw IllegalStateException("boom")
        }) { disposed++ }
        stream.subscribe({ values.add(it) }, { values.add(it.message!!) })
        assertEquals("boom", next())

        val once = Observable.create(object : OnSubscribe<String> {
            override fun subscribe(subscriber: (String) -> Unit) {}
        }) { disposed++ }
        // true asks for auto-dispose: "first" is delivered and "second" is not.
        once.subscribe(CallbackSubscriber<String>({ values.add(it) }, null), true)
        once.dispatchResult("first")
        once.dispatchResult("second")
        assertEquals("first", next())
        assertEquals(null, values.poll(200, TimeUnit.MILLISECONDS))
        // The counter is shared by both streams and ends at 1, so exactly one dispose action ran
        // across them.
        assertEquals(1, disposed)
    }
}
