/*
 * Checks LocaleStorage.SerialExecutor: it hands the underlying executor one task at a time, in
 * order, and a task that throws still releases the next one.
 */
package app.util

import org.junit.Assert.*
import org.junit.Test

class ReleasingRunnableTest {
    @Test fun serialExecutorRunsTasksInOrderOneAtATimeAndReleasesAfterAThrow() {
        val handedOver = ArrayDeque<Runnable>()
        val executor = LocaleStorage.SerialExecutor { handedOver.add(it) }
        val log = mutableListOf<Int>()
        executor.execute { log += 1 }
        executor.execute { throw IllegalStateException("boom") }
        executor.execute { log += 3 }
        // Three tasks are submitted, but only the first is handed over; each of the others follows
        // only after the one before it has run.
        assertEquals(1, handedOver.size)
        handedOver.removeFirst().run()
        assertThrows(IllegalStateException::class.java) { handedOver.removeFirst().run() }
        handedOver.removeFirst().run()
        assertEquals(listOf(1, 3), log)
        assertTrue(handedOver.isEmpty())
    }
}
