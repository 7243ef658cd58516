/*
 * Exercises CompatRunnable by its kind number. Kind 0 moves the locale tags stored in the
 * appcompat record file to the platform LocaleManager, and does so once. Kind 1 recreates an
 * activity unless it is finishing. Kind 2 sends a Registry's dispatch through the registry's own
 * executor. Kind 3 calls n on a c.
 */
package app.util

import android.app.Activity
import android.app.LocaleManager
import android.content.ComponentName
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
import android.os.LocaleList
import com.google.android.material.timepicker.c
import lifecycle.Registry
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class CompatRunnableTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locales = app.getSystemService(LocaleManager::class.java)!!

    /**
     * Writes the record file into app-private storage (mode 0) in the locales element form that
     * kind 0 is expected to read.
     */
    private fun storeTags(tags: String) = app.openFileOutput(
        "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file", 0
    ).use { it.write("<locales application_locales=\"$tags\"/>".toByteArray()) }

    @Test fun type0HandsStoredTagsToThePlatformOnce() {
        storeTags("fr-FR,de")
        CompatRunnable(0, app).run()
        assertEquals("fr-FR,de", locales.applicationLocales.toLanguageTags())
        val holder = ComponentName(app, "androidx.appcompat.app.AppLocalesMetadataHolderService")
        // Besides setting the locales, kind 0 must leave the metadata holder service component
        // enabled.
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(holder))
        locales.applicationLocales = LocaleList.getEmptyLocaleList()
        // Once the platform list has been cleared, a second run is expected not to apply the
        // stored tags again.
        CompatRunnable(0, app).run()
        assertTrue(locales.applicationLocales.isEmpty)
    }

    @Test fun type0KeepsLocalesThePlatformAlreadyHas() {
        storeTags("fr")
        locales.applicationLocales = LocaleList.forLanguageTags("ja")
        val delegate = object : LocaleDelegate() { override fun getContext() = app }
        LocaleDelegate.activeDelegates.add(WeakReference(delegate))
        try {
            CompatRunnable(0, app).run()
        } finally {
            // activeDelegates is static, so clearing it in finally keeps this delegate out of
            // other tests even when the run throws.
            LocaleDelegate.activeDelegates.clear()
        }
        assertEquals("ja", locales.applicationLocales.toLanguageTags())
    }

    class SpyActivity : Activity() {
        var recreations = 0
        override fun recreate() { recreations++ }
    }

    @Test fun type1RecreatesUnlessFinishing() {
        val activity = Robolectric.buildActivity(SpyActivity::class.java).setup().get()
        CompatRunnable(1, activity).run()
        assertEquals(1, activity.recreations)
        activity.finish()
        CompatRunnable(1, activity).run()
        assertEquals(1, activity.recreations)
    }

    @Test fun type2DispatchesOnTheRegistryExecutorAndOtherTypesCallN() {
        val queued = ArrayList<Runnable>()
        var dispatched = 0
        // The executor only collects what it is given, so dispatch cannot run until the test runs
        // the queued Runnable itself.
        val registry = object : Registry(Executor { queued.add(it) }) { override fun dispatch() { dispatched++ } }
        CompatRunnable(2, registry).run()
        // Kind 2 must not call dispatch directly; the count stays 0 until the single queued
        // Runnable runs.
        assertEquals(0, dispatched)
        queued.single().run()
        assertEquals(1, dispatched)
        var called = false
        CompatRunnable(3, c { called = true }).run()
        assertTrue(called)
    }
}
