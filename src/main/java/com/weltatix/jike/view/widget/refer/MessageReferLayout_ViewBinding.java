/*
 * Butter Knife binder for MessageReferLayout. The constructor looks up ten views by id under the
 * source view and stores them in the target's fields. unbind sets those same fields to null and
 * drops the stored target, so a second call to unbind throws IllegalStateException.
 */
package com.weltatix.jike.view.widget.refer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.weltatix.jike.view.widget.GradualLinearLayout;
import com.weltatix.jike.view.widget.SingleMultiMediaLayout;

import io.belvinor.jellow.R;

public final class MessageReferLayout_ViewBinding implements Unbinder {
    private MessageReferLayout target;

    public MessageReferLayout_ViewBinding(MessageReferLayout target, View source) {
        this.target = target;

        // Each required lookup throws if its id is missing under the source view. The AsType
        // variants also fail when the found view is not of the requested class, and the message
        // names the field given in the string argument. Every id listed here must therefore exist
        // in the inflated layout.
        target.layGradual = Utils.findRequiredViewAsType(source, R.id.lay_gradual, "field 'layGradual'", GradualLinearLayout.class);
        target.layDeleted = Utils.findRequiredView(source, R.id.lay_deleted, "field 'layDeleted'");
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.layPic = Utils.findRequiredView(source, R.id.lay_pic, "field 'layPic'");
        target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
        target.layMedia = Utils.findRequiredViewAsType(source, R.id.lay_media, "field 'layMedia'", SingleMultiMediaLayout.class);
        target.layTopicContent = Utils.findRequiredView(source, R.id.lay_topic_content, "field 'layTopicContent'");
        target.tvTopicContent = Utils.findRequiredViewAsType(source, R.id.tv_topic_content, "field 'tvTopicContent'", TextView.class);
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
        target.tvDeleted = Utils.findRequiredViewAsType(source, R.id.tv_deleted, "field 'tvDeleted'", TextView.class);
    }

    @Override
    public void unbind() {
        MessageReferLayout target = this.target;
        // The target reference is cleared before the fields, so this check is what catches a
        // repeated unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, the layout no longer holds references to its child views through these
        // fields.
        target.layGradual = null;
        target.layDeleted = null;
        target.tvContent = null;
        target.layPic = null;
        target.ivPic = null;
        target.layMedia = null;
        target.layTopicContent = null;
        target.tvTopicContent = null;
        target.divider = null;
        target.tvDeleted = null;
    }
}
