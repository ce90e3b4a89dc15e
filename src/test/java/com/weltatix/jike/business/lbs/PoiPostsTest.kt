/*
 * Places in the app: the screen listing the posts made at a place, and the place picker a new post
 * uses. Places and post-to-place links are written into the server's tables under its lock. The
 * device location is set through DebugState, which the After method clears again. The picker case
 * goes guide, editor, place search, and back, passing the search screen's result to the editor by
 * hand. All cases run at a 360 by 640 dp screen.
 */
package com.weltatix.jike.business.lbs

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.TextView
import com.weltatix.jike.business.debug.domain.DebugLocation
import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.business.lbs.ui.SearchPoiActivity
import com.weltatix.jike.business.personalupdate.create.SendingPostManager
import com.weltatix.jike.business.personalupdate.create.ui.CreatePostActivity
import com.weltatix.jike.business.personalupdate.create.ui.CreatePostPrepareActivity
import com.weltatix.jike.view.widget.SearchActionBarLayout
import io.belvinor.jellow.R
import org.junit.After
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowActivity
import com.weltatix.jike.apiserver.routes.LoginRoutes
import com.weltatix.jike.business.lbs.ui.PoiAroundOriginalPostsActivity
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Places: picking one for a new post, and the posts at a place, as the app opens them. */
@Config(qualifiers = "w360dp-h640dp")
class PoiPostsTest : AppTest() {

    @Test
    fun aPlaceShowsItsNameAndThePostsMadeThere() {
        val me = loginAs("Oz")
        // The server's place tables, which this case and the next fill under the lock.
        val places = LoginRoutes.of(server.state)
        val post = server.state.addPost(me.username, "coffee here")
        server.state.locked {
            places.pois["p1"] = LoginRoutes.Poi("p1", "Blue Cafe", "1 Main St", 116.4, 39.9)
            // The post is linked to the place by id, which is how it shows among the place's
            // posts.
            places.postPois[post.id] = "p1"
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openPoiAroundPosts(host, "p1")
        val intent = shadowOf(host).nextStartedActivity
        // Navigator must target the place's post list; the !! fails if the intent names no
        // component.
        assertEquals(PoiAroundOriginalPostsActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(PoiAroundOriginalPostsActivity::class.java, intent).setup().get()
        // The place name and the post made there must both be shown.
        waitFor { shownTexts(page.window.decorView).let { "Blue Cafe" in it && "coffee here" in it } }
        // the bar's back closes the page
        touch(page.findViewById(R.id.btn_back))
        // Finishing is checked right after the touch, with no wait.
        assertTrue(page.isFinishing)
    }

    @After
    fun forgetTheDebugLocation() {
        // DebugState is global, so a location left here would carry into later cases.
        DebugState.location = null
    }

    /**
     * Takes the application's next started intent, checks that it targets the expected class, and
     * builds that activity laid out and visible.
     */
    private fun <T : Activity> next(type: Class<T>): T {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    /** The row of the place list that names [name], or null. */
    private fun rowOf(root: View, name: String): View? = when {
        // The cast assumes the view with id tv_name is a TextView. A match climbs its parents to
        // the row that sits directly under a RecyclerView.
        root.id == R.id.tv_name && (root as TextView).text.toString() == name ->
            generateSequence<View>(root) { it.parent as? View }.first { it.parent is androidx.recyclerview.widget.RecyclerView }
        // Children are searched lazily in order, so the first matching row wins.
        root is android.view.ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { rowOf(root.getChildAt(it), name) }.firstOrNull()
        else -> null
    }

    @Test
    fun aNewPostSearchesForItsPlace() {
        loginAs("Pam")
        val places = LoginRoutes.of(server.state)
        server.state.locked {
            // One place at the very coordinates of the device location below, given in the other
            // order, and one 0.01 off in each.
            places.pois["p2"] = LoginRoutes.Poi("p2", "Green Park", "2 Elm St", 116.40, 39.90)
            places.pois["p3"] = LoginRoutes.Poi("p3", "Book Shop", "3 Oak St", 116.41, 39.91)
        }
        // where the device is: the debug screen's location setting
        DebugState.location = DebugLocation(39.9, 116.4).apply { coordinateType = "GCJ02" }
        // Both location permissions are granted up front, so the search can read the device
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        SendingPostManager.openNewEditor(RuntimeEnvironment.getApplication())
        // The guide is skipped with lay_cancel, which starts the editor.
        touch(next(CreatePostPrepareActivity::class.java).findViewById(R.id.lay_cancel))
        val editor = next(CreatePostActivity::class.java)
        val picker = editor.findViewById<View>(R.id.lay_poi_picker)
        touch(picker.findViewById(R.id.tv_poi))
        var asked: ShadowActivity.IntentForResult? = null
        // The editor asks for a result. Each round takes the next request, until one targets the
        // place search.
        waitFor { asked = shadowOf(editor).nextStartedActivityForResult; asked?.intent?.component?.className == SearchPoiActivity::class.java.name }
        val search = Robolectric.buildActivity(SearchPoiActivity::class.java, asked!!.intent).setup().visible().get()
        // the places nearby first, then those matching what is typed
        waitFor { shownTexts(search.window.decorView).containsAll(listOf("Green Park", "Book Shop")) }
        search.findViewById<SearchActionBarLayout>(R.id.lay_search_action_bar).editText.setText("Book")
        // Typing "Book" leaves the matching place and drops the other.
        waitFor { shownTexts(search.window.decorView).let { "Book Shop" in it && "Green Park" !in it } }
        touch(rowOf(search.window.decorView, "Book Shop")!!)
        // Picking a row finishes the search screen at once.
        assertTrue(search.isFinishing)
        // The search screen's result intent is handed to the editor by hand, paired with the
        // request intent it was started with.
        shadowOf(editor).receiveResult(asked!!.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        // The picker then shows the picked place's name.
        waitFor { picker.findViewById<TextView>(R.id.tv_poi).text.toString() == "Book Shop" }
    }
}
