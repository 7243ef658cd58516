/*
 * Builds LayoutSupport.GravityLayoutParams from an XML attribute set and checks that
 * layout_gravity is read, that the copy constructor keeps gravity and margins, and that gravity
 * defaults to 0 when the attribute is absent.
 */
package app.util

import android.view.Gravity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GravityLayoutParamsTest {
    /**
     * Every set has width 10px, wrap_content height and a 7px left margin; only layout_gravity
     * varies, and a null argument omits it.
     */
    private fun params(gravity: String?) = LayoutSupport.GravityLayoutParams(
        RuntimeEnvironment.getApplication(),
        Robolectric.buildAttributeSet().apply {
            addAttribute(android.R.attr.layout_width, "10px")
            addAttribute(android.R.attr.layout_height, "wrap_content")
            addAttribute(android.R.attr.layout_marginLeft, "7px")
            if (gravity != null) addAttribute(android.R.attr.layout_gravity, gravity)
        }.build()
    )

    @Test fun readsLayoutGravityFromXmlAndCopyKeepsGravityAndMargins() {
        // The assertions read the copy, not the source, so they fail if the copy drops the gravity
        // or the margin.
        val copy = LayoutSupport.GravityLayoutParams(params("center"))
        assertEquals(Gravity.CENTER, copy.gravity)
        assertEquals(7, copy.leftMargin)
        assertEquals(0, params(null).gravity)
    }
}
