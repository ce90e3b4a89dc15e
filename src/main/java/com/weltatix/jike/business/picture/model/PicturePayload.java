/*
 * Carries the pictures to show in a viewer, the index to start at and one on-screen source Rect
 * per picture, sent through a Parcel. It can also carry an optional message, choice and page
 * names. The Rects are either passed in or measured from a View, and in both cases addRects shifts
 * them up by the status bar height. isValid accepts a payload only with at least one picture and
 * with either no Rects or one Rect per picture.
 */
package com.weltatix.jike.business.picture.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.domain.DomainEntity;
import com.weltatix.jike.data.server.meta.Picture;
import com.weltatix.jike.data.server.meta.type.message.Message;
import com.weltatix.jike.glide.ImageUtil;
import com.weltatix.jike.helper.StatusBarUtils;

import io.belvinor.android.sdk.collection.ListExtKt;
import io.belvinor.android.sdk.attr.DimensionKt;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PicturePayload implements DomainEntity {

    public static final Parcelable.Creator<PicturePayload> CREATOR = new Parcelable.Creator<PicturePayload>() {
        @Override
        public PicturePayload createFromParcel(Parcel in) {
            return new PicturePayload(in);
        }

        @Override
        public PicturePayload[] newArray(int count) {
            return new PicturePayload[count];
        }
    };
    public int position;
    public List<Picture> pictures;
    public List<Rect> rects = new ArrayList<>();
    public Message message;
    public boolean checkable = true;
    public PictureChoice choice;
    public String pageName;
    public String fallbackPageName;

    /**
     * The default is 2 dip turned into pixels for the application context; a Parcel-built instance
     * uses the written value instead.
     */
    public float density = DimensionKt.dip(ServiceHub.getApplication(), 2);

    private boolean locked;
    private boolean inView;


    /**
     * No Rects are recorded, so hasRects and isLoadedInView stay false.
     */
    public PicturePayload(int index, List<Picture> pictures, PictureChoice choice) {
        this.position = index;
        this.pictures = pictures;
        this.choice = choice;
    }

    public PicturePayload(int index, List<Picture> pictures, List<Rect> rects) {
        this.position = index;
        this.pictures = pictures;
        // The caller's Rect objects are offset in place before they are handed to
        // ListExtKt.replace along with this.rects.
        addRects(rects);
    }

    /**
     * The order must match writeToParcel field for field. New lists are made first because
     * readList fills an existing list.
     */
    protected PicturePayload(Parcel in) {
        position = in.readInt();
        pictures = new ArrayList<>();
        in.readList(pictures, Picture.class.getClassLoader());
        rects = new ArrayList<>();
        in.readList(rects, Rect.class.getClassLoader());
        locked = in.readByte() != 0;
        message = in.readParcelable(Message.class.getClassLoader());
        inView = in.readByte() != 0;
        choice = in.readParcelable(PictureChoice.class.getClassLoader());
        checkable = in.readByte() != 0;
        pageName = in.readString();
        fallbackPageName = in.readString();
        density = in.readFloat();
    }

    /**
     * position stays 0 and there are no Rects, so isLoadedInView is false.
     */
    public PicturePayload(Picture picture) {
        this.pictures = Collections.singletonList(picture);
    }


    public PicturePayload(Picture picture, View view, String pageName, String fallbackPageName) {
        this.pictures = Collections.singletonList(picture);
        initFromView(view);
        this.pageName = pageName;
        this.fallbackPageName = fallbackPageName;
    }

    public PicturePayload(Picture picture, View imageView) {
        this(picture, imageView, null, null);
    }

    public PicturePayload withMessage(Message message) {
        this.message = message;
        return this;
    }

    public PicturePayload withView(View imageView) {
        this.inView = ImageUtil.isLoading(imageView);
        return this;
    }

    /**
     * Example: a view at screen position (100,200), 300x400 in size with padding 10 on each side,
     * gives Rect(110,210,390,590) before the status bar shift. Padding is removed so the Rect
     * covers only the image content.
     */
    private void initFromView(View imageView) {
        this.position = 0;

        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + imageView.getWidth();
        int bottom = top + imageView.getHeight();
        Rect rect = new Rect(left, top, right, bottom);

        rect.left += imageView.getPaddingLeft();
        rect.top += imageView.getPaddingTop();
        rect.right -= imageView.getPaddingRight();
        rect.bottom -= imageView.getPaddingBottom();
        addRects(Collections.singletonList(rect));
        // Records whether ImageUtil reports the view as still loading.
        withView(imageView);
    }

    private void addRects(List<Rect> rects) {
        // fromIterable emits on the calling thread, so every Rect is offset before the next line
        // runs.
        Observable.fromIterable(rects).forEach(PicturePayload::offsetForStatusBar);
        ListExtKt.replace(this.rects, rects);
    }

    private static void offsetForStatusBar(Rect it) {
        // A negative y offset moves each Rect up into the coordinates below the status bar.
        it.offset(0, -StatusBarUtils.getZeroHeight());
    }


    public boolean isValid() {
        // Example: three pictures with zero or three Rects is valid; three pictures with two Rects
        // is not.
        return pictures != null && !pictures.isEmpty() && (rects.isEmpty() || rects.size() == pictures.size());
    }

    public boolean isLoadedInView() {
        return inView && hasRects();
    }

    public boolean hasRects() {
        return !rects.isEmpty();
    }

    public String getSourcePageName() {
        // A message, when present, decides the source page; otherwise the fallback page name is
        // used.
        return message != null ? message.sourcePageName() : fallbackPageName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeList(pictures);
        dest.writeList(rects);
        dest.writeByte(locked ? (byte) 1 : (byte) 0);
        dest.writeParcelable(message, flags);
        dest.writeByte(inView ? (byte) 1 : (byte) 0);
        dest.writeParcelable(choice, flags);
        dest.writeByte(checkable ? (byte) 1 : (byte) 0);
        dest.writeString(pageName);
        dest.writeString(fallbackPageName);
        dest.writeFloat(density);
    }
}
