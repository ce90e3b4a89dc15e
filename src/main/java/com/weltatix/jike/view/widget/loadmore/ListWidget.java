/*
 * Base for list widgets that page ClientItem data. Subclasses implement fetch, which gets a
 * lastData object and returns an Observable of a paged wrapper. The layout, layout-manager and
 * behaviour hooks have default implementations.
 */
package com.weltatix.jike.view.widget.loadmore;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatix.jike.core.domain.PagedDataWrapper;
import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.view.LoadMoreRecyclerView;

import io.reactivex.Observable;

import java.util.List;

import kotlin.jvm.functions.Function1;

public abstract class ListWidget<DATA extends ClientItem> {
  public final Context context;

  public ListWidget(Context context) {
    this.context = context;
  }

  protected abstract Observable<? extends PagedDataWrapper<List<DATA>>> fetch(Object lastData);

  protected View transformLayout(FrameLayout root, Function1<View, View> bindDataView) {
    return bindDataView.invoke(root);
  }

  protected RecyclerView.LayoutManager createLayoutManager(LoadMoreRecyclerView rv) {
    return null;
  }

  /**
   * The Boolean hooks return null by default rather than true or false, so subclasses override
   * them to give an answer.
   */
  protected Boolean canLoadMore() {
    return null;
  }

  protected Boolean shouldInterceptTouch(MotionEvent e) {
    return null;
  }
}
