/*
 * Shows one square thumbnail for a message or a question, with an icon over it that depends on the
 * kind of content. bindMessage picks the first media kind the message has and routes it through
 * loadPicture. loadPicture loads the image into ivPic with a dark overlay, a center crop and
 * optional rounded corners from cornerMask. An optional CompletableSubject completes once the
 * image request reports ready. An XML flag can instead turn the view into a blue tile with a fixed
 * image.
 */
package com.weltatix.jike.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.weltatix.jike.AppResources;
import com.weltatix.jike.core.click.view.NightFrameLayout;
import com.weltatix.jike.data.server.meta.Audio;
import com.weltatix.jike.data.server.meta.Picture;
import com.weltatix.jike.data.server.meta.Video;
import com.weltatix.jike.data.server.meta.type.message.Message;
import com.weltatix.jike.data.server.meta.type.message.Question;
import com.weltatix.jike.data.server.meta.type.message.UserMessage;
import com.weltatix.jike.glide.request.RgGlideRequest;
import com.weltatix.jike.glide.request.RgGlideRequests;
import com.weltatix.jike.widget.transform.ColorOverlayTransformation;
import com.weltatix.jike.widget.transform.CornerPathBuilder;
import com.weltatix.jike.widget.transform.RoundedCornerTransform;

