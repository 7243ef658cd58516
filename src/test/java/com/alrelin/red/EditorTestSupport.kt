package com.alrelin.red

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.widget.ImageView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File

/** Shared by the editor tests: a test picture, the editor opened on it, and the tasks run to their end. */
object EditorTestSupport {
    /** Writes a PNG with a red left half and a blue right half, and returns its Uri. */
    fun testImageUri(width: Int = 40, height: Int = 30): Uri {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Pixels with x < width / 2 are red, so the default 40-wide picture has columns 0 to 19
        // red and 20 to 39 blue.
        for (x in 0 until width) for (y in 0 until height) bitmap.setPixel(x, y, if (x < width / 2) Color.RED else Color.BLUE)
        // nanoTime gives each call its own file, so two pictures made in one test never share a
        // path.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "test-${System.nanoTime()}.png")
        // PNG is lossless, so the editor reads back exactly these two colours.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Opens the editor on the test picture, with its first render done. */
    fun openEditor(uri: Uri = testImageUri()): EditorActivity {
        // AsyncTasks now run at once on the calling thread, so a render finishes inside the call
        // that starts it.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val intent = Intent(RuntimeEnvironment.getApplication(), EditorActivity::class.java).putExtra("imageUri", uri)
        val editor = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get()
        // The finished render is posted to the main looper; without idle() the editor would come
        // back with nothing shown.
        idle()
        return editor
    }

    /** Runs what the main looper holds, render results included. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The bitmap an image view shows. */
    fun shown(view: ImageView): Bitmap = (view.drawable as BitmapDrawable).bitmap
}

/** The view with [id], which must exist. */
fun <T : android.view.View> android.app.Activity.view(id: Int): T = findViewById<T>(id)!!

/** The pixels of [bitmap], row by row. */
fun pixelsOf(bitmap: Bitmap): IntArray =
    IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }

/** Taps the view with [id], then runs what the tap started. */
fun android.app.Activity.tap(id: Int) {
    view<android.view.View>(id).performClick()
    EditorTestSupport.idle()
}
