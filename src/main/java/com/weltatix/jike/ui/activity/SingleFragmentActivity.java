/*
 * Hosts one fragment, supplied by createFragment, inside the activity_fragment layout.
 */
package com.weltatix.jike.ui.activity;

import com.weltatix.jike.ui.fragment.BaseFragment;

import io.belvinor.jellow.R;

public abstract class SingleFragmentActivity extends ViewCacheActivity {

    @Override
    public void setupContent() {
        super.setupContent();
        // Stored in the shared fragment field, so scrolling, reloading and page naming act on it.
        fragment = createFragment();
        if (null == fragment)
            throw new RuntimeException("you must set a not null fragment in getJFragment");
        // replace puts the new fragment in lay_container, and any fragment already there is
        // removed.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.lay_container, fragment)
                .commit();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    protected abstract BaseFragment createFragment();
}
