/*
 * One row of the POI picker. onBind fills in the name, the optional address and the chosen marker
 * from the Poi. A click hands the bound Poi back to the hosting SearchPoiActivity through
 * choosePoi.
 */
package com.weltatix.jike.business.lbs.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jakewharton.rxbinding2.view.RxView;
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder;
import com.weltatix.jike.core.scaffold.adapter.ItemList;
import com.weltatix.jike.core.util.ContextUtils;
import com.weltatix.jike.data.server.meta.Poi;

import io.belvinor.jellow.R;

public class SearchPoiViewHolder extends ExposureViewHolder<Poi> {

    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.iv_chosen)
    ImageView ivChosen;

    public SearchPoiViewHolder(View itemView, ItemList adapter) {
        super(itemView, adapter);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        // Clicks that arrive before any data is bound are dropped by canChoose.
        RxView.clicks(itemView)
                .filter(this::canChoose)
                .subscribe(this::onChoosePoi);
    }

    private boolean canChoose(Object o) {
        return hasData();
    }

    private void onChoosePoi(Object o) {
        // The row's context may wrap the activity, so it is resolved first; a row hosted anywhere
        // else ignores the click.
        Activity activity = ContextUtils.getActivity(itemView.getContext());
        if (activity instanceof SearchPoiActivity) {
            ((SearchPoiActivity) activity).choosePoi(getData());
        }
    }

    @Override
    protected void onBind(Poi oldItem, Poi item, int position) {
        tvName.setText(item.name);

        boolean hasAddress = item.hasAddress();
        // A row without an address hides the address line instead of showing it empty, and its
        // text is only set when it is shown.
        tvAddress.setVisibility(hasAddress ? View.VISIBLE : View.GONE);
        if (hasAddress) {
            tvAddress.setText(item.formattedAddress);
        }

        // chosen is set by the activity on the first page, so normally only the NONE entry or the
        // passed-in choice shows the marker and the selected name.
        ivChosen.setVisibility(item.chosen ? View.VISIBLE : View.GONE);
        tvName.setSelected(item.chosen);
    }
}
