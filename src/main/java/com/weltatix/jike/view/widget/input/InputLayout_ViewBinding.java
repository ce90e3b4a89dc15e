/*
 * Connects an InputLayout to its children: the constructor looks up each view by id under source
 * and stores it in the target's fields, using the quoted field name to describe a missing or
 * mistyped view. unbind nulls every field and the target reference, and throws
 * IllegalStateException on a second call.
 */
package com.weltatix.jike.view.widget.input;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.HighlightEditText;
import com.weltatix.jike.widget.view.MaxHeightScrollView;

import io.belvinor.jellow.R;

public class InputLayout_ViewBinding implements Unbinder {
    private InputLayout target;

    /**
     * Every lookup is required: findRequiredView fails when the id is absent, and the AsType
     * variant also checks the class, e.g. et_input must be a HighlightEditText.
     */
    public InputLayout_ViewBinding(InputLayout target, View source) {
        this.target = target;

        target.inputShadow = Utils.findRequiredView(source, R.id.input_shadow, "field 'inputShadow'");
        target.layInputContent = Utils.findRequiredView(source, R.id.lay_input_content, "field 'layInputContent'");
        target.ivSendPic = Utils.findRequiredViewAsType(source, R.id.iv_send_pic, "field 'ivSendPic'", ImageView.class);
        target.layContent = Utils.findRequiredView(source, R.id.lay_content, "field 'layContent'");
        target.tvInputTip = Utils.findRequiredViewAsType(source, R.id.tv_input_tip, "field 'tvInputTip'", TextView.class);
        target.layEditScroll = Utils.findRequiredViewAsType(source, R.id.lay_edit_scroll, "field 'layEditScroll'", MaxHeightScrollView.class);
        target.layPic = Utils.findRequiredView(source, R.id.lay_pic, "field 'layPic'");
        target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
        target.ivClose = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose'");
        target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", HighlightEditText.class);
        target.tvRemainCount = Utils.findRequiredViewAsType(source, R.id.tv_remain_count, "field 'tvRemainCount'", TextView.class);
        target.laySend = Utils.findRequiredView(source, R.id.lay_send, "field 'laySend'");
        target.layOptionContainer = Utils.findRequiredView(source, R.id.lay_option_container, "field 'layOptionContainer'");
        target.layBottomSend = Utils.findRequiredView(source, R.id.lay_bottom_right_send, "field 'layBottomSend'");
        target.layOption = Utils.findRequiredViewAsType(source, R.id.lay_option, "field 'layOption'", FrameLayout.class);
    }

    /**
     * Clearing target first makes a repeated call fail at the null check instead of clearing
     * fields twice; afterwards every view field of the InputLayout is null.
     */
    @Override
    public void unbind() {
        InputLayout t = this.target;
        if (t == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is cleared here, so both lists must change together
        // when a view is added.
        t.inputShadow = null;
        t.layInputContent = null;
        t.ivSendPic = null;
        t.layContent = null;
        t.tvInputTip = null;
        t.layEditScroll = null;
        t.layPic = null;
        t.ivPic = null;
        t.ivClose = null;
        t.etInput = null;
        t.tvRemainCount = null;
        t.laySend = null;
        t.layOptionContainer = null;
        t.layBottomSend = null;
        t.layOption = null;
    }
}
