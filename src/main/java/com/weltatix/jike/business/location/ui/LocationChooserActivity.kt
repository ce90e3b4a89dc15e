/*
 * A three-level location picker for country, province and city, with one list page per level in a
 * pager that does not swipe. Countries load from the local database and go to page 0, and then
 * location permission is requested. Each choice is stored in selectedLocations at its level, and
 * the children of that choice are loaded onto the next page. A city choice submits the selections
 * to the profile API, and so does an empty child list; the names then return as the activity
 * result. Back steps one page back and trims the selections, and location updates go to the first
 * page while the activity lives.
 */
package com.weltatix.jike.business.location.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.weltatix.jike.business.location.model.Area
import com.weltatix.jike.business.location.model.City
import com.weltatix.jike.business.location.model.Country
import com.weltatix.jike.business.location.model.Province
import com.weltatix.jike.business.location.room.RgLocationDatabase
import com.weltatix.jike.business.personal.domain.PersonalFlag
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.LocationProvider
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.ui.adapter.FragmentTabAdapter
import com.weltatix.jike.view.widget.RgViewPager
import io.belvinor.jellow.R
import io.reactivex.functions.Function

class LocationChooserActivity : ViewCacheActivity(), LocationProvider.LocationListener {

    companion object {
        /**
         * Keys of the editProfile body, indexed by a selection's position, so position 0 is sent
         * as "country"; submitLocations refuses more than three entries, which keeps the index
         * within bounds.
         */
        private val COUNTRY_LEVELS = arrayOf("country", "province", "city")
    }

    @BindView(R.id.view_pager)
    lateinit var mViewPager: RgViewPager

    /**
     * The fragment index equals the level: 0 countries, 1 provinces, 2 cities.
     */
    private val pagerAdapter = FragmentTabAdapter<LocationListFragment>(supportFragmentManager)
    /**
     * Chosen areas in level order; putLocation keeps the position of each entry equal to its
     * level.
     */
    private val selectedLocations = ArrayList<Area>()

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun setupContent() {
        super.setupContent()
        // Swiping is off, so pages change only through updatePageIfNeed and onBackPressed; a limit
        // of 2 keeps all three fragments alive.
        mViewPager.setCanScroll(false)
        mViewPager.offscreenPageLimit = 2

        for (i in 0..2) {
            pagerAdapter.addFragment(LocationListFragment(), i.toString())
        }
        mViewPager.adapter = pagerAdapter

        val db = RgLocationDatabase.getCountryRepo()
        db.listCountries()
                .map(PinyinSorter<Country>())
                .doOnNext {
                    pagerAdapter.getFragment(0)
                            .setLocations(it, true)
                    // The permission request starts only once the country list has arrived.
                    requestLocationPermission()
                }
                .bindLifecycle(this@LocationChooserActivity)
                .subscribe()
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        StatusBarUtils.setContentTopMargin(mViewPager)
    }

    fun onChoose(location: Area) {
        when (location) {
            is Country -> {
                // A rejected level stops here, so no province query runs.
                if (!putLocation(0, location)) {
                    return
                }
                val repo = RgLocationDatabase.getProvinceRepo()
                repo.listProvincesByCountry(location.code)
                        .map(PinyinSorter<Province>())
                        .doOnNext { updatePageIfNeed(it) }
                        .bindLifecycle(this@LocationChooserActivity)
                        .subscribe()
            }
            is Province -> {
                if (!putLocation(1, location)) {
                    return
                }
                val repo = RgLocationDatabase.getCityRepo()
                repo.findCitiesByProvince(location.code)
                        .map(PinyinSorter<City>())
                        .doOnNext { updatePageIfNeed(it) }
                        .bindLifecycle(this@LocationChooserActivity)
                        .subscribe()
            }
            is City -> {
                // City is the last level, so an accepted city submits at once.
                if (putLocation(2, location)) {
                    submitLocations(selectedLocations)
                }
            }
        }
    }

    /**
     * Only overwriting a level already chosen or appending the next level is accepted. Deeper
     * entries are dropped when going back, so picking a country again leaves no old province or
     * city entries behind.
     */
    private fun putLocation(index: Int, area: Area): Boolean {
        // With one entry stored, index 1 appends and index 0 overwrites; with no entry stored,
        // index 2 logs an error and returns false.
        when {
            index < selectedLocations.size -> selectedLocations[index] = area
            index == selectedLocations.size -> selectedLocations.add(area)
            else -> {
                Logger.getLogger().e("add location index: $index error")
                return false
            }
        }
        return true
    }

