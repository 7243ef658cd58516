package app.scheduling

import kotlinx.coroutines.internal.ArrayQueue

/**
 * Dispatcher that keeps a use count and a lazily created queue of tasks run one at a time.
 */
abstract class TaskLoop : Dispatcher() {
    var refCount: Long = 0L
    var shutdownWhenIdle = false
    var queue: ArrayQueue<Task<*>>? = null

    fun decrementUseCount() {
        // unconfined users are counted in the upper 32 bits
        refCount -= 1L shl 32
        // Any users left in either half keep the loop running; shutdown runs only when the count
        // reaches zero or below.
        if (refCount > 0) return
        if (shutdownWhenIdle) shutdown()
    }

    open fun shutdown() {}

    fun enqueue(task: Task<*>) {
        val queue = queue ?: ArrayQueue<Task<*>>().also { this.queue = it }
        queue.addLast(task)
    }

    fun runNextTask(): Boolean {
        // Returns false both before the first enqueue and once the queue is empty.
        val queue = queue ?: return false
        val task = queue.removeFirstOrNull() ?: return false
        task.run()
        return true
    }
}
