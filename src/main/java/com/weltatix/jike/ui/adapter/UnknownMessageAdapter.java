/*
 * Feed adapter that renders UnknownMessage items with the stub layout and a SimpleViewHolder,
 * turns on stable ids, and sets its header margin to the message divider height.
 */
package com.weltatix.jike.ui.adapter;

import com.weltatix.jike.business.core.viewholder.SimpleViewHolder;
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter;
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder;
import com.weltatix.jike.core.util.ResUtil;
import com.weltatix.jike.data.server.meta.type.message.UnknownMessage;

import io.belvinor.jellow.R;

public class UnknownMessageAdapter extends FeedAdapter {

    public UnknownMessageAdapter() {
        register(UnknownMessage.class, new BaseCardBinder(R.layout.layout_stub, SimpleViewHolder::new));
    }

    @Override
    protected boolean useIndexedList() {
        return true;
    }

    @Override
    public int getHeaderMargin() {
        return ResUtil.getDimensionPixelSize(R.dimen.list_msg_divider_height);
    }
}
