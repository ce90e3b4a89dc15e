/*
 * A debug screen that picks a latitude, longitude and coordinate system and stores them in
 * DebugState.location. The spinner lists a cached-coordinate row followed by the preset CITIES,
 * and choosing a row copies that location's numbers into the edit fields. The menu's ok item
 * checks the typed values, writes them with the chosen city and type, and closes the activity. The
 * items getter sets selectedIndex as a side effect, so the adapter must be built from items before
 * setSelection reads that index.
 */
package com.weltatix.jike.business.debug.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SimpleAdapter
import android.widget.Spinner
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.debug.domain.DebugLocation
import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.fragment.BaseFragment
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class DebugLocationFragment : BaseFragment() {

    @BindView(R.id.sp_cities)
    lateinit var spinner: Spinner
    @BindView(R.id.edit_latitude)
    lateinit var editLatitude: EditText
    @BindView(R.id.edit_longitude)
    lateinit var editLongitude: EditText
    @BindView(R.id.rg_type)
    lateinit var radioGroup: RadioGroup
    @BindView(R.id.rb_gcj)
    lateinit var rbGcj: RadioButton
    @BindView(R.id.rb_wgs)
    lateinit var rbWgs: RadioButton

    /**
     * Written only by the items getter; it stays 0, the cached-coordinate row, when no city name
     * equals the saved selectedCity.
     */
    private var selectedIndex: Int = 0

    /**
     * Rebuilt on each access. Row 0 is the cached-coordinate label, so each city sits one past its
     * loop position; if the saved city is the third name iterated, selectedIndex becomes 3. Cities
     * follow HashMap iteration order, not the order they were put in.
     */
    val items: List<Map<String, String>>
        get() {
            val result = ArrayList<Map<String, String>>()
            val mapStart = HashMap<String, String>(1)
            mapStart["text"] = "缓存坐标"
            result.add(mapStart)
            for ((key, _) in CITIES) {
                val item = HashMap<String, String>(1)
                item["text"] = key
                if (DebugState.location?.selectedCity == key) {
                    this.selectedIndex = result.size
                }
                result.add(item)
            }
            return result
        }

    override fun getSecondaryPageName(): String
        = requireActivity().getString(R.string.fragment_debug_coordinate)

    override fun initView(view: View) {
        rbGcj.text = "GCJ02"
        rbWgs.text = "WGS84"
        // With a saved location the fields are filled and the radio matching its coordinateType is
        // checked; a type equal to neither label leaves both unchecked. With no saved location
        // GCJ02 is checked by default.
        DebugState.location?.let {
            fillCoordinates(it)
            rbGcj.isChecked = it.coordinateType == rbGcj.text.toString()
            rbWgs.isChecked = it.coordinateType == rbWgs.text.toString()
        } ?: let {
            rbGcj.isChecked = true
        }

        // Evaluating items here is what sets selectedIndex before setSelection further down.
        spinner.adapter = SimpleAdapter(activity(), items, android.R.layout.simple_list_item_1, arrayOf("text"), intArrayOf(android.R.id.text1))
        spinner.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                        if (view is TextView) {
                            // Row 0 maps to the saved location, which may be null; other rows look
                            // up CITIES by the row text, so the key must match the displayed label
                            // exactly.
                            val location = if (position == 0) DebugState.location else CITIES[view.text.toString()]
                            location?.run {
                                fillCoordinates(this)
                            }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {}
                }
        // Restores the saved city's row as computed while the adapter's items were built.
        spinner.setSelection(selectedIndex)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(R.string.ok).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setOnMenuItemClickListener {
            try {
                // l1 is the longitude and l2 the latitude; text that does not parse as a Double
                // throws NumberFormatException, caught below with a toast.
                val l1 = editLongitude.text.toString().toDouble()
                val l2 = editLatitude.text.toString().toDouble()
                // Out-of-range input, such as longitude 200, shows a toast and keeps the page
                // open; returning true marks the click as handled.
                if (l1 > 180 || l1 < -180 || l2 > 90 || l2 < -90) {
                    Toaster.showText("经纬度超出范围，设置失败")
                    return@setOnMenuItemClickListener true
                }
                // An existing location is changed in place, and the assignment below also stores a
                // newly created one.
                val location = DebugState.location ?: DebugLocation()
                location.latitude = l2
                location.longitude = l1
                // Stores the row label, so picking row 0 saves the cached-coordinate label as
                // selectedCity, which matches no CITIES key on the next visit.
                location.selectedCity = (spinner.selectedItem as Map<String, String>)["text"]
                location.coordinateType = if (radioGroup.checkedRadioButtonId == R.id.rb_gcj)
                    "GCJ02"
                else
                    "WGS84"
                DebugState.location = location
                Toaster.showText("设置成功")
                activity().finish()
                return@setOnMenuItemClickListener true
            } catch (e: NumberFormatException) {
                Toaster.showText("请输入正确的经纬度")
            }
            true
        }
        // When rgActivity is null the menu title color is left unchanged.
        rgActivity?.let { it.setMenuTitleColor(menu, it.color(R.color.jike_text_dark_gray)) }
    }

    private fun fillCoordinates(location: DebugLocation) {
        // A NaN coordinate is shown as an empty field rather than the text "NaN".
        editLongitude.setText(if (location.longitude.isNaN()) "" else "" + location.longitude)
        editLatitude.setText(if (location.latitude.isNaN()) "" else "" + location.latitude)
    }

    /**
     * setHasOptionsMenu(true) is what makes the framework call onCreateOptionsMenu, so the ok item
     * exists only after this runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StatusBarUtils.setContentTopMargin(view)

        //set options menu
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutRes(): Int
        = R.layout.fragment_debug_location

    companion object {
        /**
         * Keys are the labels shown in the spinner and saved as selectedCity, so renaming a key
         * changes both the row text and which saved city it restores.
         */
        private val CITIES = HashMap<String, DebugLocation>()

        init {
            CITIES["北京"] = DebugLocation(39.90872, 116.39748)
            CITIES["香港"] = DebugLocation(22.283230, 114.155354)
            CITIES["内蒙古"] = DebugLocation(42.259621, 118.888634)
            CITIES["三亚"] = DebugLocation(18.252847, 109.511909)
            CITIES["乌鲁木齐"] = DebugLocation(43.825592, 87.616848)
            CITIES["拉萨"] = DebugLocation(29.654838, 91.140552)
            CITIES["台北"] = DebugLocation(25.032969, 121.565418)
            CITIES["冲绳"] = DebugLocation(26.212401, 127.680932)
            CITIES["新加坡"] = DebugLocation(1.286817, 103.854455)
            CITIES["纽约"] = DebugLocation(40.712743, -74.013379)
            CITIES["旧金山"] = DebugLocation(37.774929, -122.419416)
        }
    }
}
