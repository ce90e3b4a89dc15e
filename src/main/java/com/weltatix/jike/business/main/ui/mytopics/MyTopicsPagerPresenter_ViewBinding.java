/*
 * Binds the indicator view of MyTopicsPagerPresenter, in addition to what
 * PagerFragmentPresenter_ViewBinding binds. The base constructor runs before this binding, and the
 * base unbind runs after this class's field is cleared.
 */
package com.weltatix.jike.business.main.ui.mytopics;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

/**
 * ButterKnife binding of MyTopicsPagerPresenter (what its annotation processor would generate).
 */
public class MyTopicsPagerPresenter_ViewBinding extends com.weltatix.jike.ui.presenter.PagerFragmentPresenter_ViewBinding {
    private MyTopicsPagerPresenter target;

    public MyTopicsPagerPresenter_ViewBinding(MyTopicsPagerPresenter target, View source) {
        super(target, source);
        this.target = target;

        // Checked only as a View; a layout without this id makes construction throw.
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", android.view.View.class);
    }

    @Override
    public void unbind() {
        MyTopicsPagerPresenter target = this.target;
        // Guards against a double unbind; the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.indicator = null;

        super.unbind();
    }
}
