/*
 * Describes one picture: several sized URLs, size, format, frame count and crop position, plus
 * transient display flags. The sized getters fall back from thumbnail to small to middle to the
 * full URL, and getPicUrlByStyle picks where in that chain to start from style. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order, so an added
 * field needs both. equals and hashCode use the same subset of fields, and retain passes the
 * display flags on to another Picture.
 */
package com.weltatix.jike.data.server.meta;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.domain.DomainEntity;
import com.weltatix.jike.core.util.Nulls;
import com.weltatix.jike.data.client.ability.Retainable;

/**
 * 注意:新增字段一定要在构造函数实现 Parcelable 相关方法
 */
@Keep
public class Picture implements DomainEntity, Retainable {

    /**
     * Style values read by getPicUrlByStyle: 1 maps to the middle URL, 2 to the small URL, and
     * every other value, 3 included, to the thumbnail chain.
     */
    public static final int PIC_STYLE_MIDDLE_PIC = 1;
    public static final int PIC_STYLE_SMALL_PIC = 1 << 1;
    public static final int PIC_STYLE_THUMBNAIL = 3;
    protected String thumbnailUrl;
    protected String smallPicUrl;
    protected String middlePicUrl;
    public String picUrl;
    protected Float cropperPosX;
    protected Float cropperPosY;
    public String format;
    public int width;
    /**
     * Transient fields are skipped by field-based serialization but still written to the parcel;
     * style starts at middle, so getPicUrlByStyle defaults to preferMiddleUrl.
     */
    public transient int style = PIC_STYLE_MIDDLE_PIC;
    public int height;
    // 帧数
    public int frameNumber;
    public transient boolean ignorePlaceholder = false;
    public transient boolean isLargePicShown = false;
    public String pictureKey;

    public Picture() {

    }

    protected Picture(Parcel in) {
        thumbnailUrl = in.readString();
        smallPicUrl = in.readString();
        middlePicUrl = in.readString();
        picUrl = in.readString();
        // A null crop position is written as -1 and read back as null, so the getters apply their
        // defaults.
        final float posX = in.readFloat();
        cropperPosX = posX == -1 ? null : posX;
        final float posY = in.readFloat();
        cropperPosY = posY == -1 ? null : posY;
        format = in.readString();
        width = in.readInt();
        height = in.readInt();
        // Both flags travel as one boolean array, and the reading array must have the written
        // length, two.
        final boolean[] array = new boolean[2];
        in.readBooleanArray(array);
        ignorePlaceholder = array[0];
        isLargePicShown = array[1];
        frameNumber = in.readInt();
        style = in.readInt();
        pictureKey = in.readString();
    }

    public Picture(String picUrl) {
        this.picUrl = picUrl;
        middlePicUrl = picUrl;

        // Format is guessed from the URL text: any case-insensitive "gif" in it, as in
        // "a.GIF?x=1", sets gif; otherwise format stays null.
        if (picUrl != null && picUrl.toLowerCase().contains("gif")) {
            format = "gif";
        }
    }

    public Picture(String picUrl, String middlePicUrl) {
        this.picUrl = picUrl;
        this.middlePicUrl = middlePicUrl;
    }

