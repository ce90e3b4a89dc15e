/*
 * A fragment whose view is a bare FrameLayout made in code, so it needs no layout resource and
 * shows nothing.
 */
package com.weltatix.jike.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class EmptyFragment extends BaseFragment {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return new FrameLayout(getRgActivity());
    }

    @Override
    public void initView(View view) {
    }

}