    fun submitLocations(locations: MutableList<Area>) {
        if (locations.size > 3) {
            Logger.getLogger().e("location size is more than 3")
            return
        }
        val bodyData = HashMap<String, Any>()
        for ((index, location) in locations.withIndex()) {
            // For three selections this yields one code each under "country", "province" and
            // "city"; a country-only list sends just "country".
            bodyData[COUNTRY_LEVELS[index]] = location.code
        }
        AccountApi.editProfile(bodyData)
                .doOnSubscribe { DialogUtil.showLoadingDialog(this) }
                .doOnNext {
                    val result = Intent()
                    // The country is left out of the displayed text when it is China
                    if (locations.isNotEmpty() && locations[0].name == "中国") {
                        // This removes from the list that was passed in, which callers give as
                        // selectedLocations itself.
                        locations.removeAt(0)
                    }
                    // Entries whose name is null are skipped, so two named entries give
                    // "NameA-NameB".
                    result.putExtra("data", locations.mapNotNull { it.name }.joinToString("-"))
                    setResult(Activity.RESULT_OK, result)
                    // The event is posted and the activity finishes only after editProfile emits;
                    // the loading dialog is dismissed in doFinally either way.
                    EventBusHelper.post(PersonalFlag())
                    finish()
                }
                .doFinally { DialogManager.dismissAll(this) }
                .bindLifecycle(this@LocationChooserActivity)
                .subscribe()
    }

    fun requestLocationPermission() {
        ServiceHub.getPermissionService()
                .request(this@LocationChooserActivity, {
                    DialogUtil.showLocationPermissionGuide(this@LocationChooserActivity, currentPageName)
                }, *PermissionUtil.locationPermissions)
                .bindLifecycle(this@LocationChooserActivity)
                .subscribe { result ->
                    pagerAdapter.getFragment(0)
                            .onPermissionResult(result)
                    if (result) {
                        ServiceHub.locationService.stopTracking()
                    }
                }
    }

    private fun updatePageIfNeed(list: List<Area>) {
        if (!list.isNullOrEmpty()) {
            // currentItem is read after the page change, so from page 0 the list goes to fragment
            // 1.
            mViewPager.setCurrentItem(mViewPager.currentItem + 1, true)
            pagerAdapter.getFragment(mViewPager.currentItem).setLocations(list)
        } else {
            // With no children, for example a country without provinces, the selections made so
            // far are submitted.
            submitLocations(selectedLocations)
        }
    }

    override fun onLocationChanged(location: LocationProvider.Location) {
        // Only the country page receives location updates.
        pagerAdapter.getFragment(0).onLocationChanged(location)
    }

    override fun getLayoutResId() = R.layout.activity_location_chooser

    override fun shouldNotify(): Boolean {
        return false
    }

    override fun onBackPressed() {
        // Back leaves the screen only from the first level; otherwise it steps back one level
        // and drops the selections at or below the level being returned to.
        if (mViewPager.currentItem == 0) {
            super.onBackPressed()
        } else {
            // On page 2 with a country and a province stored, previous is 1, so the list is
            // trimmed to the country alone.
            val previous = mViewPager.currentItem - 1
            while (selectedLocations.size > previous) {
                selectedLocations.removeAt(selectedLocations.size - 1)
            }
            mViewPager.setCurrentItem(previous, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration here pairs with the removal in onDestroy, so the listener is held only
        // while the activity exists.
        ServiceHub.getLocationService().addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ServiceHub.getLocationService().removeListener(this)
    }

    override fun getPageName() = "EDIT_LOCATION"

    /**
     * Flags the first item of each group of items sharing the same pinyin initial.
     */
    private class PinyinSorter<T : Area> : Function<List<T>, List<T>> {
        override fun apply(list: List<T>): List<T> {
            // The start value "z" makes the first item flagged unless its pinyin begins with "z".
            var latestPinyin = "z"
            list.forEach { item ->
                if (!item.pinyin.toLowerCase().startsWith(latestPinyin)) {
                    latestPinyin = item.pinyin.substring(0, 1).toLowerCase()
                    item.selected = true
                }
            }
            // The same list is returned with its items' selected flags changed in place.
            return list
        }
    }

}
