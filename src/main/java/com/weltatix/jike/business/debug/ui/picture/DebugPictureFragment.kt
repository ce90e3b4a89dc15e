/*
 * Shows a grid of sample pictures for debugging and a switch that turns debug logging on or off.
 * Tapping a picture opens the picture viewer at the tapped position. The viewer gets the grid's
 * data and rectangles and is anchored on the tapped view.
 */
package com.weltatix.jike.business.debug.ui.picture

import android.os.Bundle
import android.view.View
import butterknife.BindView
import com.weltatix.jike.business.debug.domain.DebugPictures
import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.business.picture.model.PicturePayload
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.fragment.BaseFragment
import com.weltatix.jike.view.widget.RgSettingTab
import com.weltatix.jike.view.widget.grid.GridPicLayout
import io.belvinor.jellow.R

class DebugPictureFragment : BaseFragment() {

    @BindView(R.id.layDebug)
    lateinit var layDebug: RgSettingTab

    @BindView(R.id.layPicGrid)
    lateinit var layPicGrid: GridPicLayout

    override fun getLayoutRes() = R.layout.fragment_debug_picture

    override fun getSecondaryPageName(): String = rgActivity.getString(R.string.activity_debug_picture)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pushes the content down below the status bar, since this screen draws under it.
        StatusBarUtils.setContentTopMargin(view)
    }

    override fun initView(view: View) {
        layPicGrid.apply {
            val pictures = DebugPictures.getSamplePictures()
            setPictures(pictures)
            // Called after setPictures, so the grid works from the sample list just set.
            refresh()
            setOnImageClickListener(object : GridPicLayout.OnPicClickListener {
                override fun onPicClick(v: View, position: Int) {
                    // picData and picRects resolve to the grid's own members through apply, and
                    // are read when the click happens, so the viewer gets whatever the grid holds
                    // at that moment.
                    Navigator.openPicture(rgActivity, PicturePayload(position, picData, picRects).withView(v))
                }

                // Placeholder taps are deliberately ignored on this screen.
                override fun onPlaceholderClick(v: View, position: Int) {
                }
            })
        }
        layDebug.setSwCheckAction {
            // The switch writes straight into DebugState.logEnabled; nothing here stores it, so
            // the setting is not reloaded by this fragment.
            DebugState.logEnabled = it
        }
    }
}
