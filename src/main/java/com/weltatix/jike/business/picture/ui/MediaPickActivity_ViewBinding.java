/*
 * Binds the container, send controls, folder label and folder list of the media picking screen
 * onto MediaPickActivity.
 */
package com.weltatix.jike.business.picture.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

/**
 * This binding extends RgGenericActivity_ViewBinding rather than BasePictureActivity_ViewBinding,
 * so no pager or guideline is bound for this screen.
 */
public final class MediaPickActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private MediaPickActivity target;

    public MediaPickActivity_ViewBinding(MediaPickActivity target, View source) {
        super(target, source);

        this.target = target;

        target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_container, "field 'layContainer'", ViewGroup.class);
        target.laySend = Utils.findRequiredView(source, R.id.lay_send, "field 'laySend'");
        target.tvSend = Utils.findRequiredViewAsType(source, R.id.tv_send, "field 'tvSend'", TextView.class);
        target.tvFolder = Utils.findRequiredViewAsType(source, R.id.tv_folder, "field 'tvFolder'", TextView.class);
        // The folder list must be a RecyclerView; any other view type with this id makes the
        // binding throw.
        target.listFolder = Utils.findRequiredViewAsType(source, R.id.list_folder, "field 'listFolder'", RecyclerView.class);
        target.layFolder = Utils.findRequiredView(source, R.id.lay_folder, "field 'layFolder'");
    }
}
