/*
 * Loads a topic's picture into an ImageView through the app's Glide request builder, configured by
 * chained setters before a loadInto call. loadInto picks the thumbnail or middle URL and builds a
 * circle-crop or rounded-corner transformation from the placeholder width and colour. It then sets
 * the placeholder drawable and, if present, a bitmap transition before starting the load into the
 * view.
 */
package com.weltatix.jike.ui.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.data.server.meta.topic.Topic;
import com.weltatix.jike.glide.request.GlideRequestBuilder;
import com.weltatix.jike.glide.request.RgGlideRequests;
import com.weltatix.jike.widget.transform.CachedTransformation;
import com.weltatix.jike.widget.transform.CircleCropTransform;
import com.weltatix.jike.widget.transform.CornerPathBuilder;
import com.weltatix.jike.widget.transform.RoundedCornerTransform;

import io.belvinor.android.sdk.attr.DimensionKt;
import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;

public class TopicImageLoader {
    private Topic topic;

    /**
     * Computed at construction from the application context: 4 passed through DimensionKt.dip.
     */
    private int cornerRadius = DimensionKt.dip(ServiceHub.getApplication(), 4);
    private boolean circle;
    private int placeholder = R.drawable.round_rect_radius_4_img_placeholder;
    private CornerPathBuilder placeholderType = CornerPathBuilder.CORNER_PRESET_D;
    private BitmapTransitionOptions transition;
    private int placeholderWidth;
    private int placeholderColor;
    /**
     * Set by withThumbnail; no setter clears it again.
     */
    private boolean preferThumbnail;

    public TopicImageLoader(Topic topic) {
        this.topic = topic;
    }

    public TopicImageLoader setCornerRadius(int value) {
        this.cornerRadius = value;
        return this;
    }

    public TopicImageLoader setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public TopicImageLoader setPlaceholderWidth(int placeholderWidth) {
        this.placeholderWidth = placeholderWidth;
        return this;
    }

    public TopicImageLoader setPlaceholderColor(int placeholderColor) {
        this.placeholderColor = placeholderColor;
        return this;
    }

    public TopicImageLoader withThumbnail() {
        this.preferThumbnail = true;
        return this;
    }

    public void loadInto(ImageView iv) {

        Context context = iv.getContext();

        // 0 counts as unset, so a colour of 0 cannot be requested; the resolved grey is stored
        // back in the field, so later loads through this instance reuse it.
        if (placeholderColor == 0) {
            placeholderColor = ResourcesKt.color(context, R.color.jike_placeholder_gray);
        }
        CachedTransformation transformation = circle
                ? new CircleCropTransform(iv.getContext(), placeholderWidth, placeholderColor)
                : new RoundedCornerTransform(context, cornerRadius, placeholderType, placeholderWidth, placeholderColor);

        GlideRequestBuilder builder = RgGlideRequests.with(iv)
                .asBitmap()
                .load(preferThumbnail ? topic.preferThumbnailUrl() : topic.preferMiddleUrl())
                .transform(transformation)
                .placeholder(circle ? R.drawable.circle_placeholder : placeholder);
        if (transition != null) {
            builder.transition(transition);
        }

        builder
                .into(iv);

    }
}
