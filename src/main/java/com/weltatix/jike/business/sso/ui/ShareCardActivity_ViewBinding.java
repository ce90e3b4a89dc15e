package com.weltatix.jike.business.sso.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.weltatix.jike.ui.activity.RgGenericActivity_ViewBinding;

import io.belvinor.jellow.R;

public class ShareCardActivity_ViewBinding extends RgGenericActivity_ViewBinding {
  private ShareCardActivity target;

  public ShareCardActivity_ViewBinding(ShareCardActivity target, View view) {
    super(target, view);

    this.target = target;

    target.laySnapshot = Utils.findRequiredView(view, R.id.lay_snapshot, "field 'laySnapshot'");
    // findRequiredViewAsType also checks the type, so a layout whose iv_qr_code is not an
    // ImageView fails here with an exception instead of at first use.
    target.ivQRCode = Utils.findRequiredViewAsType(view, R.id.iv_qr_code, "field 'ivQRCode'", ImageView.class);
    target.layBottomContainer = Utils.findRequiredView(view, R.id.lay_share_container, "field 'layBottomContainer'");
    target.layShareItem = Utils.findRequiredViewAsType(view, R.id.lay_share_item, "field 'layShareItem'", ViewGroup.class);
  }
}
