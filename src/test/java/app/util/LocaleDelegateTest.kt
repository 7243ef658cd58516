/*
 * Checks LocaleDelegate's LocaleList and LocaleManager helpers: "en-GB,fr" parses to Locale.UK and
 * Locale.FRENCH in that order, and a list written as application locales reads back equal.
 */
package app.util

import android.app.LocaleManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocaleDelegateTest {
    @Test fun localeManagerHelpersWriteAndReadAppLocales() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocaleManager::class.java)
        val tags = LocaleDelegate.LocaleListApi.forLanguageTags("en-GB,fr")
        assertEquals(listOf(Locale.UK, Locale.FRENCH), listOf(tags[0], tags[1]))
        LocaleDelegate.LocaleManagerApi.setApplicationLocales(manager, tags)
        assertEquals(tags, LocaleDelegate.LocaleManagerApi.getApplicationLocales(manager))
    }
}
