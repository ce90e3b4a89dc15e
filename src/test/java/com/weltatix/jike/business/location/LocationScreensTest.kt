/*
 * Drives the location chooser through its country, province and city pages, and the footprint map
 * screen, with real taps against the test server. It then checks what each screen returns or
 * shows. The helpers row and tap search the current pager page's view tree for a visible row whose
 * name text matches. They wait until the pager has both switched to and finished sliding to that
 * page. openChooserAtChina leaves the chooser on the province list, so it runs before any level-1
 * tap. Each test logs in first, so results can be checked against the server-side user.
 */
package com.weltatix.jike.business.location

import android.app.Activity
import android.content.Intent
import com.weltatix.jike.ui.adapter.FragmentTabAdapter
import com.weltatix.jike.view.widget.RgViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.weltatix.jike.apiserver.routes.LoginRoutes
import com.weltatix.jike.business.location.ui.LocationChooserActivity
import com.weltatix.jike.business.map.JMapView
import com.weltatix.jike.business.map.MapDetailActivity
import com.weltatix.jike.business.map.data.Footprint
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.testing.AppTest
import io.belvinor.jellow.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The place screens: the location chooser of the profile editor and the footprint map. */
@Config(qualifiers = "w360dp-h640dp")
class LocationScreensTest : AppTest() {

    /** The shown row of [root] that names [name]. */
    private fun row(root: View, name: String): View? = when {
        // A hidden view and everything under it is skipped, so rows of pages that are not shown
        // never match, even when their text does.
        !root.isShown -> null
        // A row is recognized by its id plus the text of its own name child, compared as a String,
        // so styled text with the same characters still matches.
        root.id == R.id.lay_choose && root.findViewById<TextView>(R.id.tv_name)?.text?.toString() == name -> root
        // Depth-first search over the children in order; the first match wins, so with duplicate
        // names the earliest row in layout order is returned.
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { row(root.getChildAt(it), name) }.firstOrNull()
        else -> null
    }

    /** Taps [name] on the list of [level] (0 country, 1 province, 2 city) once the pager has slid there. */
    private fun tap(page: Activity, level: Int, name: String) {
        val pager = page.findViewById<RgViewPager>(R.id.view_pager)
        var found: View? = null
        // The wait repeats until the pager is on the wanted page and resting exactly at its
        // offset. For example, level 2 on a 360 px wide pager needs scrollX 720. Tapping mid-slide
        // could hit a moving row or one on the wrong page.
        waitFor {
            pager.computeScroll()  // as each frame's drawing does
            // Both checks are needed: the current item changes as soon as paging starts, while
            // scrollX only reaches level * width once the slide ends.
            pager.currentItem == level && pager.scrollX == level * pager.width &&
                    row((pager.adapter as FragmentTabAdapter<*>).getFragment(level).requireView(), name).also { found = it } != null
        }
        // found is only read after the wait's condition held, and that condition required it to be
        // non-null.
        touch(found!!)
    }

    /** The chooser as the profile editor opens it, with "China" of its header tapped. */
    private fun openChooserAtChina(): LocationChooserActivity {
        // An empty intent opens the chooser with no place preselected. visible() attaches its
        // window, so isShown checks on its views can pass.
        val chooser = Robolectric.buildActivity(LocationChooserActivity::class.java, Intent()).setup().visible().get()
        // The common-location header appears after setup, so the test waits for it before tapping.
        waitFor { chooser.findViewById<View>(R.id.lay_common_location)?.isShown == true }
        touch(chooser.findViewById(R.id.lay_common_location))
        return chooser
    }

    /**
     * Picking the same name at province and at city level must give the two names joined by a
     * hyphen.
     */
    @Test
    fun chooserWalksCountryProvinceCityAndReturnsThePlace() {
        val me = loginAs("Uma")
        // "China" of the header, then a province, then one of its cities
        val chooser = openChooserAtChina()
        tap(chooser, 1, "北京")
        tap(chooser, 2, "北京")
        // Choosing a city ends the walk: the chooser finishes itself and sets its result.
        waitFor { chooser.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        // the country is left out when it is China
        assertEquals("北京-北京", shadowOf(chooser).resultIntent.getStringExtra("data"))
        // the place went to the profile
        assertNotNull(me.profile["city"])
    }

    /**
     * Backing out must clear the province chosen earlier. A country picked afterwards is then
     * returned alone, and no province lands on the profile.
     */
    @Test
    fun goingBackToTheCountriesDropsTheProvinceChosenBefore() {
        val me = loginAs("Wes")
        val chooser = openChooserAtChina()
        tap(chooser, 1, "北京")
        // from its cities back to the provinces, back to the countries; then a country with no provinces
        waitFor { chooser.findViewById<RgViewPager>(R.id.view_pager).currentItem == 2 }
        // Each back press moves the pager one level up: cities to provinces, then provinces to
        // countries.
        chooser.onBackPressed()
        chooser.onBackPressed()
        tap(chooser, 0, "澳大利亚")
        waitFor { chooser.isFinishing }
        assertEquals("澳大利亚", shadowOf(chooser).resultIntent.getStringExtra("data"))
        assertNull(me.profile["province"])
    }

    @Test
    fun mapDetailShowsTheFootprintAsTheProfileOpensIt() {
        val me = loginAs("Vic")
        // The server's place tables are shared with its request handlers, so they are changed
        // inside locked.
        val places = LoginRoutes.of(server.state)
        server.state.locked {
            // The footprint list below refers to this place by its id, h1.
            places.pois["h1"] = LoginRoutes.Poi("h1", "Harbour", "1 Pier Rd", 121.5, 31.2)
            places.footprints[me.username] = mutableListOf("h1")
        }
        var footprint: Footprint? = null
        // The footprint is fetched through the app's own API, so the map gets data in the same
        // shape the profile passes to it.
        AccountApi.getFootprint(me.username).subscribe { footprint = it.data }
        waitFor { footprint != null }
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // someone else's map: it may not be moved
        Navigator.openMapDetail(host, footprint!!, false)
        // openMapDetail only starts an activity. Its intent is taken from the host's shadow and
        // checked for the map screen's class.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(MapDetailActivity::class.java.name, intent.component!!.className)
        // The map screen is then built by hand from that intent.
        val map = Robolectric.buildActivity(MapDetailActivity::class.java, intent).setup().get()
        // Because false was passed as the movable flag, the map view must refuse touches.
        assertFalse(map.findViewById<JMapView>(R.id.map_view).canTouch)
        // The close icon must finish the map screen.
        touch(map.findViewById(R.id.iv_close))
        waitFor { map.isFinishing }
    }
}
