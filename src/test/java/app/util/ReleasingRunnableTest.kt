package app.util

import org.junit.Assert.*
import org.junit.Test

class ReleasingRunnableTest {
    @Test fun serialLockRunsTasksInOrderOneAtATimeAndReleasesAfterAThrow() {
        val handedOver = ArrayDeque<Runnable>()
        val lock = FocusListener.SerialLock { handedOver.add(it) }
        val log = mutableListOf<Int>()
        lock.execute { log += 1 }
        lock.execute { throw IllegalStateException("boom") }
        lock.execute { log += 3 }
        assertEquals(1, handedOver.size)
        handedOver.removeFirst().run()
        assertThrows(IllegalStateException::class.java) { handedOver.removeFirst().run() }
        handedOver.removeFirst().run()
        assertEquals(listOf(1, 3), log)
        assertTrue(handedOver.isEmpty())
    }
}
