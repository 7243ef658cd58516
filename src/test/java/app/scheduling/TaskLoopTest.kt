/*
 * Drives TaskLoop's queue and its use counting through an anonymous subclass whose shutdown only
 * counts calls, so each shutdown can be asserted.
 */
package app.scheduling

import org.junit.Assert.*
import org.junit.Test

class TaskLoopTest {
    private var shutdowns = 0
    private val loop = object : TaskLoop() {
        override fun shutdown() { shutdowns++ }
    }

    @Test fun runsQueuedTasksOneAtATimeInOrder() {
        val log = StringBuilder()
        fun task(s: String) = object : Task<Unit>() { override fun run() { log.append(s) } }
        // An empty queue gives false. Each true result means one task ran, and tasks run in the
        // order they were enqueued.
        assertFalse(loop.runNextTask())
        loop.enqueue(task("a"))
        loop.enqueue(task("b"))
        assertTrue(loop.runNextTask())
        assertEquals("a", log.toString())
        assertTrue(loop.runNextTask())
        assertEquals("ab", log.toString())
        assertFalse(loop.runNextTask())
    }

    @Test fun decrementShutsDownOnlyAtZeroWhenAsked() {
        loop.shutdownWhenIdle = true
        // One unit at bit 32 plus one in the low bits; the test expects that extra low 1 to
        // prevent shutdown.
        loop.refCount = (1L shl 32) + 1 // another user is left
        loop.decrementUseCount()
        loop.shutdownWhenIdle = false
        loop.refCount = 1L shl 32
        // With shutdownWhenIdle off, even a count of exactly 1L shl 32 gives no shutdown. Only the
        // third call, with both conditions met, counts one.
        loop.decrementUseCount()
        assertEquals(0, shutdowns)
        loop.shutdownWhenIdle = true
        loop.refCount = 1L shl 32
        loop.decrementUseCount()
        assertEquals(1, shutdowns)
    }
}
