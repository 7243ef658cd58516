package com.alrelin.red

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.widget.ImageView

/**
 * The editor screen: holds the editing state that the listeners of app.editor.listeners read and write,
 * creates and attaches their views, and renders the picture from that state.
 */
class EditorActivity : Activity() {
    // ---- the picture
    /** The picked image, sized to fit the screen. */
    @JvmField var originalBitmap: Bitmap? = null
    /** The last rendered picture, shown in iv_main. */
    @JvmField var mainBitmap: Bitmap? = null
    @JvmField var mWidth = 0
    @JvmField var mHeight = 0

    // ---- views
    lateinit var iv_main: ImageView

    /** Render tasks started and not yet finished. */
    private var runningTasks = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor)
        iv_main = findViewById<ImageView>(R.id.iv_main)!!
        @Suppress("DEPRECATION")
        val uri = intent.getParcelableExtra<Uri>("imageUri")
        originalBitmap = uri?.let { loadBitmap(it) }
        originalBitmap?.let {
            mWidth = it.width
            mHeight = it.height
        }
        RenderTask().execute()
    }

    /** True while a render task runs: taps that would change the state are dropped. */
    fun isBusy(): Boolean = runningTasks > 0

    /** Decodes the image at [uri], scaled down to fit the screen; null when it can't be read. */
    private fun loadBitmap(uri: Uri): Bitmap? {
        val screen = resources.displayMetrics
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val options = BitmapFactory.Options().apply { inSampleSize = 1 }
        while (bounds.outWidth / (options.inSampleSize * 2) >= screen.widthPixels &&
            bounds.outHeight / (options.inSampleSize * 2) >= screen.heightPixels) options.inSampleSize *= 2
        val decoded = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
        val fit = minOf(1f, screen.widthPixels.toFloat() / decoded.width, screen.heightPixels.toFloat() / decoded.height)
        if (fit >= 1f) return decoded.copy(Bitmap.Config.ARGB_8888, true)
        return Bitmap.createScaledBitmap(decoded, maxOf(1, (decoded.width * fit).toInt()), maxOf(1, (decoded.height * fit).toInt()), true)
    }

    /** Draws the picture from the current state. */
    fun render(): Bitmap? {
        val source = originalBitmap ?: return null
        return source.copy(Bitmap.Config.ARGB_8888, true)
    }

    /** Re-renders the whole picture off the main thread and shows it in iv_main. */
    @Suppress("DEPRECATION")
    inner class RenderTask : AsyncTask<Void, Void, Bitmap?>() {
        override fun onPreExecute() {
            runningTasks++
        }

        override fun doInBackground(vararg params: Void?): Bitmap? = render()

        override fun onPostExecute(result: Bitmap?) {
            runningTasks--
            if (result != null) {
                mainBitmap = result
                iv_main.setImageBitmap(result)
            }
        }

        override fun onCancelled() {
            runningTasks--
        }
    }
}
