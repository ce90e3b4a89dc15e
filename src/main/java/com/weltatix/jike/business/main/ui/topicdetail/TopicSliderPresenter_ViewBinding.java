/*
 * Looks up a TopicSliderPresenter's slide bar, tab and view pager container inside a source view
 * and clears those references on unbind. Each binding instance pairs one construction with one
 * unbind.
 */
package com.weltatix.jike.business.main.ui.topicdetail;

import butterknife.internal.Utils;

import android.view.View;

import butterknife.Unbinder;

import com.weltatix.jike.business.main.ui.topicdetail.widget.InterceptFrameLayout;

import io.belvinor.android.sdk.widget.slide.SlideBarLayout;
import io.belvinor.jellow.R;

public final class TopicSliderPresenter_ViewBinding implements Unbinder {
    private TopicSliderPresenter target;

    public TopicSliderPresenter_ViewBinding(TopicSliderPresenter target, View source) {
        this.target = target;

        target.laySlideBar = Utils.findRequiredViewAsType(source, R.id.lay_slide_bar, "field 'laySlideBar'", SlideBarLayout.class);
        // layTab is fetched untyped, so any View class satisfies it.
        target.layTab = Utils.findRequiredView(source, R.id.lay_tab, "field 'layTab'");
        target.layViewPagerContainer = Utils.findRequiredViewAsType(source, R.id.lay_view_pager_container, "field 'layViewPagerContainer'", InterceptFrameLayout.class);
    }

    @Override
    public void unbind() {
        TopicSliderPresenter target = this.target;
        // Copying target into a local and nulling the field first makes a second unbind throw
        // instead of running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.laySlideBar = null;
        target.layTab = null;
        target.layViewPagerContainer = null;
    }
}
