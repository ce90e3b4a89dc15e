/*
 * Shows a list of areas with a letter index bar and, on the root level, a header with the current
 * location, a permission button and a shortcut to a common country. Touches on the letter
 * container are re-centred onto the letter bar, which scrolls the list to the first matching
 * entry. When a location fix arrives, `onLocationChanged` walks the country, city and province
 * repositories in sequence and gathers the matches into `selectedLocations`. `showCurrentLocation`
 * then shows them, and a click on the header submits them. `setLocations(..., isRoot = true)` must
 * run first, because it creates the header views that the location and permission callbacks
 * update.
 */
package com.weltatix.jike.business.location.ui

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.location.model.Area
import com.weltatix.jike.business.location.room.RgLocationDatabase
import com.weltatix.jike.core.contract.LocationProvider
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.widget.LetterLocationBar
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R

class LocationListFragment : BaseFragment() {

    @BindView(R.id.tv_selected)
    lateinit var tvSelected: TextView
    @BindView(R.id.lay_letter)
    lateinit var letterContainer: FrameLayout
    @BindView(R.id.letter_bar)
    lateinit var letterBar: LetterLocationBar
    @BindView(R.id.rv_location)
    lateinit var locationRecyclerView: RecyclerView

    private lateinit var locationAdapter: LocationOptionAdapter
    /**
     * Non-null only after a root `setLocations`; `onLocationChanged` uses it as the signal that a
     * header exists.
     */
    private var currentLocationView: TextView? = null
    private var requestPermissionView: TextView? = null
    /**
     * X of the last ACTION_DOWN on the container; later MOVE and UP events are shifted by the same
     * amount.
     */
    private var touchX = 0f
    /**
     * True while a repository lookup chain is running, so fixes that arrive meanwhile are ignored.
     */
    private var locating = false
    /**
     * Filled in emission order as country, city, then province matches; the header shows it and
     * submits it.
     */
    private val selectedLocations = mutableListOf<Area>()

    override fun getLayoutRes() = R.layout.fragment_location_list

    override fun initView(view: View) {
        locationAdapter = LocationOptionAdapter()
        locationRecyclerView.layoutManager = LinearLayoutManager(rgActivity)
        locationRecyclerView.adapter = locationAdapter

        setUpLetterBar()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setUpLetterBar() {
        // 父容器的触摸事件平移到字母栏水平中间后再转发给字母栏
        letterBar.setTextDialog(tvSelected)
        letterBar.setOnTouchLitterChangedListener {
            // A negative position means no entry matches the letter, so the list is left where it
            // is.
            val position = locationAdapter.findPositionByPinyin(it)
            if (position >= 0) {
                (this@LocationListFragment.locationRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
            }
        }
        // Posted so the bar has been measured; otherwise its width, and so offsetX, would be 0.
        letterBar.post {
            val offsetX = letterBar.width / 2
            letterContainer.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    touchX = event.x
                }
                // Moves x to offsetX + (x - touchX), so the press lands on the bar's horizontal
                // centre and later drags keep their relative motion; for example, a press at 10 on
                // a 40-wide bar becomes 20.
                event.offsetLocation(offsetX - touchX, 0f)
                letterBar.dispatchTouchEvent(event)
            }
        }
    }

    fun setLocations(locations: List<Area>, isRoot: Boolean = false) {
        locationAdapter.replaceData(locations)

        // 首页要显示 header
        if (isRoot) {
            val headerView = ViewUtils.inflate(rgActivity, R.layout.header_location_choose)
            // Clicks are dropped until a location lookup has found at least one area.
            RxView.clicks(headerView.findViewById(R.id.lay_current_location))
                    .filter { selectedLocations.isNotEmpty() }
                    .bindLifecycle(asBaseFragment())
                    .subscribe {
                        (rgActivity as LocationChooserActivity).submitLocations(selectedLocations)
                    }
            // 默认显示定位中
            currentLocationView = headerView.findViewById<TextView>(R.id.tv_current_location).apply {
                text = ResUtil.getString(R.string.locating)
            }
            requestPermissionView = headerView.findViewById<TextView>(R.id.tv_request_permission).also {
                ViewDecorator.newCornerFill(R.color.jike_yellow).bind(it)
                RxView.clicks(it)
                        .bindLifecycle(asBaseFragment())
                        .subscribe {
                            (rgActivity as LocationChooserActivity).requestLocationPermission()
                        }
            }
            RxView.clicks(headerView.findViewById(R.id.lay_common_location))
                    .bindLifecycle(asBaseFragment())
                    .subscribe {
                        // Looks up the country by this fixed name and passes it to `onChoose`, as
                        // if it had been picked from the list.
                        RgLocationDatabase.getCountryRepo()
                                .findByName("中国")
                                .doOnNext { (rgActivity as LocationChooserActivity).onChoose(it) }
                                .bindLifecycle(asBaseFragment())
                                .subscribe()
                    }
            locationAdapter.setHeader { LocationOptionViewHolder(headerView, locationAdapter) }
        }
    }

    fun onLocationChanged(location: LocationProvider.Location) {
        // Before a root header exists, or while a lookup is running, the fix is ignored.
        if (currentLocationView == null || locating) {
            return
        }
        locating = true
        selectedLocations.clear()
        // Removes every occurrence of these characters, not only trailing ones, so "XX市" becomes
        // "XX" before the lookup.
        val cityName = location.city.replace("市", "").replace("省", "")
        val districtName = location.province.replace("市", "")
        RgLocationDatabase.getCountryRepo()
                .findByName(location.country)
                .doOnNext { selectedLocations += it }
                .flatMap {
                    RgLocationDatabase.getCityRepo()
                            .findByName(cityName)
                            .doOnNext { selectedLocations += it }
                }
                .flatMap {
                    // Runs once for each city match; the province lookup by the trimmed name is
                    // followed by a lookup by the raw district name.
                    RgLocationDatabase.getProvinceRepo()
                            .findByName(districtName)
                            .concatWith(RgLocationDatabase.getProvinceRepo().findByName(location.district))
                            .doOnNext { selectedLocations += it }
                }
                .doOnComplete {
                    // Only completion clears the flag; if the country lookup finds nothing, the
                    // chain still completes with an empty list.
                    locating = false
                    showCurrentLocation()
                }
                .bindLifecycle(asBaseFragment())
                .subscribe()
    }

    private fun showCurrentLocation() {
        // Names are joined in lookup order, e.g. country, city and one province give "A-B-C"; null
        // names are skipped.
        currentLocationView?.text = if (selectedLocations.isEmpty()) "定位失败" else selectedLocations.mapNotNull { it.name }.joinToString(separator = "-")
    }

    fun onPermissionResult(isResolved: Boolean) {
        // Only one of the two views is visible: the permission button while permission is missing,
        // the location text once it is granted.
        requestPermissionView?.setVisibleOrGone {
            !isResolved
        }
        currentLocationView?.setVisibleOrGone {
            isResolved
        }
    }
}
