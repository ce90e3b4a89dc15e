package com.weltatix.jike.business.map

import com.weltatix.jike.business.map.data.Footprint

/**
 * Hands a user's footprint to [MapDetailActivity] (posted sticky right after the activity is
 * started), with whether the map may be zoomed and moved.
 */
class FootprintEvent(val footprint: Footprint, val zoomEnable: Boolean)
