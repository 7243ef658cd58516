/*
 * Builds a Handler for a given looper that posts asynchronous messages when the platform allows
 * it. A dispatcher on the main looper is created once at load, and it becomes null if that
 * creation throws.
 */
package app.base

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

private val mainDispatcher: BaseComponent? = try {
    HandlerDispatcher(createMainHandler(Looper.getMainLooper()))
} catch (e: Throwable) {
    null
}

public fun createMainHandler(looper: Looper): Handler {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // From API 28 the public static createAsync is called through reflection, with a null
        // receiver for the static call.
        val result = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper)
        return result as Handler
    }
    return try {
        // Below API 28 the hidden constructor is looked up with the primitive boolean type, and
        // true asks for async messages. Only NoSuchMethodException falls back.
        Handler::class.java.getDeclaredConstructor(
            Looper::class.java, Handler.Callback::class.java,
            Boolean::class.javaPrimitiveType
        ).newInstance(looper, null, true)
    } catch (e: NoSuchMethodException) {
        // Constructor absent. Fall back to non-async constructor.
        Handler(looper)
    }
}


@Volatile
private var choreographer: Choreographer? = null
