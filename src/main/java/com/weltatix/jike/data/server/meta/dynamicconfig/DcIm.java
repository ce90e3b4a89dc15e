/*
 * Groups stickers and three string lists; each list starts as an empty ArrayList, so a newly
 * constructed instance holds no null list.
 */
package com.weltatix.jike.data.server.meta.dynamicconfig;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.chat.Sticker;

import java.util.ArrayList;
import java.util.List;

@Keep
public class DcIm {

    public List<Sticker> stickers = new ArrayList<>();
    public List<String> poke = new ArrayList<>();
    public List<String> chat = new ArrayList<>();
    public List<String> emojis = new ArrayList<>();
}
