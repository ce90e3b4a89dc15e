/*
 * Names the four sides of a view, used to pick a compound drawable slot.
 */
package io.belvinor.android.sdk.core.view

enum class Direction {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM
}
