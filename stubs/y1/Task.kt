// Stand-in for Google Play services' Task, its listeners and TaskExecutors.MAIN_THREAD.
package y1

import android.os.Handler
import android.os.Looper
import java.util.ArrayDeque
import java.util.concurrent.Executor

fun interface OnSuccessListener<T> {
  fun onSuccess(result: T)
}

fun interface OnFailureListener {
  fun onFailure(exception: Exception)
}

class g_2<T> private constructor(
  private val executor: Executor,
  private val onSuccess: OnSuccessListener<T>?,
  private val onFailure: OnFailureListener?
) {
  constructor(executor: Executor, listener: OnSuccessListener<T>) : this(executor, listener, null)
  constructor(executor: Executor, listener: OnFailureListener) : this(executor, null, listener)

  fun deliver(task: Task<T>) = executor.execute {
    val exception = task.exception
    if (exception == null) onSuccess?.onSuccess(task.result as T) else onFailure?.onFailure(exception)
  }
}

class ListenerQueue<T> : ArrayDeque<g_2<T>>() {
  fun c(listener: g_2<T>) = add(listener)
}

class Task<T> {
  val b = ListenerQueue<T>()
  private var complete = false
  var result: T? = null
    private set
  var exception: Exception? = null
    private set

  fun setResult(value: T) {
    result = value
    complete = true
  }

  fun setException(value: Exception) {
    exception = value
    complete = true
  }

  /** Once the task is complete, hands its outcome to each queued listener. */
  fun f() {
    if (complete) {
      while (b.isNotEmpty()) b.poll()!!.deliver(this)
    }
  }
}

object e_2 {
  val a = Executor { Handler(Looper.getMainLooper()).post(it) }
}
