/*
 * Binds eleven required views of DebugVideoEntryActivity by id once the base class binding has run
 * on the same root view. These are two setting tabs, three text inputs, five views held as plain
 * View and one held as Button. Each lookup throws, naming its quoted field, if its id is absent
 * from the layout or the view cannot be cast to the field's type. Renaming a field or layout id
 * therefore needs a matching change on its line here.
 */
package com.weltatix.jike.business.debug.ui.video;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;
import com.weltatix.jike.view.widget.RgSettingTab;

import io.belvinor.jellow.R;

public final class DebugVideoEntryActivity_ViewBinding extends RgGenericActivity_ViewBinding {
    private DebugVideoEntryActivity target;

    public DebugVideoEntryActivity_ViewBinding(DebugVideoEntryActivity target, View source) {
        // Java requires the super call first, so base class bindings are made before any of these
        // fields are set.
        super(target, source);
        this.target = target;

        target.layVideoAutoPlay = Utils.findRequiredViewAsType(source, R.id.lay_debug_video_auto_play, "field 'layVideoAutoPlay'", RgSettingTab.class);
        target.layShowFirstFrameDuration = Utils.findRequiredViewAsType(source, R.id.lay_show_first_frame_duration, "field 'layShowFirstFrameDuration'", RgSettingTab.class);
        target.btnPlayVideo = Utils.findRequiredView(source, R.id.btn_play_video, "field 'btnPlayVideo'");
        target.btnPlayOriginalPostVideo = Utils.findRequiredView(source, R.id.btn_play_original_post_video, "field 'btnPlayOriginalPostVideo'");
        // This id is written in camelCase rather than snake_case like its neighbours, so it must
        // match the layout exactly as written.
        target.btnDebugVideo = Utils.findRequiredView(source, R.id.btnDebugVideo, "field 'btnDebugVideo'");
        target.btnCompressVideo = Utils.findRequiredView(source, R.id.btn_compress_video, "field 'btnCompressVideo'");
        target.etCompressByteKB = Utils.findRequiredViewAsType(source, R.id.et_compress_byte_kb, "field 'etCompressByteKB'", EditText.class);
        target.btnCompressKbOk = Utils.findRequiredView(source, R.id.btn_compress_byte_kb_ok, "field 'btnCompressKbOk'");
        target.etCompressWidth = Utils.findRequiredViewAsType(source, R.id.et_compress_width, "field 'etCompressWidth'", EditText.class);
        target.etCompressHeight = Utils.findRequiredViewAsType(source, R.id.et_compress_height, "field 'etCompressHeight'", EditText.class);
        // This is the only button cast to Button, so the layout must declare a Button or a
        // subclass under this id, or binding fails.
        target.btnCompressSizeOk = Utils.findRequiredViewAsType(source, R.id.btn_compress_size_ok, "field 'btnCompressSizeOk'", Button.class);
    }
}
