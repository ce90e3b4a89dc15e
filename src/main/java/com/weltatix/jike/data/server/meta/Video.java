/*
 * Describes a video by duration and size, with a Picture for its image. The image is parceled as a
 * nested Parcelable loaded with Picture's class loader, then the numbers follow in the same order
 * on both sides. Both URL getters return null without an image; thumbnailPicUrl walks the
 * picture's thumbnail fallback chain, while picUrl gives the full URL.
 */
package com.weltatix.jike.data.server.meta;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

@Keep
public class Video implements DomainEntity {

    protected Picture image;
    public long duration;
    public int width;
    public int height;

    public Video() {
    }

    protected Video(Parcel in) {
        image = in.readParcelable(Picture.class.getClassLoader());
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
    }

    public String thumbnailPicUrl() {
        return image == null ? null : image.preferThumbnailUrl();
    }

    public String picUrl() {
        return image == null ? null : image.picUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(image, flags);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
