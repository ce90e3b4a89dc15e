/*
 * Feed card that asks for location permission: its OK button, given a yellow filled-corner
 * background, requests the location permissions through the permission service. On a granted
 * result it records the toggle for the current page and removes itself from the adapter.
 */
package com.weltatix.jike.business.feed.ui.guide;

import android.app.Activity;
import android.view.View;

import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.contract.PageTrack;
import com.weltatix.jike.core.click.view.DaTextView;
import com.weltatix.jike.core.scaffold.adapter.ItemList;
import com.weltatix.jike.core.util.ContextUtils;
import com.weltatix.jike.core.util.PermissionUtil;
import com.weltatix.jike.helper.DialogUtil;
import com.weltatix.jike.widget.view.ViewDecorator;

import io.belvinor.jellow.R;

import kotlin.Unit;

public class PermissionGuideViewHolder extends CompositeCardViewHolder {
	private final DaTextView okText;

	public PermissionGuideViewHolder(View itemView, ItemList adapter) {
		super(itemView, adapter);
		okText = (DaTextView) itemView.findViewById(R.id.tv_ok);
		ViewDecorator.newCornerFill(R.color.jike_yellow).applyTo(okText);
		com.jakewharton.rxbinding2.view.RxView.clicks(okText)
				.filter(o -> isValid(o))
				.subscribe(o -> onOkClick(o))
		;
	}

	private boolean isValid(Object o) {
		return hasData();
	}

	private void onOkClick(Object o) {
		// The lambda passed to request shows the location permission guide for the current page,
		// but only when an Activity can be found from the button's context.
		ServiceHub.getPermissionService().request(ContextUtils.getActivity(okText.getContext()), () -> {
			Activity act = ContextUtils.getActivity(okText.getContext());
			if (act != null) {
				DialogUtil.showLocationPermissionGuide(act, getData().currentPageName());
			}
			return Unit.INSTANCE;
		}, PermissionUtil.locationPermissions)
				.subscribe(res -> {
					// A false result leaves the card in place.
					if (res) {
						ServiceHub.getStatService().trackToggle(PageTrack.of("permission_guide_location", getData().currentPageName()), true);
						// getAdapterPosition must still point at this card when the grant result
						// arrives.
						getAdapterRaw().removeItemAt(getAdapterPosition());
					}
				});
	}
}
