package com.weltatix.jike.business.lbs

import android.app.Activity
import com.weltatix.jike.apiserver.routes.LoginRoutes
import com.weltatix.jike.business.lbs.ui.PoiAroundOriginalPostsActivity
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.testing.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The posts at a place, opened from the place as the app opens it. */
class PoiPostsTest : AppTest() {

    @Test
    fun aPlaceShowsItsNameAndThePostsMadeThere() {
        val me = loginAs("Oz")
        val places = LoginRoutes.of(server.state)
        val post = server.state.addPost(me.username, "coffee here")
        server.state.locked {
            places.pois["p1"] = LoginRoutes.Poi("p1", "Blue Cafe", "1 Main St", 116.4, 39.9)
            places.postPois[post.id] = "p1"
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        Navigator.openPoiAroundPosts(host, "p1")
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(PoiAroundOriginalPostsActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(PoiAroundOriginalPostsActivity::class.java, intent).setup().get()
        waitFor { shownTexts(page.window.decorView).let { "Blue Cafe" in it && "coffee here" in it } }
    }
}
