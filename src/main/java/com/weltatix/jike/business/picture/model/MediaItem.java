/*
 * Describes one media file chosen for upload by its path, byte size, MIME type, duration and
 * measured frame count and dimensions, and sorts it into image, GIF or video by substring tests on
 * the MIME type. isOversize applies the limits for each kind, and getInvalidReason and
 * getDurationHint supply the matching messages. Two items are equal when their paths match
 * ignoring case.
 */
package com.weltatix.jike.business.picture.model;

import com.weltatix.jike.data.client.ClientItem;

import java.io.File;

public class MediaItem extends ClientItem {
    public String path;
    public long size;
    public String mimeType;
    public long duration;

    public String label;
    public boolean checked;
    public int frameCount;
    public int width;
    public int height;

    public MediaItem(String path, String mimeType, long size) {
        this.path = path;
        this.size = size;
        this.mimeType = mimeType;
    }

    /**
     * With an empty MIME type, isImage and isVideo are false, so isOversize falls through to the
     * duration check until the fields are filled in.
     */
    private MediaItem(String filePath) {
        this(filePath, "", 0);
    }

    /**
     * The MIME type "image" makes isImage true and isGif false.
     */
    public MediaItem(File file) {
        this(file.getAbsolutePath(), "image", file.length());
    }

    public static MediaItem fromPath(String filePath) {
        return new MediaItem(filePath);
    }

    public String getPath() {
        return path;
    }

    public boolean isGif() {
        return isImage() && mimeType.contains("gif");
    }

    public boolean isImage() {
        return mimeType.contains("image");
    }


    public boolean isVideo() {
        return mimeType.contains("video");
    }

    /**
     * Example: a 900x900 GIF has 810000 pixels, which is more than 640000, so it is oversize. A
     * 2000x2000 still image of 10 MiB passes.
     */
    public boolean isOversize() {
        if (isImage()) {
            long pixel = width * height;
            if (isGif()) {
                return isTooManyFrames() || pixel > (long) 800 * 800 || size > 15 * 1024 * 1024;
            } else {
                return width > 30000 || height > 30000 || size > 30 * 1024 * 1024;
            }
        } else {
            return isInvalidDuration();
        }
    }

    private boolean isTooManyFrames() {
        return frameCount > 300;
    }

    private boolean isInvalidDuration() {
        // Only values from 3000 to 360999 pass, so the default of 0 fails.
        return duration >= 361000 || duration < 3000;
    }

    /**
     * Only a GIF over 300 frames gets the frame message; every other case gets the size message.
     */
    public String getInvalidReason() {
        if (isGif() && isTooManyFrames()) {
            return "帧数过大，无法添加";
        }
        return "尺寸过大，无法添加";
    }

    /**
     * Picks the upper-limit hint only when duration reaches 361000; otherwise it assumes the item
     * was too short.
     */
    public String getDurationHint() {
        if (duration >= 361000) {
            return "上传视频时长需要在3～360s之间";
        }

        return "请上传大于等于3秒的视频";
    }


    @Override
    public boolean equals(Object obj) {
        // A null path never equals anything, including another item with a null path.
        return obj instanceof MediaItem && path != null && path.equalsIgnoreCase(((MediaItem) obj).path);
    }
}