import io.belvinor.android.sdk.attr.DimensionKt;
import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;
import io.reactivex.subjects.CompletableSubject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class SingleMultiMediaLayout extends NightFrameLayout {

    @BindView(R.id.iv_pic)
    ImageView ivPic;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;

    /**
     * A bit mask read from XML. Bits 1, 2, 4 and 8 each enable one corner option in
     * getRoundCornerOption, and 0 disables rounding.
     */
    private int cornerMask = 0;

    public SingleMultiMediaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    public SingleMultiMediaLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The children must exist before they are bound and before applyMoreStyle below uses them.
        inflate(getContext(), R.layout.layout_single_multi_media, this);

        if (isInEditMode()) {
            ivPic = (ImageView) findViewById(R.id.iv_pic);
            ivIcon = (ImageView) findViewById(R.id.iv_icon);
        } else {
            ButterKnife.bind(this);
        }

        TypedArray ar = context.obtainStyledAttributes(attrs, AppResources.Styleable.SingleMultiMediaLayout);
        // Index 0 is a boolean that applies the blue tile style; index 1 is the corner mask,
        // defaulting to 0.
        if (ar.getBoolean(0, false)) {
            applyMoreStyle();
        }
        cornerMask = ar.getInt(1, 0);
        ar.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // make the height equal to the width
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is fixed exactly to the width spec's size, so a width spec of 300px yields a
        // height spec of exactly 300px.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean bindMessage(Message message) {
        return bindMessage(message, null);
    }

    /**
     * The checks run in a fixed priority: video, audio, first picture, link picture, the user's
     * avatar for a UserMessage, then the topic thumbnail. When none applies, it returns false,
     * leaves the view untouched and never completes readyCallback.
     */
    public boolean bindMessage(Message message, CompletableSubject readyCallback) {
        if (message.hasVideo()) {
            bindVideo(message.getVideo(), readyCallback);
        } else if (message.hasAudio()) {
            bindAudio(message.getAudio(), readyCallback);
        } else if (message.hasPic()) {
            bindPicture(message.getPictures().get(0), readyCallback);
        } else if (message.hasLinkPic()) {
            bindPicUrl(message.linkInfo.pictureUrl, readyCallback);
        } else if (message instanceof UserMessage
                && ((UserMessage) message).user != null
                && ((UserMessage) message).user.avatarImage != null) {
            bindPicUrl(((UserMessage) message).user.avatarImage.picUrl, readyCallback);
        } else if (message.hasTopic()) {
            bindPicUrl(message.getTopic().preferThumbnailUrl(), readyCallback);
        } else {
            return false;
        }
        return true;
    }

    public boolean bindQuestion(Question question) {
        return bindQuestion(question, null);
    }

    /**
     * Always binds and returns true. The icon is shown, and the question's first picture is
     * loaded, or a placeholder when it has none. hasPic also picks the overlay, so a real picture
     * gets the darker one. Unlike loadPicture, no error image is set.
     */
    public boolean bindQuestion(Question question, CompletableSubject readyCallback) {
        ivIcon.setVisibility(VISIBLE);
        ivIcon.setImageResource(R.drawable.ic_personaltab_activity_qa);
        boolean hasPic = question.hasPic();
        RgGlideRequest<Drawable> request = RgGlideRequests.with(this).asDrawable();
        if (hasPic) {
            String picUrl = question.getPictures().get(0).preferMiddleUrl();
            request.load(picUrl);
        } else {
            request.load(R.drawable.placeholder_question);
        }
        request
                .transforms(buildTransformations(hasPic))
                .listenReady(() -> invokeQuestionCallback(readyCallback))
                .into(ivPic);
        return true;
    }

    /**
     * Returns Unit to fit the listener's Kotlin function type. A null callback is allowed and
     * ignored.
     */
    private static Unit invokeQuestionCallback(CompletableSubject readyCallback) {
        if (readyCallback != null) {
            readyCallback.onComplete();
        }
        return Unit.INSTANCE;
    }

    private void bindPicture(Picture picture, CompletableSubject readyCallback) {
        // GIFs show the GIF icon and get the darker overlay. Other pictures hide the icon and get
        // the light overlay.
        boolean shouldHideMask = picture.isGif();
        if (shouldHideMask) {
            ivIcon.setImageResource(R.drawable.ic_personaltab_activity_gif);
        }
        int visibility = shouldHideMask ?
                VISIBLE : GONE;
        ivIcon.setVisibility(visibility);
        loadPicture(picture.preferMiddleUrl(), shouldHideMask, readyCallback);
    }

    public void bindPicUrl(String url) {
        bindPicUrl(url, null);
    }

    public void bindPicUrl(String url, CompletableSubject readyCallback) {
        // Clears any icon set by an earlier bind on this view.
        ivIcon.setVisibility(View.GONE);
        loadPicture(url, false, readyCallback);
    }

    private void bindAudio(Audio audio, CompletableSubject readyCallback) {
        ivIcon.setVisibility(VISIBLE);
        ivIcon.setImageResource(R.drawable.ic_personaltab_activity_audio_play);
        // Audio thumbnails get the audio icon and the darker overlay.
        loadPicture(audio.thumbnailPicUrl(), true, readyCallback);
    }

    private void bindVideo(Video video, CompletableSubject readyCallback) {
        ivIcon.setVisibility(VISIBLE);
        ivIcon.setImageResource(R.drawable.ic_personaltab_activity_video_play);
        // Video thumbnails get the video icon and the darker overlay.
        loadPicture(video.thumbnailPicUrl(), true, readyCallback);
    }

    /**
     * On a load error, ivPic shows the dark gray color instead. The ready listener completes
     * readyCallback when one is given.
     */
    private void loadPicture(String url, boolean opacity30, CompletableSubject readyCallback) {
        RgGlideRequests.with(this)
                .asDrawable()
                .load(url)
                .error(R.color.jike_item_dark_gray)
                .transforms(buildTransformations(opacity30))
                .listenReady(() -> invokeCallback(readyCallback))
                .into(ivPic);
    }

    private static Unit invokeCallback(CompletableSubject readyCallback) {
        if (readyCallback != null) {
            readyCallback.onComplete();
        }
        return Unit.INSTANCE;
    }

    /**
     * Transformations apply in list order: color overlay, then center crop, then 4dp rounded
     * corners only when cornerMask is positive. opacity30 chooses black_ar30 over black_ar03 as
     * the overlay color.
     */
    private BitmapTransformation[] buildTransformations(boolean opacity30) {
        List<BitmapTransformation> transformations = new ArrayList<>();
        transformations.add(new ColorOverlayTransformation(getContext(), opacity30 ? R.color.black_ar30 : R.color.black_ar03));
        transformations.add(new CenterCrop());
        if (cornerMask > 0) {
            transformations.add(new RoundedCornerTransform(getContext(), DimensionKt.dip(this, 4), getRoundCornerOption()));
        }
        return transformations.toArray(new BitmapTransformation[]{});
    }

    /**
     * Each set bit adds one corner flag; for example, cornerMask 5 (bits 1 and 4) calls
     * withCornerFlag1 and withCornerFlag8.
     */
    private CornerPathBuilder getRoundCornerOption() {
        CornerPathBuilder option = new CornerPathBuilder();
        if ((cornerMask & 1) > 0) {
            option.withCornerFlag1();
        }
        if ((cornerMask & 2) > 0) {
            option.withCornerFlag2();
        }
        if ((cornerMask & (1 << 2)) > 0) {
            option.withCornerFlag8();
        }
        if ((cornerMask & (1 << 3)) > 0) {
            option.withCornerFlag4();
        }
        return option;
    }

    /**
     * This runs during attribute reading, before any bind. A later bind replaces the image and the
     * icon but keeps the blue background.
     */
    private void applyMoreStyle() {
        ivIcon.setVisibility(GONE);
        setBackgroundColor(ResourcesKt.color(getContext(), R.color.jike_blue));
        ivPic.setImageResource(R.drawable.ic_more_horiz_white_24dp);
    }
}
