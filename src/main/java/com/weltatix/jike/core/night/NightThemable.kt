/*
 * Marker for contexts that NightHelper never treats as night mode.
 */
package com.weltatix.jike.core.night

interface NightThemable
