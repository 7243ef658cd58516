package androidx.fragment.app

import android.content.Context
import com.alrelin.red.EditorActivity

/** Makes the task that renders the current shape: the editor's render task. */
object ShapeTaskFactory {
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun create(editor: EditorActivity, context: Context) = editor.RenderTask()
}
