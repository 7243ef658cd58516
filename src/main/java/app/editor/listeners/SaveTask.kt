/*
 * Flattens the editor's picture and drawing layer into one PNG off the main thread. Back on the
 * main thread, it has the media scanner index the file and shows a toast. Both bitmap references
 * are taken when the task is built, not when it runs.
 */
package app.editor.listeners

import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.os.AsyncTask
import android.os.Environment
import android.widget.Toast
import com.alrelin.red.EditorActivity
import com.alrelin.red.R
import java.io.File

/** Writes the picture with its layer as a PNG into the app's pictures folder, then tells the user. */
@Suppress("DEPRECATION")
class SaveTask(private val editor: EditorActivity) : AsyncTask<Void, Void, File?>() {
    private val picture = editor.mainBitmap
    private val layer = editor.layerBitmap

    override fun doInBackground(vararg params: Void?): File? {
        // With no picture the layer alone is saved; with neither, null makes onPostExecute do
        // nothing.
        val base = picture ?: layer ?: return null
        val result = base.copy(Bitmap.Config.ARGB_8888, true)
        // Skipped when the layer is itself the base, which would draw it over itself.
        if (layer != null && layer !== base) Canvas(result).drawBitmap(layer, 0f, 0f, null)
        val file = File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "red_${System.currentTimeMillis()}.png")
        file.outputStream().use { result.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    override fun onPostExecute(result: File?) {
        if (result == null) return
        MediaScannerConnection.scanFile(editor.applicationContext, arrayOf(result.path), arrayOf("image/png"), null)
        Toast.makeText(editor.applicationContext, editor.getString(R.string.saved), Toast.LENGTH_SHORT).show()
    }
}
