/*
 * Binds the two required views of a DebugPictureFragment from a root view by id and casts each one
 * to its field type. On unbind, both fields are set back to null.
 */
package com.weltatix.jike.business.debug.ui.picture;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.RgSettingTab;
import com.weltatix.jike.view.widget.grid.GridPicLayout;

import io.belvinor.jellow.R;

public final class DebugPictureFragment_ViewBinding implements Unbinder {
    private DebugPictureFragment target;

    public DebugPictureFragment_ViewBinding(DebugPictureFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the quoted field, when the id is missing or the
        // view has another type.
        target.layPicGrid = Utils.findRequiredViewAsType(source, R.id.lay_pic_grid, "field 'layPicGrid'", GridPicLayout.class);
        target.layDebug = Utils.findRequiredViewAsType(source, R.id.lay_debug, "field 'layDebug'", RgSettingTab.class);
    }

    @Override
    public void unbind() {
        DebugPictureFragment target = this.target;
        // A second unbind finds target already null and throws, so the bindings can be cleared
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layPicGrid = null;
        target.layDebug = null;
    }
}