    /**
     * gif or webp in any case counts as animated unless frameNumber is exactly 1, so "WEBP" with 0
     * frames gives true and with 1 frame gives false.
     */
    private static boolean isGif(String format, int frameNumber) {
        final boolean isGifFormat = "gif".equalsIgnoreCase(format) || "webp".equalsIgnoreCase(format);
        return isGifFormat && frameNumber != 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnailUrl);
        dest.writeString(smallPicUrl);
        dest.writeString(middlePicUrl);
        dest.writeString(picUrl);
        dest.writeFloat(cropperPosX == null ? -1 : cropperPosX);
        dest.writeFloat(cropperPosY == null ? -1 : cropperPosY);
        dest.writeString(format);
        dest.writeInt(width);
        dest.writeInt(height);
        final boolean[] array = new boolean[]{ignorePlaceholder, isLargePicShown};
        dest.writeBooleanArray(array);
        dest.writeInt(frameNumber);
        dest.writeInt(style);
        dest.writeString(pictureKey);
    }

    public static final Parcelable.Creator<Picture> CREATOR = new Parcelable.Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };

    /**
     * Compares the full URL, both display flags, the effective crop positions, format (two nulls
     * match), width and height; the sized URLs, frameNumber, style and pictureKey are left out.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Picture)) {
            return false;
        }
        final Picture o2 = (Picture) obj;
        boolean equals = true;

        equals = equals && Nulls.stringOrEmpty(o2.picUrl).equals(picUrl);
        equals = equals && o2.ignorePlaceholder == ignorePlaceholder;
        equals = equals && o2.isLargePicShown == isLargePicShown;
        // Comparing getter results means an unset crop on a picture that is not long equals an
        // explicit 0.5.
        equals = equals && o2.getCropperPosX() == getCropperPosX();
        equals = equals && o2.getCropperPosY() == getCropperPosY();
        if (o2.format != null || format != null) {
            equals = equals && format != null && format.equals(o2.format);
        }
        equals = equals && o2.width == width;
        equals = equals && o2.height == height;
        return equals;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        result = prime * result + (picUrl != null ? picUrl.hashCode() : 0);

        result = prime * result + String.valueOf(ignorePlaceholder).hashCode();
        result = prime * result + String.valueOf(isLargePicShown).hashCode();
        result = prime * result + String.valueOf(getCropperPosX()).hashCode();
        result = prime * result + String.valueOf(getCropperPosY()).hashCode();
        result = prime * result + (format != null ? format.hashCode() : 0);
        result = prime * result + String.valueOf(width).hashCode();
        result = prime * result + String.valueOf(height).hashCode();
        return result;
    }

    /**
     * True only off wifi, when the caller asks, and while neither ignorePlaceholder nor
     * isLargePicShown is set.
     */
    public boolean shouldShowPlaceholder(boolean showPlaceHolderNotEq) {
        final boolean showForNetwork = !ServiceHub.getNetworkService().isWifi();
        return showForNetwork && showPlaceHolderNotEq && !ignorePlaceholder && !isLargePicShown;
    }

    public boolean isGif() {
        return isGif(format, frameNumber);
    }

    public boolean isLong() {
        // Taller than three times the width and not animated: 100x301 is long, 100x300 is not.
        return height > width * 3 && !isGif();
    }

    public String preferWaterMarkPicUrl() {
        return picUrl;
    }

    public String preferMiddleUrl() {
        if (!TextUtils.isEmpty(middlePicUrl)) {
            return middlePicUrl;
        } else {
            return picUrl;
        }
    }

    public String preferSmallUrl() {
        if (!TextUtils.isEmpty(smallPicUrl)) {
            return smallPicUrl;
        } else {
            return preferMiddleUrl();
        }
    }

    /**
     * Falls through thumbnail, small, middle, then picUrl, skipping null or empty entries.
     */
    public String preferThumbnailUrl() {
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            return thumbnailUrl;
        } else {
            return preferSmallUrl();
        }
    }

    public String getPicUrlByStyle() {
        switch (style) {
            case PIC_STYLE_MIDDLE_PIC:
                return preferMiddleUrl();
            case PIC_STYLE_SMALL_PIC:
                return preferSmallUrl();
            default:
                return preferThumbnailUrl();
        }
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(picUrl);
    }

    public float getRatio() {
        // A zero side gives 1 instead of dividing; otherwise 1080x720 gives 1.5.
        if (width == 0 || height == 0) {
            return 1;
        }
        return (float) width / (float) height;
    }

    /**
     * Copies this picture's display flags onto the given Picture; any other Retainable is ignored.
     */
    @Override
    public void retain(Retainable retainable) {
        if (!(retainable instanceof Picture)) {
            return;
        }
        final Picture picture = (Picture) retainable;
        picture.isLargePicShown = isLargePicShown;
        picture.ignorePlaceholder = ignorePlaceholder;
    }

    /**
     * An unset position defaults to 0 for long pictures and 0.5 otherwise, so it shifts with
     * width, height and format.
     */
    public float getCropperPosX() {
        if (cropperPosX != null) {
            return cropperPosX;
        } else {
            return isLong() ? 0f : 0.5f;
        }
    }

    public float getCropperPosY() {
        if (cropperPosY != null) {
            return cropperPosY;
        } else {
            return isLong() ? 0f : 0.5f;
        }
    }

    public void setCropperPosX(Float cropperPosX) {
        this.cropperPosX = cropperPosX;
    }

    public void setCropperPosY(Float cropperPosY) {
        this.cropperPosY = cropperPosY;
    }
}
