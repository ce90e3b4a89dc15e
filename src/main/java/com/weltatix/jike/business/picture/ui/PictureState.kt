/*
 * Mutable holder for one picture's enabled flag, index, url, size, local path, timing and total;
 * reset puts every field back to its initial value.
 */
package com.weltatix.jike.business.picture.ui

class PictureState {
    var enabled: Boolean = false
    var index: Int = 0
    var url = ""
    var width: Int = 0
    var localPath = ""
    var height: Int = 0

    var startTime: Long = 0
    var endTime: Long = 0
    var total: Int = 0

    fun reset() {
        enabled = false
        index = 0
        url = ""
        width = 0
        localPath = ""
        height = 0
        startTime = 0
        endTime = 0
        total = 0
    }
}
