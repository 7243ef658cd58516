/*
 * Checks that createMainHandler keeps the given looper, marks the messages it sends as
 * asynchronous, and delivers them only when the looper is drained. It also checks that
 * HandlerDispatcher accepts the handler.
 */
package app.base

import android.os.Looper
import android.os.Message
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainThreadHandlerTest {
    @Test fun handlerPostsAsyncWorkThatRunsWithItsLooper() {
        val looper = Looper.getMainLooper()
        val handler = createMainHandler(looper)
        assertSame(looper, handler.looper)
        var ran = false
        val message = Message.obtain(handler) { ran = true }
        handler.sendMessage(message)
        assertTrue(message.isAsynchronous)
        // The message is queued but has not run yet; Robolectric's idle() on the looper is what
        // delivers it.
        assertFalse(ran)
        shadowOf(looper).idle()
        assertTrue(ran)
        HandlerDispatcher(handler)
    }
}
