/*
 * Checks that the Context dip and sp extensions turn units into whole pixels at hdpi, rounding in
 * one case and truncating in the other.
 */
package io.belvinor.android.sdk.attr

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "hdpi", application = android.app.Application::class)
class DimensionKtTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun dipRoundsToNearestPixelAndSpTruncates() {
        // hdpi: density 1.5
        assertEquals(2, context.dip(1))
        // dip(1) is 1.5, which becomes 2, so dip rounds to the nearest pixel; dip(10) is exactly
        // 15.
        assertEquals(15, context.dip(10))
        // 13 × 1.5 = 19.5 comes out as 19, so sp truncates where dip rounds, with the default font
        // scale of 1.
        assertEquals(19, context.sp(13))
    }
}
