/*
 * Binds the calendar card screen: after the parent binding fills the shared card views, it looks
 * up the calendar layout and stores it on the activity's layCalendar field.
 */
package com.weltatix.jike.business.sso.ui;

import android.view.View;

import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class ShareCalendarCardActivity_ViewBinding extends ShareCardActivity_ViewBinding {
  private ShareCalendarCardActivity target;

  public ShareCalendarCardActivity_ViewBinding(ShareCalendarCardActivity target, View source) {
    super(target, source);

    this.target = target;

    target.layCalendar = Utils.findRequiredView(source, R.id.lay_calendar, "field 'layCalendar'");
  }
}
