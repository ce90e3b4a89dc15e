/*
 * Interface for a pull-to-refresh container: get or set the LoadMoreRecyclerView it refreshes, and
 * start a refresh from code.
 */
package com.weltatix.jike.view.widget.refresh;

import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.view.LoadMoreRecyclerView;

public interface RefreshTarget<DATA extends ClientItem> {

    LoadMoreRecyclerView<DATA> getRecyclerView();

    void setRecyclerView(LoadMoreRecyclerView<DATA> recyclerView);

    void startRefresh();
}
