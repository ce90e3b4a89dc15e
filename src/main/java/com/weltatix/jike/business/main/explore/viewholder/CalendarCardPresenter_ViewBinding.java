/*
 * Binds CalendarCardPresenter's view fields. The constructor finds each view in source by R.id and
 * assigns it to target, failing on a missing id or wrong type; unbind nulls every field so the
 * presenter no longer holds the views. The target reference is the bound flag: non-null after
 * construction, null after unbind.
 */
package com.weltatix.jike.business.main.explore.viewholder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of CalendarCardPresenter (what its annotation processor would generate).
 */
public class CalendarCardPresenter_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and unbind.
     */
    private CalendarCardPresenter target;

    public CalendarCardPresenter_ViewBinding(CalendarCardPresenter target, View source) {
        this.target = target;

        // Both layout sections are bound as plain View, so any view type under those ids binds.
        target.layCalendarTop = Utils.findRequiredViewAsType(source, R.id.lay_calendar_top, "field 'layCalendarTop'", android.view.View.class);
        target.layCalendarBottom = Utils.findRequiredViewAsType(source, R.id.lay_calendar_bottom, "field 'layCalendarBottom'", android.view.View.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", android.widget.TextView.class);
        target.tvDay = Utils.findRequiredViewAsType(source, R.id.tv_day, "field 'tvDay'", android.widget.TextView.class);
        target.tvFortune = Utils.findRequiredViewAsType(source, R.id.tv_fortune, "field 'tvFortune'", android.widget.TextView.class);
        target.tvWord = Utils.findRequiredViewAsType(source, R.id.tv_word, "field 'tvWord'", android.widget.TextView.class);
        target.tvVia = Utils.findRequiredViewAsType(source, R.id.tv_via, "field 'tvVia'", android.widget.TextView.class);
        target.tvGreeting = Utils.findRequiredViewAsType(source, R.id.tv_greeting, "field 'tvGreeting'", android.widget.TextView.class);
        // iv_avatar must be an ImageView here or the lookup throws.
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", android.widget.ImageView.class);
    }

    @Override
    public void unbind() {
        CalendarCardPresenter target = this.target;
        // A second unbind throws here before touching any field.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so an unbind that fails part way still counts as done.
        this.target = null;

        target.layCalendarTop = null;
        target.layCalendarBottom = null;
        target.tvDate = null;
        target.tvDay = null;
        target.tvFortune = null;
        target.tvWord = null;
        target.tvVia = null;
        target.tvGreeting = null;
        target.ivAvatar = null;
    }
}
