/*
 * Keeps a quick-settings tile in step with a stored on/off switch. Each time the tile starts
 * listening, its state is read from storage. A click flips the stored value, shows or hides the
 * float board to match, and redraws the tile.
 */
package com.weltatix.jike.watcher.module.tile

import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.watcher.WatcherManager

/**
 * Quick-settings tile that shows or hides the float board; its state follows the stored switch.
 */
class DebugTileService : TileService() {

    override fun onStartListening() {
        super.onStartListening()
        updateTile(isBoardOn())
    }

    override fun onClick() {
        super.onClick()
        val on = !isBoardOn()
        // The new value is stored before the board is toggled, so the next onStartListening reads
        // it back.
        ServiceHub.storeService.put(KEY_SHOW_BOARD, on)
        if (on) {
            WatcherManager.showFloatBoard()
        } else {
            WatcherManager.hideFloatBoard()
        }
        updateTile(on)
    }

    /**
     * Defaults to off when nothing has been stored.
     */
    private fun isBoardOn() = ServiceHub.storeService.getOrDefault(KEY_SHOW_BOARD, false)

    private fun updateTile(on: Boolean) {
        // The tile may be absent, and then there is nothing to redraw.
        val tile = qsTile ?: return
        tile.state = if (on) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        tile.updateTile()
    }

    companion object {
        private const val KEY_SHOW_BOARD = "rgwatcher_show_network_monitor"
    }
}
