/*
 * Tests the launch screen and two editor-side behaviours. On the launch screen: the permission
 * request and image pick that lead to the editor, and the tutorial link. On the editor side: the
 * first render and the uncaught exception handler. Each test gets a freshly set-up LaunchActivity.
 * The picker test registers a fake gallery activity with the shadow package manager so that an
 * image GET_CONTENT intent can resolve. It then drives a permission request, picks, cancels and a
 * successful pick, in that order.
 */
package com.alrelin.red

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.CustomizedExceptionHandler
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchActivityTest {
    /**
     * setup runs create, start and resume, so views and click listeners exist before any test
     * clicks.
     */
    private val controller = Robolectric.buildActivity(LaunchActivity::class.java).setup()
    private val activity = controller.get()

    /**
     * Registers one activity that answers ACTION_GET_CONTENT for image types in the default
     * category, so the pick intent has a handler to resolve to.
     */
    private fun installPicker() {
        val pm = shadowOf(activity.packageManager)
        val picker = ComponentName("com.example.gallery", "com.example.gallery.Pick")
        pm.addActivityIfNotPresent(picker)
        pm.addIntentFilterForActivity(picker, IntentFilter(Intent.ACTION_GET_CONTENT).apply { addDataType("image/*"); addCategory(Intent.CATEGORY_DEFAULT) })
    }

    @Test
    fun eachTapAsksForPermissionThenPicksAndOpensTheEditor() {
        installPicker()
        activity.view<Button>(R.id.b_openMain).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        // Before any permission is granted, a tap requests READ_MEDIA_IMAGES and
        // POST_NOTIFICATIONS together, in that order.
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        // The only activity started is the system permission request. The next poll returns null,
        // so no picker was launched alongside it.
        assertEquals("no picker", "android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // Only the image permission is granted and notifications stay denied, yet picking still
        // goes ahead.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        for (id in listOf(R.id.iv_preview, R.id.con_main, R.id.b_openMain)) {
            activity.view<android.view.View>(id).performClick()
            val pick = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            assertEquals("image/*", pick.intent.type)
            shadowOf(activity).clearNextStartedActivities()
            // With the queue cleared, a second tap while the first pick is still outstanding must
            // start nothing.
            activity.view<android.view.View>(id).performClick()
            assertNull("one picker at a time", shadowOf(activity).nextStartedActivityForResult)
            // A cancel result frees the picker for the next view in the loop and must not open the
            // editor.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
            assertNull("a cancelled pick starts nothing", shadowOf(activity).nextStartedActivity)
        }
        activity.view<Button>(R.id.b_openMain).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        val image = Uri.parse("content://media/external/images/1")
        // A successful result carrying a content Uri opens EditorActivity with that Uri under the
        // imageUri extra, the same key openEditor uses.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, editor.component!!.className)
        assertEquals(image, editor.getParcelableExtra("imageUri"))
    }

    @Test
    fun tutorialButtonOpensTheTutorialAndKeepsItsLabel() {
        val tutorial = activity.view<Button>(R.id.b_tutorial)
        val label = tutorial.text.toString()
        // The tap must open an ACTION_VIEW intent for the tutorial_url string while leaving the
        // button's non-empty label unchanged.
        tutorial.performClick()
        val opened = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(activity.getString(R.string.tutorial_url), opened.dataString)
        assertTrue(label.isNotEmpty())
        assertEquals(label, tutorial.text.toString())
    }

    @Test
    fun editorShowsThePickedImage() {
        // openEditor writes a 40 by 30 picture, red on the left half and blue on the right. So
        // pixel (2,2) must be red and the pixel three in from the right edge must be blue.
        val editor = EditorTestSupport.openEditor()
        assertEquals(40, editor.originalBitmap!!.width)
        // isBusy returning false shows the first render has finished before the pixels are
        // checked.
        assertFalse(editor.isBusy())
        val shown = EditorTestSupport.shown(editor.iv_main)
        assertEquals(Color.RED, shown.getPixel(2, 2))
        assertEquals(Color.BLUE, shown.getPixel(shown.width - 3, 2))
    }

    @Test
    fun uncaughtExceptionIsWrittenAndHandedOn() {
        var handedOn: Throwable? = null
        // The default handler is replaced by one that records the throwable. It is restored in
        // finally so that later tests keep the original.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn = e }
        try {
            val failure = IllegalStateException("broken")
            // The handler is called directly. It must pass the same throwable on to the default
            // handler and write exactly one file, holding the exception text, into StackTraces on
            // external storage.
            CustomizedExceptionHandler("StackTraces").uncaughtException(Thread.currentThread(), failure)
            assertSame(failure, handedOn)
            val written = File(Environment.getExternalStorageDirectory(), "StackTraces").listFiles()!!.single()
            assertTrue(written.readText().contains("IllegalStateException: broken"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }
}
