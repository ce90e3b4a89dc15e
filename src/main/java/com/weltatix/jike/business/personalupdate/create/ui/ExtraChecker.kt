/*
 * Keeps the shown extra type in current and fires both callbacks only when that type changes.
 */
package com.weltatix.jike.business.personalupdate.create.ui

/**
 * A post carries one kind of extra at a time: 1 images, 2 video, 3 link, 4 question, 0 none.
 * requestExtra admits the asked type only while no other type is shown; hide frees the slot.
 * onEdit hears the type taken (edited) or the freed slot as type 0 (not edited); onShow hears the
 * type now shown.
 */
class ExtraChecker(
        private val onEdit: (type: Int, isEdited: Boolean) -> Unit,
        private val onShow: (type: Int) -> Unit
) {

    private var current = 0

    fun requestExtra(type: Int): Boolean {
        // Example: with video (2) shown, asking for images (1) returns false and fires nothing.
        if (current != 0 && current != type) {
            return false
        }
        // Asking again for the type already shown returns true without callbacks.
        if (current != type) {
            current = type
            onEdit(type, true)
            onShow(type)
        }
        return true
    }

    fun hide() {
        // With nothing shown, hide fires nothing.
        if (current != 0) {
            current = 0
            onEdit(0, false)
            onShow(0)
        }
    }

    /**
     * True while an extra is shown.
     */
    fun check(): Boolean = current != 0
}
