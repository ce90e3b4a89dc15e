/*
 * Binds the comment conversation screen's input container, input layout and child root view after
 * the generic activity binding has bound its own fields from the same source.
 */
package com.weltatix.jike.business.comment.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;
import com.weltatix.jike.view.widget.input.InputLayout;

import io.belvinor.jellow.R;

public final class CommentConversationActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private CommentConversationActivity target;

  public CommentConversationActivity_ViewBinding(CommentConversationActivity target, View source) {
    super(target, source);

    this.target = target;

    // The field layContainer is read from lay_input_container, so the field and id names differ;
    // any ViewGroup subclass passes the type check.
    target.layContainer = Utils.findRequiredViewAsType(source, R.id.lay_input_container, "field 'layContainer'", ViewGroup.class);
    target.inputLayout = Utils.findRequiredViewAsType(source, R.id.lay_input, "field 'inputLayout'", InputLayout.class);
    target.layChildRoot = Utils.findRequiredViewAsType(source, R.id.lay_child_root, "field 'layChildRoot'", ViewGroup.class);
  }
}
