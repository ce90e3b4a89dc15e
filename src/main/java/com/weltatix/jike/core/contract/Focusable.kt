package com.weltatix.jike.core.contract

/**
 * All members have no-op defaults, so FocusableImpl never reports focus, never animates and
 * ignores listeners.
 */
interface Focusable : Component {

    interface FocusListener {
        /**
         * notify the latest focus state
         * @param isFocused true if the view is focused, false else
         */
        fun onFocusChanged(isFocused: Boolean)
    }

    /**
     * should return in range [0.0, 1.0]
     */
    val focusProgress: Float
        get() {
            // With the default progress of zero the view counts as fully unfocused, which stays
            // inside the documented range of zero to one.
            return 0f
        }

    /**
     * process focus in a animation
     *
     * @param progress a range of [0.0, 1.0]
     * @param isReset false if immediate reset else more flexibility
     */
    fun animateFocus(progress: Float, isReset: Boolean) {
    }

    /**
     * @param focusChangedListener add a listener to the [Focusable]
     */
    fun addFocusListener(focusChangedListener: FocusListener) {
    }

    /**
     * disable focusable state
     *
     * @param enabled false if disable focusable animation
     */
    fun setFocusEnabled(enabled: Boolean) {
    }

    /**
     * @param focusChangedListener remove a listener from the [Focusable]
     */
    fun removeFocusListener(focusChangedListener: FocusListener) {

    }

    /**
     * lock the Focus animation
     *
     * @param locked true if locked
     */
    fun setFocusLocked(locked: Boolean) {

    }

    /**
     * A do-nothing implementation, usable where no focus behaviour is wanted.
     */
    class FocusableImpl : Focusable
}
