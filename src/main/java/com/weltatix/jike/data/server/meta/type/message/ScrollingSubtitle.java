/*
 * Pairs a type with display text; Message collects only the text.
 */
package com.weltatix.jike.data.server.meta.type.message;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;

@Keep
public class ScrollingSubtitle extends ClientItem {
    public String type;
    public String text;
}
