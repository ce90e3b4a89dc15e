package com.weltatix.jike.core.night

/**
 * Marker for activities whose content view follows the night theme (NightHelper.apply on create).
 */
interface NightModeSupport
