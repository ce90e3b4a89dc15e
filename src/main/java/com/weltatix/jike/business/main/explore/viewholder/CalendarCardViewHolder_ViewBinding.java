/*
 * Binds CalendarCardViewHolder's two view fields from source by R.id and nulls them again on
 * unbind; the target reference marks whether the binding is live.
 */
package com.weltatix.jike.business.main.explore.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of CalendarCardViewHolder (what its annotation processor would generate).
 */
public class CalendarCardViewHolder_ViewBinding implements Unbinder {
    private CalendarCardViewHolder target;

    public CalendarCardViewHolder_ViewBinding(CalendarCardViewHolder target, View source) {
        this.target = target;

        // ivShare is bound as a plain View here, so the layout may use any view type under
        // iv_share.
        target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'ivShare'", android.view.View.class);
        target.layCalendarBottom = Utils.findRequiredViewAsType(source, R.id.lay_calendar_bottom, "field 'layCalendarBottom'", android.view.View.class);
    }

    @Override
    public void unbind() {
        CalendarCardViewHolder target = this.target;
        // A second unbind throws instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivShare = null;
        target.layCalendarBottom = null;
    }
}
