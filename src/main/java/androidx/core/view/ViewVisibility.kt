/*
 * Boolean visibility properties over View.visibility. Each getter tests one state, and each setter
 * maps false to a fixed other state rather than restoring the previous one.
 */
package androidx.core.view

import android.view.View

// core-ktx's visibility properties (androidx.core.view.isVisible/isInvisible/isGone), which the
// project's own ViewKt.kt offers as setVisible/setInvisible/setGone functions.

/**
 * True when the view is VISIBLE; setting false makes it GONE.
 */
inline var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        // isVisible = false always hides with GONE, so a view that was INVISIBLE stops taking
        // layout space.
        visibility = if (value) View.VISIBLE else View.GONE
    }

/**
 * True when the view is INVISIBLE; setting false makes it VISIBLE.
 */
inline var View.isInvisible: Boolean
    get() = visibility == View.INVISIBLE
    set(value) {
        // Because false maps to VISIBLE, isInvisible = false also reveals a view that was GONE.
        visibility = if (value) View.INVISIBLE else View.VISIBLE
    }

/**
 * True when the view is GONE; setting false makes it VISIBLE.
 */
inline var View.isGone: Boolean
    get() = visibility == View.GONE
    set(value) {
        visibility = if (value) View.GONE else View.VISIBLE
    }
