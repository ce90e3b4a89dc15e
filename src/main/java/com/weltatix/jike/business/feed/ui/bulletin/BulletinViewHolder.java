/*
 * Shows one feed bulletin card and turns its taps into stat events and dismiss or open actions.
 * onBind fills the picture, title, content, button and close icon from the bound Bulletin, and
 * logs a view event only when the bulletin differs from the one last logged. bindViews first runs
 * the superclass setup, then wires three click streams, each guarded by hasData. The close stream
 * removes the card from the adapter; the button and whole-card streams share one enter handler.
 */
package com.weltatix.jike.business.feed.ui.bulletin;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jakewharton.rxbinding2.view.RxView;
import com.weltatix.jike.business.feed.ui.card.FeedCardViewHolder;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.scaffold.adapter.ItemList;
import com.weltatix.jike.data.server.meta.type.Bulletin;
import com.weltatix.jike.glide.request.RgGlideRequests;
import com.weltatix.jike.model.api.FeedApi;
import com.weltatix.jike.widget.view.RatioImageView;

import io.belvinor.jellow.R;
import io.reactivex.functions.Consumer;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public class BulletinViewHolder extends FeedCardViewHolder<Bulletin> {

    @BindView(R.id.iv_picture)
    RatioImageView mIvPicture;
    @BindView(R.id.iv_close)
    View mIvClose;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_content)
    TextView mTvContent;
    @BindView(R.id.tv_button)
    TextView mTvButton;

    // 记录最近一次上报曝光的公告，避免重复上报
    private Bulletin currentBulletin;

    public BulletinViewHolder(View itemView, ItemList list) {
        super(itemView, list);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        // Close taps pass only while the holder has data, so onCloseClicked never reads getData on
        // an unbound holder.
        RxView.clicks(mIvClose)
                .filter(o -> canCloseClick(o))
                .doOnNext(o -> onCloseClicked(o))
                .subscribe();
        // The button and whole-card streams share this one handler, so either tap logs "enter" and
        // runs the same dismiss-then-open sequence.
        Consumer<Object> onEnterClick = o -> onEnterClicked(o);
        RxView.clicks(mTvButton)
                .filter(o -> canClickButton(o))
                .doOnNext(onEnterClick)
                .subscribe();
        RxView.clicks(itemView)
                .filter(o -> canClickContent(o))
                .doOnNext(onEnterClick)
                .subscribe();
    }

    private boolean canCloseClick(Object o) {
        return hasData();
    }

    /**
     * Logs the close event, sends the dismiss request, then removes the card at the position the
     * holder has at tap time.
     */
    private void onCloseClicked(Object o) {
        trackEvent(false, getData());
        FeedApi.dismissItem(getData()).subscribe();
        getAdapterRaw().removeItemAt(getAdapterPosition());
    }


    /**
     * The dismiss action runs before the click action, so the bulletin is dismissed whichever
     * action the click opens.
     */
    private void onEnterClicked(Object o) {
        trackEvent(true, getData());
        BulletinActions.dismissBulletin(this, getData());
        BulletinActions.clickBulletin(this, getData());
    }

    private boolean canClickButton(Object o) {
        return hasData() && getData().button != null;
    }

    /**
     * The whole card reacts only when the bulletin has a button, the same rule as the button, so a
     * bulletin without a button has no tappable body.
     */
    private boolean canClickContent(Object o) {
        return hasData() && getData().button != null;
    }

    /**
     * Click stat under "bulletin" with type "enter" or "close" plus the title; a close tap on a
     * bulletin titled T sends type=close, title=T.
     */
    private void trackEvent(boolean enterClicked, Bulletin bulletin) {
        ServiceHub.getStatService().trackClickWithMap(bulletin, "bulletin", MapsKt.mapOf(
                new Pair("type", enterClicked ? "enter" : "close"),
                new Pair("title", bulletin.title)
        ));
    }

    @Override
    protected void onBind(Bulletin old, Bulletin bulletin, int pos) {
        super.onBind(old, bulletin, pos);
        if (bulletin.picture != null) {
            mIvPicture.setVisibility(View.VISIBLE);
            // Height is cast to float before dividing, so the division is floating-point: a 600
            // wide by 900 high picture gives a ratio of 1.5 rather than 1.
            mIvPicture.setRatio((float) bulletin.picture.height / bulletin.picture.width);
            mIvPicture.requestLayout();
            RgGlideRequests.with(mIvPicture).load(bulletin.picture.picUrl).into(mIvPicture);
        } else {
            mIvPicture.setVisibility(View.GONE);
        }
        mTvTitle.setText(bulletin.title);
        mTvContent.setText(bulletin.content);
        if (bulletin.button != null) {
            mTvButton.setVisibility(View.VISIBLE);
            mTvButton.setText(bulletin.button.text);
        } else {
            mTvButton.setVisibility(View.GONE);
        }
        // needHideDismissIcon decides whether the card can be closed at all; with the icon GONE
        // the close click stream gets no taps.
        mIvClose.setVisibility(bulletin.needHideDismissIcon() ? View.GONE : View.VISIBLE);

        // currentBulletin starts null, and equals(null) is false, so the first bind always logs a
        // view; rebinding an equal bulletin into this holder logs nothing.
        if (!bulletin.equals(currentBulletin)) {
            currentBulletin = bulletin;
            ServiceHub.getStatService().trackViewWithMap(bulletin, "bulletin", MapsKt.mapOf(
                    new Pair("title", bulletin.title)
            ));
        }
    }

}
