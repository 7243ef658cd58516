package androidx.fragment.app

import android.content.Context
import com.alrelin.red.EditorActivity

/** Makes the editor's render task, which draws the picture and the current shape. */
object ShapeTaskFactory {
    /**
     * The context is not used. Each call returns a new, unstarted task, since one AsyncTask can
     * run only once.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun create(editor: EditorActivity, context: Context) = editor.RenderTask()
}
