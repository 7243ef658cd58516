/*
 * Tests the editor's outward links and prompts. Store and social links open only where some
 * installed app can view them. The follow prompt stops appearing once the user follows. A review
 * is recorded only when the review flow succeeds. Viewer apps are faked by registering ACTION_VIEW
 * filters for a scheme with the shadow package manager. The review path uses FakeReviewManager
 * from Play Core and ReviewFlowListener with already completed tasks.
 */
package com.alrelin.red

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import callbacks.ReviewFlowListener
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.review.testing.FakeReviewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import android.app.AlertDialog
import android.content.Context

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LinksAndPromptsTest {
    private val editor = EditorTestSupport.openEditor()

    /**
     * Registers an activity in package pkg that views data of the given scheme, so view intents
     * for that scheme can resolve.
     */
    private fun installViewer(pkg: String, scheme: String) {
        val pm = shadowOf(editor.packageManager)
        val viewer = ComponentName(pkg, "$pkg.View")
        pm.addActivityIfNotPresent(viewer)
        pm.addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme)
        })
    }

    @Test
    fun storeLinkAndInstagramOpenTheirAddresses() {
        // With activity checking on, starting an intent that no registered activity can handle
        // fails. So what gets recorded reflects only links that actually resolve.
        shadowOf(editor.application).checkActivities(true)
        editor.view<View>(R.id.tb2_7).performClick()
        assertNull("no store app: nothing opens", shadowOf(editor).nextStartedActivity)
        installViewer("com.android.vending", "market")
        installViewer("com.android.browser", "https")
        editor.view<View>(R.id.tb2_7).performClick()
        assertEquals("market://details?id=com.example.maxsaturation", shadowOf(editor).nextStartedActivity.dataString)
        // With only a browser registered for https, the social link opens its web address.
        editor.view<View>(R.id.tb2_24).performClick()
        assertEquals("https://instagram.com/example_studio", shadowOf(editor).nextStartedActivity.dataString)
        // Once the app's own package can view https, the link switches to the _u form and is
        // addressed to that package.
        installViewer("com.instagram.android", "https")
        editor.view<View>(R.id.tb2_24).performClick()
        val app = shadowOf(editor).nextStartedActivity
        assertEquals("https://instagram.com/_u/example_studio", app.dataString)
        assertEquals("com.instagram.android", app.`package`)
    }

    @Test
    fun followPromptShowsUntilTheUserFollows() {
        // openEditor in the field initializer has already shown the follow prompt, so it is the
        // latest dialog.
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(prompt.isShowing)
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        EditorTestSupport.idle()
        assertEquals("https://instagram.com/_u/exampleapp", shadowOf(editor).nextStartedActivity.dataString)
        // Following stores true under followedKey in the editor preferences.
        assertTrue(editor.getSharedPreferences("editor", Context.MODE_PRIVATE).getBoolean(editor.followedKey, false))
        // After the dialog record is reset, a second editor must show no prompt, since the stored
        // flag is already set.
        ShadowAlertDialog.reset()
        EditorTestSupport.openEditor()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun reviewIsAskedAfterASaveAndRecordedOnlyWhenTheFlowRuns() {
        // With one save recorded, the review button asks for a review. No store service is present
        // under Robolectric, so that request fails.
        editor.saveCount = 1
        editor.view<View>(R.id.tb2_25).performClick()
        EditorTestSupport.idle()
        assertFalse("no store here: the request fails and changes nothing", editor.reviewRequested)
        val fake = FakeReviewManager(editor)
        // A listener handed a failed task must leave reviewRequested false.
        ReviewFlowListener(fake, 2, editor).onComplete(Tasks.forException(IllegalStateException("no store")))
        assertFalse(editor.reviewRequested)
        // The fake manager's requestReviewFlow succeeds, so this listener sets reviewRequested and
        // persists reviewKey in sPref.
        ReviewFlowListener(fake, 2, editor).onComplete(fake.requestReviewFlow())
        assertTrue(editor.reviewRequested)
        assertTrue(editor.sPref.getBoolean(editor.reviewKey, false))
    }
}
