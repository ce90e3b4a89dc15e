/*
 * Base RecyclerView adapter that loads pages of client items, drops null entries with a report,
 * and starts and stops each holder's exposure tracking as the holder enters and leaves the window.
 * Data comes in through addData (first fill of an empty list), replaceData (refresh) or
 * loadMoreData (next page). The last two end in finishLoading, which marks loading done, runs the
 * onLoadFinished hook, refreshes the list and notifies the load-more view. When useIndexedList is
 * true, stable ids are hashes of each item's stableId.
 */
package com.weltatix.jike.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltatix.jike.business.core.viewholder.ExposureViewHolder;
import com.weltatix.jike.core.contract.Trackable;
import com.weltatix.jike.core.log.Logger;
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder;
import com.weltatix.jike.core.scaffold.multitype.MultiTypeAdapter;
import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.data.client.ability.Retainable;
import com.weltatix.jike.ex.NullDataException;
import com.weltatix.jike.ex.StableIdEmptyException;
import com.weltatix.jike.ex.StableIdItemNullException;
import com.weltatix.jike.global.bus.ContextProvider;
import com.weltatix.jike.view.callback.LoadMoreCallback;
import com.weltatix.jike.view.widget.loading.DotsDrawable;
import com.weltatix.jike.view.widget.loading.LoadingDrawableWrapper;

