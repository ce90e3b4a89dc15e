/*
 * Adapter for the POI picker list: each item row is a SearchPoiViewHolder built from
 * list_item_search_poi.
 */
package com.weltatix.jike.business.lbs.ui;

import android.view.ViewGroup;

import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder;
import com.weltatix.jike.core.util.ViewUtils;
import com.weltatix.jike.ui.adapter.BaseListAdapter;

import io.belvinor.jellow.R;

public class SearchPoiAdapter extends BaseListAdapter {

    public SearchPoiAdapter() {
        super(SearchPoiViewHolder.class, R.layout.list_item_search_poi);
    }

    @Override
    protected boolean isLoadingEnabled() {
        return false;
    }

    protected SearchPoiViewHolder createSearchPoiViewHolder(ViewGroup parent) {
        // The holder receives this adapter as its ItemList.
        return new SearchPoiViewHolder(ViewUtils.inflate(parent.getContext(), itemLayout, parent), this);
    }

    @Override
    protected BaseViewHolder createItemHolder(ViewGroup parent) {
        return createSearchPoiViewHolder(parent);
    }
}
