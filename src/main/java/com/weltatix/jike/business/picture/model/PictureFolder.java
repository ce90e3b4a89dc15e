/*
 * Groups media items under a folder key and display name with an optional cover item. The cover
 * path is empty when there is no cover, and folders compare equal by key ignoring case.
 */
package com.weltatix.jike.business.picture.model;

import com.weltatix.jike.data.client.ClientItem;

import java.util.ArrayList;
import java.util.List;

public class PictureFolder extends ClientItem {

    public String key;
    public String name;
    public MediaItem cover;
    public List<MediaItem> items = new ArrayList<>();

    public String getCoverPath() {
        return cover == null ? "" : cover.path;
    }



    @Override
    public boolean equals(Object obj) {
        return obj instanceof PictureFolder && key != null && key.equalsIgnoreCase(((PictureFolder) obj).key);
    }
}
