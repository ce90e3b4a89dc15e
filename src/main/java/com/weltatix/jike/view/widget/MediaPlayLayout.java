/*
 * Square media cover with a play/pause icon that starts or switches audio playback when tapped.
 * `init` inflates the layout, binds views, and subscribes cover clicks to `handlePlayClick`.
 * `bindMedia` must supply the audio and its parameters before a click does anything beyond
 * flipping the icon. A click optionally runs the stored action and then posts media events on the
 * bus for the player to act on.
 */
package com.weltatix.jike.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltatix.jike.business.media.MediaManager;
import com.weltatix.jike.business.media.domain.MediaContext;
import com.weltatix.jike.business.media.domain.MediaParam;
import com.weltatix.jike.business.media.session.MediaContextHolder;
import com.weltatix.jike.business.media.session.MediaSnapshot;
import com.weltatix.jike.core.click.view.NightFrameLayout;
import com.weltatix.jike.data.server.meta.Audio;
import com.weltatix.jike.global.bus.EventBusHelper;
import com.weltatix.jike.glide.request.RgGlideRequests;
import com.weltatix.jike.widget.anim.MenuIconDrawable;
import com.weltatix.jike.widget.transform.CornerPathBuilder;
import com.weltatix.jike.widget.transform.RoundedCornerTransform;

import io.belvinor.android.sdk.attr.DimensionKt;
import io.belvinor.jellow.R;
import kotlin.jvm.functions.Function0;

/**
 * Used for playing {@link Audio}
 */

public class MediaPlayLayout extends NightFrameLayout {
    @BindView(R.id.iv_media_cover)
    public ImageView mIvMediaCover;
    @BindView(R.id.iv_media_play)
    public ImageView mIvMediaPlay;

    private MenuIconDrawable playDrawable = new MenuIconDrawable();

    private Audio audio;
    private MediaParam mediaInfo;
    private Function0 action;

    public MediaPlayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaPlayLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    private void init() {
        inflate(getContext(), R.layout.layout_media_play, this);
        // The layout editor gets only the inflated layout, with no binding or click handling.
        if (isInEditMode()) {
            //界面编辑时不执行后续code
            return;
        }
        ButterKnife.bind(this);
        com.jakewharton.rxbinding2.view.RxView.clicks(mIvMediaCover)
                .doOnNext(this::handlePlayClick)
                .subscribe();
        // The three dip sizes shape the play icon before it is set on the image view.
        playDrawable.setGeometry(DimensionKt.dip(this, 4), DimensionKt.dip(this, 20), DimensionKt.dip(this, 8));
        mIvMediaPlay.setImageDrawable(playDrawable);
    }

    private void handlePlayClick(Object id) {
        // The icon toggles before the null check, so it flips even when no media is bound.
        playDrawable.toggle();
        if (audio == null || mediaInfo == null) {
            return;
        }

        // The extra action runs only when this media is not already playing.
        if (action != null && !MediaManager.getInstance().isPlaying(mediaInfo)) {
            action.invoke();
        }
        // When another media is current, an empty snapshot is posted first; the new context is
        // posted after it.
        if (MediaManager.getInstance().getMediaContext() != null && !MediaManager.getInstance().getMediaContext().param.id.equals(mediaInfo.id)) {
            EventBusHelper.post(new MediaSnapshot(false, null, null));
        }
        EventBusHelper.post(new MediaContextHolder(new MediaContext(audio, mediaInfo)));
    }

    public void bindMedia(Audio audio, MediaParam mediaInfo) {
        this.audio = audio;
        this.mediaInfo = mediaInfo;
        RgGlideRequests.with(this)
                .load(audio.thumbnailPicUrl())
                .placeholder(R.drawable.post_music_cover_placeholder)
                .transform(new RoundedCornerTransform(getContext(), DimensionKt.dip(this, 6), CornerPathBuilder.CORNER_PRESET_B))
                .into(mIvMediaCover);
        // The icon's flipped state matches whether this media is playing at bind time.
        playDrawable.setFlipped(MediaManager.getInstance().isPlaying(mediaInfo), true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is reused as an exact height, so the view is always square.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    }

    public void setAction(Function0 action) {
        this.action = action;
    }
}
