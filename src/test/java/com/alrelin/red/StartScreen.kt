package com.alrelin.red

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.awt.GraphicsEnvironment
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import javax.swing.ImageIcon
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.SwingUtilities

/**
 * The start: runs the app under Robolectric from its launcher screen. With a display, the screen is shown in a
 * window where a mouse press is a tap (the image picker answers with a generated picture, and a dialog that shows
 * takes the window until it is answered); without one, it only saves the screenshot. Each tap's result is saved to
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartScreen {
    private var current: Activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()

    @Test
    fun run() {
        shadowOf(current.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // a gallery to pick from: it answers with a generated picture
        val gallery = ComponentName("com.example.gallery", "com.example.gallery.Pick")
        shadowOf(current.packageManager).addActivityIfNotPresent(gallery)
        shadowOf(current.packageManager).addIntentFilterForActivity(gallery, IntentFilter(Intent.ACTION_GET_CONTENT).apply {
            addDataType("image/*"); addCategory(Intent.CATEGORY_DEFAULT)
        })
        // the test host starts headless: a window needs the display that the environment names
        if (!System.getenv("DISPLAY").isNullOrEmpty()) System.setProperty("java.awt.headless", "false")
        save()
        if (GraphicsEnvironment.isHeadless()) return
        val label = JLabel(ImageIcon(screenshot()))
        val frame = JFrame("Red")
        val taps = java.util.concurrent.LinkedBlockingQueue<Pair<Int, Int>>()
        label.addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) { taps.add(e.x to e.y) }
        })
        SwingUtilities.invokeAndWait { frame.add(label); frame.pack(); frame.defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE; frame.isVisible = true }
        while (frame.isDisplayable) {
            val (x, y) = taps.poll(200, java.util.concurrent.TimeUnit.MILLISECONDS) ?: continue
            tap(x.toFloat(), y.toFloat())
            val image = screenshot()
            SwingUtilities.invokeLater { label.icon = ImageIcon(image); frame.pack() }
        }
    }

    /** A tap at (x, y) on the current screen, then whatever screen it starts. */
    private fun tap(x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            screen().dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        EditorTestSupport.idle()
        val started = shadowOf(current).nextStartedActivity
        if (started?.action == Intent.ACTION_GET_CONTENT) {
            shadowOf(current).receiveResult(started, Activity.RESULT_OK, Intent().setData(EditorTestSupport.testImageUri(320, 240)))
        }
        val editor = if (started?.action == Intent.ACTION_GET_CONTENT) shadowOf(current).nextStartedActivity else started
        if (editor?.component?.className == EditorActivity::class.java.name) {
            current = EditorTestSupport.openEditor(editor.getParcelableExtra("imageUri")!!)
        }
        EditorTestSupport.idle()
        save()
    }

    /** What is on top: a dialog that shows, or else the current screen. */
    private fun screen(): View = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: current.window.decorView

    private fun screenshot(): BufferedImage {
        val view = screen()
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_ARGB)
        for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) image.setRGB(x, y, bitmap.getPixel(x, y))
        return image
    }

    private fun save() {
        val file = File(System.getProperty("user.dir"), "target/screenshot.png")
        ImageIO.write(screenshot(), "png", file)
        println("Screenshot: $file")
    }
}
