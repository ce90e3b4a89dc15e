/*
 * Butter Knife binding for DividerViewHolder: the constructor requires the tv_content TextView and
 * stores it on the holder, and unbind clears it.
 */
package com.weltatix.jike.business.feed.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.belvinor.jellow.R;

public class DividerViewHolder_ViewBinding
	implements Unbinder
{

	public DividerViewHolder_ViewBinding(DividerViewHolder target, View view)
	{
		holder = target;
		target.mTvContent = Utils.findRequiredViewAsType(view, R.id.tv_content, "field 'mTvContent'", TextView.class);
	}

	public void unbind()
	{
		DividerViewHolder target = holder;
		// A second unbind throws, because the first one sets holder to null.
		if (target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		} else
		{
			holder = null;
			target.mTvContent = null;
			return;
		}
	}

	private DividerViewHolder holder;
}
