/*
 * Checks how Navigator's intents are hosted: each test asks Navigator to open a fragment, takes
 * the intent it started from the shadow application, and launches the host activity with that
 * intent. RgFragHubActivity must show the fragment in R.id.lay_container with the app bar visible.
 * FullScreenFragmentActivity must show it with the app bar gone. The hub must finish when no
 * fragment class arrives, or when the fragment needs an account and nobody is logged in; in that
 * case it first starts the login page in the full-screen host. Passing "need_init_account" as
 * false lets EmptyFragment show without a login.
 */
package com.weltatix.jike.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import io.belvinor.android.sdk.attr.bundleOf
import com.weltatix.jike.business.login.ui.LoginFragment
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import com.weltatix.jike.ui.fragment.EmptyFragment
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class FragmentHostTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The intent that Navigator just started. */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /**
     * setup() runs create, start, post-create, resume and visible in order, so the returned
     * activity has already acted on its intent, including any decision to finish.
     */
    private fun <T : Activity> launch(cls: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(cls, intent).setup().get()

    @Test
    fun hubShowsTheFragmentNavigatorAskedFor() {
        Navigator.openFragment(app, EmptyFragment::class.java, bundleOf("need_init_account" to false))
        // Kept as the controller rather than the activity, so the test can drive the lifecycle
        // down to destroy below.
        val page = Robolectric.buildActivity(RgFragHubActivity::class.java, started()).setup()
        val shown = page.get().supportFragmentManager.findFragmentById(R.id.lay_container)
        assertTrue(shown is EmptyFragment)
        assertFalse(page.get().isFinishing)
        assertEquals(View.VISIBLE, page.get().findViewById<View>(R.id.lay_app_bar).visibility)
        // closing the page takes the fragment down with it
        page.pause().stop().destroy()
        // The fragment was proved non-null by the instanceof check above, so the !! cannot throw;
        // after destroy it must no longer be attached.
        assertFalse(shown!!.isAdded)
    }

    @Test
    fun fullScreenHostShowsTheFragmentWithoutAppBar() {
        Navigator.openFullScreenFragment(app, EmptyFragment::class.java, bundleOf("need_init_account" to false))
        val host = launch(FullScreenFragmentActivity::class.java, started())
        assertTrue(host.supportFragmentManager.findFragmentById(R.id.lay_container) is EmptyFragment)
        // GONE rather than INVISIBLE, so the bar also takes no room above the fragment.
        assertEquals(View.GONE, host.layAppbar.visibility)
    }

    @Test
    fun pageClosesWithoutFragmentOrWithoutLogin() {
        // no fragment class: nothing to show
        val empty = launch(RgFragHubActivity::class.java, Intent(app, RgFragHubActivity::class.java)
                .putExtra("need_init_account", false))
        assertTrue(empty.isFinishing)

        // a page that needs an account, with nobody logged in: the login page opens instead
        Navigator.openFragment(app, EmptyFragment::class.java)
        val hub = launch(RgFragHubActivity::class.java, started())
        assertTrue(hub.isFinishing)
        // The hub starts the login redirect itself, so it is read from the activity's shadow, not
        // the application's.
        val login = shadowOf(hub).nextStartedActivity
        assertEquals(FullScreenFragmentActivity::class.java.name, login.component?.className)
        // The "fragment_hub" extra names the fragment class the host shows; here it carries the
        // login fragment.
        assertEquals(LoginFragment::class.java, login.getSerializableExtra("fragment_hub"))
    }
}
