/*
 * Holds three lists: ExploreCard cards, RemainCard posters and toolbar items, each an empty
 * ArrayList on construction.
 */
package com.weltatix.jike.data.server.meta.explore;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ExploreDataContainer extends ClientItem {

    public List<ExploreCard> cards = new ArrayList<>();
    public List<RemainCard> posters = new ArrayList<>();
    public List<ToolbarItem> toolbarItems = new ArrayList<>();
}
