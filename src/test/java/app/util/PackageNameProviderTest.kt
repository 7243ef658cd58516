/*
 * Checks that PackageNameProvider returns the package name of the context its Provider yields, and
 * throws NullPointerException when that name is null.
 */
package app.util

import android.content.ContextWrapper
import org.junit.Assert.*
import org.junit.Test
import javax.inject.Provider

class PackageNameProviderTest {
    private fun provider(name: String?) =
        PackageNameProvider(Provider { object : ContextWrapper(null) { override fun getPackageName() = name } })

    @Test fun returnsThePackageNameOfTheProvidedContextAndThrowsOnNull() {
        assertEquals("com.alrelin.red", provider("com.alrelin.red").get())
        assertThrows(NullPointerException::class.java) { provider(null).get() }
    }
}