import io.belvinor.android.sdk.attr.ResourcesKt;
import io.belvinor.jellow.R;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class BaseListAdapter<VH extends ExposureViewHolder<DATA>, DATA extends ClientItem> extends MultiTypeAdapter<DATA, VH> implements ContextProvider {

    /**
     * Layout resource for item views; it is 0 when the one-argument constructor is used.
     */
    protected int itemLayout;

    private LoadMoreCallback loadMoreView;

    public BaseListAdapter(Class clz) {
        this(clz, 0);
    }

    public BaseListAdapter(Class<VH> clz, int itemLayout) {
        super(clz);
        this.itemLayout = itemLayout;
        // useIndexedList is read once here, before the subclass constructor has run, so an
        // override must not depend on subclass fields.
        enableStableIdsIfIndexed();
    }

    private void enableStableIdsIfIndexed() {
        if (useIndexedList()) {
            setHasStableIds(true);
        }
    }

    // Routes the untyped holder callbacks to the typed handlers below
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachViewHolder((VH) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        clearAnimation((VH) holder);
    }

    public void attachViewHolder(VH holder) {
        super.onViewAttachedToWindow(holder);
        holder.startExposure();

    }

    /**
     * Runs on each detach from the window and stops exposure after the superclass clears the
     * holder's animation.
     */
    public void clearAnimation(VH holder) {
        super.clearAnimation(holder);
        holder.stopExposure();
    }

    public void addData(List<DATA> data) {
        // Does nothing when the adapter already holds items. Tracking is disabled on each kept
        // item before it is added, and notifyDataChanged runs without finishLoading, so the
        // load-finished state is left untouched.
        if (isDataEmpty()) {
            final List<DATA> actual = filterNullData(data);
            Observable.fromIterable(actual).doOnNext(Trackable::disableTrack).subscribe();
            addItems(actual);
            notifyDataChanged();
        }
    }

    public void setLoadMoreView(LoadMoreCallback loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    /** Lists that may not be pulled to refresh say so here. */
    public boolean isPullRefreshDisabled() {
        return false;
    }

    /**
     * Equals the number of loaded items; for example, with 20 items loaded the next page starts at
     * 20.
     */
    public int nextPageOffset() {
        return dataCount();
    }

    /**
     * The data index a refresh starts from; {@link #nextPageOffset()} is where the next page
     * starts.
     */
    public int firstPage() {
        return 0;
    }

    /**
     * Each report takes its class name from the first non-null item seen so far, so nulls before
     * it report "null". The index is the position in the incoming list, and the total is the
     * adapter's current count.
     */
    private List<DATA> filterNullData(List<DATA> data) {
        final List<DATA> actual = new ArrayList<>();
        String className = null;
        for (int i = 0; i < data.size(); i++) {
            DATA item = data.get(i);
            if (item != null) {
                actual.add(item);
                if (className == null){
                    className = item.getClass().getName();
                }
            } else {
                Logger.getInstance().report(new NullDataException("Found null data! data class name: " + className + " index: " + i + " data size: " + data.size() + " total data size: " + dataCount()));
            }
        }
        return actual;
    }

    public void replaceData(List<DATA> data) {
        final List<DATA> actual = filterNullData(data);
        // 更新已有的数据
        if (dataCount() > 0 && getItem(0) instanceof Retainable) {
            Map<String, Integer> newData = new HashMap<>();
            for (int i = 0; i < actual.size(); i++) {
                newData.put(actual.get(i).stableId(), i);
            }
            for (DATA oldItem : getItems()) {
                Integer index = newData.get(oldItem.stableId());
                if (index != null) {
                    DATA newItem = actual.get(index);
                    // Each old item whose stable id reappears gets retain called with its matching
                    // new item before the old list is cleared.
                    if (oldItem instanceof Retainable && newItem instanceof Retainable) {
                        ((Retainable) oldItem).retain(((Retainable) newItem));
                    }
                }
            }
        }
        getItems().clear();
        // An empty result still clears the list and ends loading, which leaves an empty adapter.
        if (actual.isEmpty()) {
            finishLoading();
            return;
        }
        addItems(actual);

        finishLoading();
    }

    public void loadMoreData(List<DATA> data) {
        final List<DATA> actual = filterNullData(data);
        int count = dataCount();
        addItems(actual);
        // An unchanged count, such as 20 items before and after, comes from an empty page or one
        // holding only nulls, and tells the load-more view that there are no more pages.
        if (count == dataCount()
                && loadMoreView != null) {
            loadMoreView.setHasLoadMore(false);
        }

        finishLoading();
    }

    public void finishLoading() {
        setLoadFinished(true);
        onLoadFinished();
        notifyDataChanged();
        if (loadMoreView != null) {
            loadMoreView.onLoadFinished();
        }
    }

    @Override
    protected int getStableId(int p) {
        DATA data = getItem(p);
        // For a null item, a report is sent only if the list has items, and a random id is
        // returned, so that position gets a different id on each call.
        if (data == null) {
            if (!isDataEmpty()) {
                DATA firstData = getItem(0);
                Logger.getInstance().report(new StableIdItemNullException("getStableId item null, class is " + firstData.getClass().getSimpleName()));
            }
            return Math.abs(UUID.randomUUID().hashCode());
        }
        String stableId = data.stableId();
        if (!TextUtils.isEmpty(stableId)) {
            // Math.abs keeps ids non-negative except for a hash equal to Integer.MIN_VALUE, which
            // stays negative.
            return Math.abs(stableId.hashCode());
        }
        // An empty or null stable id is reported and also gets a random id.
        Logger.getInstance().report(new StableIdEmptyException("stable id is empty: " + ((ClientItem) getItem(p)).getClass().getSimpleName()));
        return Math.abs(UUID.randomUUID().hashCode());
    }

    /**
     * 替换加载更多View
     */
    @Override
    protected View createLoadMoreView(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_custom_loadmore, parent, false);
        // 修改加载样式
        ImageView iv = itemView.findViewById(R.id.iv_loading);
        // The dots drawable, tinted light gray and wrapped in LoadingDrawableWrapper, replaces the
        // image the layout defines.
        DotsDrawable loadingDrawable = new DotsDrawable(iv.getContext());
        loadingDrawable.setColor(ResourcesKt.color(parent.getContext(), R.color.jike_text_light_gray));
        iv.setImageDrawable(new LoadingDrawableWrapper(loadingDrawable));
        return itemView;
    }

    @Override
    public Context getHostContext() {
        // Reads the context of the RecyclerView held by the superclass.
        return recyclerView.getContext();
    }

    protected void onLoadFinished() {

    }

    @Override
    protected int getLoadingLayoutRes() {
        return R.layout.layout_ball_loading;
    }

    public int getCustomMargin() {
        return 0;
    }
}
