/*
 * Runs tasks either on a shared pool of five threads or on the Android main thread. getInstance
 * returns the background instance, whose getExecutor wraps the shared pool in a new IoDispatcher
 * on each call. A main-thread instance would instead return its lazily created MainDispatcher.
 */
package com.dalvilix.cloudconfig.oppo

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class TaskDispatcher private constructor(private val onMain: Boolean = false) {

  interface Dispatcher {
    fun execute(task: Runnable)
  }

  private val mainExecutor by lazy {
    MainDispatcher()
  }

  fun getExecutor(): Dispatcher {
    return if (onMain) {
      mainExecutor
    } else {
      IoDispatcher(ioExecutor)
    }
  }

  class IoDispatcher(private val executor: Executor) : Dispatcher {

    override fun execute(task: Runnable) {
      executor.execute(task)
    }
  }


  // 主线程执行 task
  class MainDispatcher : Dispatcher {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(task: Runnable) {
      // On the main thread, the task runs right away and synchronously; from any other thread it
      // is queued on the main looper and runs later.
      if (Looper.myLooper() == Looper.getMainLooper()) {
        task.run()
      } else {
        handler.post(MainPostRunnable(task))
      }
    }

    private class MainPostRunnable(private val task: Runnable) : Runnable {
      override fun run() {
        task.run()
      }
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(): TaskDispatcher {
      return defaultInstance
    }


    private var ioExecutor: ExecutorService = Executors.newFixedThreadPool(5)
    private val defaultInstance = TaskDispatcher()
    private val mainThreadInstance = TaskDispatcher(true)

    fun execute(task: Runnable) {
      ioExecutor.execute(task)
    }
  }


}
