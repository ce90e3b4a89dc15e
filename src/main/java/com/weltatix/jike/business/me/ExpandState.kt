/*
 * Three states of an expandable view, with an animating state between the two ends.
 */
package com.weltatix.jike.business.me

enum class ExpandState {
    EXPAND,
    ANIMATING,
    COLLAPSE
}
