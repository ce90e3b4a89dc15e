/*
 * Binds the presenter's download layout from an inflated view tree and later releases it. The
 * constructor looks up the one required view and stores it on the target. unbind clears the target
 * and the field, so a binding can be released only once.
 */
package com.weltatix.jike.business.picture.ui.presenter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public final class DownloadPicPresenter_ViewBinding implements Unbinder {
	private DownloadPicPresenter target;

	public DownloadPicPresenter_ViewBinding(DownloadPicPresenter target, View source) {
		this.target = target;

		target.layDownload = Utils.findRequiredView(source, R.id.lay_download, "field 'layDownload'");
	}

	@Override
	public void unbind() {
		DownloadPicPresenter target = this.target;
		// Target is nulled on the first call, so a second unbind throws instead of running
		// silently.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.layDownload = null;
	}
}
