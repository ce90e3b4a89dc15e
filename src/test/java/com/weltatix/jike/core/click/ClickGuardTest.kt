/*
 * Checks ClickGuard's double-click window. isDoubleClick compares a target with the last one
 * clicked and the time between them. wrapClickListener gives its setter a listener that drops the
 * second of two quick clicks. ClickGuard is called without an instance, so its last-click state
 * carries from one test to the next. Both tests sleep in real time and depend on the wall clock.
 */
package com.weltatix.jike.core.click

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ClickGuardTest {

    @Test
    fun secondClickOnTheSameTargetWithin400msIsADoubleClick() {
        val a = Any()
        val b = Any()
        assertFalse(ClickGuard.isDoubleClick(a))
        // 5 ms is well inside the 400 ms window, so the second call on a counts as a double click.
        Thread.sleep(5)
        assertTrue(ClickGuard.isDoubleClick(a))
        // another target is never a double click of the first
        Thread.sleep(5)
        assertFalse(ClickGuard.isDoubleClick(b))
        // 420 ms is past the 400 ms window, so b's next click counts as a fresh one.
        Thread.sleep(420)
        assertFalse(ClickGuard.isDoubleClick(b))
    }

    @Test
    fun wrappedListenerSeesOnlyTheFirstOfTwoFastClicks() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        var installed: View.OnClickListener? = null
        ClickGuard.wrapClickListener({ installed = it }, View.OnClickListener { clicks++ })
        // The 450 ms wait lets any window left over from an earlier click run out, so the first
        // click below counts.
        Thread.sleep(450)
        installed!!.onClick(view)
        Thread.sleep(5)
        installed!!.onClick(view)
        // The second click, 5 ms after the first, was swallowed, so the count stays at 1.
        assertEquals(1, clicks)
        Thread.sleep(450)
        installed!!.onClick(view)
        assertEquals(2, clicks)
        // an already guarded listener is not wrapped twice
        var again: View.OnClickListener? = null
        // Passing the installed wrapper back in shows that wrapClickListener recognises its own
        // wrapper and hands it to the setter unchanged.
        ClickGuard.wrapClickListener({ again = it }, installed)
        assertTrue(again === installed)
    }
}
