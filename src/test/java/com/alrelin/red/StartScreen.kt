package com.alrelin.red

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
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
import org.robolectric.shadows.ShadowToast
import java.awt.GraphicsEnvironment
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import javax.swing.ImageIcon
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.SwingUtilities

/**
 * The start: runs the app under Robolectric from its launcher screen. With a display, the screen is shown in a
 * window where a mouse press, drag and release are touch DOWN, MOVE and UP (a dialog that shows takes the window
 * until it is answered); without one, it only saves the screenshot. The image picker answers with the file that
 * -Dimage names, or else a generated picture. Each new toast and each other started activity is printed, and the
 * screen after each release is saved to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartScreen {
    private var current: Activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()

    @Test
    fun run() {
        shadowOf(current.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // a gallery to pick from: it answers with -Dimage or a generated picture
        val gallery = ComponentName("com.example.gallery", "com.example.gallery.Pick")
        shadowOf(current.packageManager).addActivityIfNotPresent(gallery)
        // CATEGORY_DEFAULT is needed for an implicit GET_CONTENT intent to resolve to the gallery.
        shadowOf(current.packageManager).addIntentFilterForActivity(gallery, IntentFilter(Intent.ACTION_GET_CONTENT).apply {
            addDataType("image/*"); addCategory(Intent.CATEGORY_DEFAULT)
        })
        // the test host starts headless: a window needs the display that the environment names
        if (!System.getenv("DISPLAY").isNullOrEmpty()) System.setProperty("java.awt.headless", "false")
        // This saves before the headless check, so a run without a display still leaves a
        // screenshot.
        save()
        if (GraphicsEnvironment.isHeadless()) return
        val label = JLabel(ImageIcon(screenshot()))
        val frame = JFrame("Red")
        val touches = java.util.concurrent.LinkedBlockingQueue<Pair<Int, MouseEvent>>()
        val mouse = object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent) { touches.add(MotionEvent.ACTION_DOWN to e) }
            override fun mouseDragged(e: MouseEvent) { touches.add(MotionEvent.ACTION_MOVE to e) }
            override fun mouseReleased(e: MouseEvent) { touches.add(MotionEvent.ACTION_UP to e) }
        }
        label.addMouseListener(mouse)
        label.addMouseMotionListener(mouse)
        SwingUtilities.invokeAndWait { frame.add(label); frame.pack(); frame.defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE; frame.isVisible = true }
        var press = 0L
        while (frame.isDisplayable) {
            // The timeout lets the loop see that the window was closed, since DISPOSE_ON_CLOSE
            // makes isDisplayable false.
            val (action, e) = touches.poll(200, java.util.concurrent.TimeUnit.MILLISECONDS) ?: continue
            if (action == MotionEvent.ACTION_DOWN) press = e.`when`
            // Only a release returns true, so the window is redrawn once per gesture, not per
            // MOVE.
            if (!touch(action, e.x.toFloat(), e.y.toFloat(), e.`when` - press)) continue
            val image = screenshot()
            // The screenshot is taken here, on the thread that runs the app's looper. Only the
            // Swing update goes to the event thread.
            SwingUtilities.invokeLater { label.icon = ImageIcon(image); frame.pack() }
        }
    }

    private var downTime = 0L
    private var toasts = 0

    /**
     * A touch [action] at (x, y), [elapsed] ms after the press, on the screen on top. After the release, runs what it
     * started, prints the new toast and the activities it started, saves the screen and returns true.
     */
    private fun touch(action: Int, x: Float, y: Float, elapsed: Long): Boolean {
        // the app's clock keeps pace with the gesture, and after the release a fling or an animation runs to its end
        val looper = shadowOf(Looper.getMainLooper())
        // On DOWN the app's clock at the press is kept. Each later event idles the looper until
        // the app clock reaches downTime + elapsed. For example, with a press at 1000, a MOVE 150
        // ms later and the clock at 1100, it idles 50 ms. maxOf(0, ...) keeps the wait from going
        // negative when the app clock is already ahead.
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis()
        else looper.idleFor(Duration.ofMillis(maxOf(0, downTime + elapsed - SystemClock.uptimeMillis())))
        screen().dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0))
        if (action != MotionEvent.ACTION_UP) return false
        looper.idleFor(Duration.ofSeconds(1))
        // All started activities are drained. Answering the picker can start the editor, which
        // this loop then picks up.
        while (true) {
            val started = shadowOf(current).nextStartedActivity ?: break
            when {
                started.action == Intent.ACTION_GET_CONTENT -> shadowOf(current).receiveResult(started, Activity.RESULT_OK,
                    Intent().setData(System.getProperty("image")?.let { Uri.fromFile(File(it)) } ?: EditorTestSupport.testImageUri(320, 240)))
                // The editor becomes current, so later touches, results and screenshots go to it.
                started.component?.className == EditorActivity::class.java.name ->
                    current = EditorTestSupport.openEditor(started.getParcelableExtra("imageUri")!!)
                else -> println("Started: ${started.action} ${started.data}")
            }
        }
        EditorTestSupport.idle()
        // Comparing with the last count prints only toasts that are new since the last release.
        // When several are new, only the latest text is printed.
        if (ShadowToast.shownToastCount() > toasts) println("Toast: ${ShadowToast.getTextOfLatestToast()}")
        toasts = ShadowToast.shownToastCount()
        save()
        return true
    }

    /** What is on top: a dialog that shows, or else the current screen. */
    private fun screen(): View = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: current.window.decorView

    private fun screenshot(): BufferedImage {
        val view = screen()
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_ARGB)
        // getPixel gives an ARGB int, which TYPE_INT_ARGB takes as is.
        for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) image.setRGB(x, y, bitmap.getPixel(x, y))
        return image
    }

    private fun save() {
        val file = File(System.getProperty("user.dir"), "target/screenshot.png")
        ImageIO.write(screenshot(), "png", file)
        println("Screenshot: $file")
    }
}
