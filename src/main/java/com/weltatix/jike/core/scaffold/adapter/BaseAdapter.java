/*
 * Base RecyclerView adapter that places a data list between optional fixed rows: a header at
 * position 0, one placeholder row shown only while the list is empty (loading, custom loading or
 * empty view), and a last slot holding either a load-more row or a footer or spacer. Positions and
 * data indexes are converted through headerCount() and emptyOffset(), and getItemCount,
 * getItemViewType, createHolder and bindViewHolder all read the same flags (loadFinished, hasMore,
 * loadPending, loadMoreEnabled), so those must change together with a matching notify call.
 * Holders for fixed rows are built reflectively from holderClass. Inserts and removals choose
 * between precise and full notifications.
 */
package com.weltatix.jike.core.scaffold.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltatix.jike.AppResources;
import android.animation.AnimatorListenerAdapter;
import com.weltatix.jike.core.collection.UniqueArrayList;
import com.weltatix.jike.core.function.DrawableBitmapTransformer;
import com.weltatix.jike.core.util.ViewUtils;

import io.belvinor.android.sdk.attr.DimensionKt;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.List;

/**
 * view type 约定：
 * -3 header，-6 空视图，-9 有 header 时的空视图，-5 加载更多，-4 footer，
 * -2 普通 item，小于等于 -20 为插入类型（-20 - insertType）
 */
public abstract class BaseAdapter<DATA, VH extends BaseViewHolder<DATA>> extends RecyclerView.Adapter
        implements ItemList<DATA> {
    /**
     * Non-null means a header is wanted; hideHeaderWhenEmpty can still keep it out of the layout.
     */
    private Function0<VH> headerFactory;
    /**
     * When null, a vertical linear list with a positive page size still gets a spacer footer from
     * createSpacerHolder.
     */
    private Function0<VH> footerFactory;
    /**
     * Created lazily by getItems(); never read directly elsewhere, so subclasses see one list
     * instance for the adapter's life.
     */
    private List<DATA> items;
    /**
     * Set on attach and cleared on detach; hasFooter, createFooterHolder and applyMargins read it,
     * so they must only run while attached.
     */
    protected RecyclerView recyclerView;
    private RecyclerView.AdapterDataObserver dataObserver;
    /**
     * Last inflated loading view, kept so updateLoadingAnimation and animateLoadingHide can reach
     * it after binding.
     */
    private View loadingView;
    private View customLoadingView;
    private View emptyView;
    private boolean hasMore = true;
    private boolean loadMoreEnabled = true;
    /**
     * False until a load completes; while false the placeholder shows loading (if enabled), and
     * the empty view and load-more row are withheld.
     */
    private boolean loadFinished = false;
    /**
     * Extra loading state shown through customLoadingView; setting it also ends paging.
     */
    private boolean loadPending;
    private final Class<VH> holderClass;
    /**
     * Remembered so a loading view inflated on a later bind starts or stops to match.
     */
    private boolean loadingAnimated = true;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VH) holder, position);
    }

    protected abstract VH createItemHolder(ViewGroup parent);

    protected VH createCustomHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Cancels the fade-in that bindViewHolder sets on an empty-view placeholder once it leaves
        // the window.
        clearAnimation((VH) holder);
    }

    protected BaseAdapter(Class<VH> holderClass) {
        this.holderClass = holderClass;
    }

    /**
     * 重置adapter的数据和加载状态
     */
    public void reset() {
        // The list is cleared rather than replaced, so any UniqueArrayList from useIndexedList
        // stays in use; with loadFinished false the placeholder returns to its loading state.
        if (items != null) {
            items.clear();
        }
        loadPending = false;
        loadFinished = false;
        hasMore = true;
        notifyDataChanged();
    }

    protected boolean isLoadingEnabled() {
        return true;
    }

    public void setLoadingAnimated(boolean loadingAnimated) {
        this.loadingAnimated = loadingAnimated;
        updateLoadingAnimation(loadingAnimated);
    }

    /**
     * Looks for an Animatable in the loading view itself, then in its direct children only, using
     * the first child found; with none, nothing happens.
     */
    private void updateLoadingAnimation(boolean loadingAnimated) {
        if (loadingView == null) {
            return;
        }
        final Animatable animatable;
        if (loadingView instanceof Animatable) {
            animatable = (Animatable) loadingView;
        } else if (loadingView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) loadingView;
            View child = null;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i) instanceof Animatable) {
                    child = viewGroup.getChildAt(i);
                    break;
                }
            }
            animatable = (Animatable) child;
        } else {
            animatable = null;
        }
        if (animatable == null) {
            return;
        }
        if (loadingAnimated) {
            animatable.start();
        } else {
            animatable.stop();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The observer is created once per attachment and removed on detach, so re-attaching does
        // not stack observers. Its payload updates raise onItemRangeChanged, which it does not
        // override, so they cannot retrigger it.
        if (dataObserver == null) {
            // When a range is removed, the row now at its start is rebound with a payload; after
            // an insert, the row after the inserted range is rebound, so rows that depend on their
            // neighbour (such as margins) refresh.
            dataObserver = new RecyclerView.AdapterDataObserver() {

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    // Skips the refresh when the removal reached the end, e.g. removing the last 2
                    // of 10 rows starts at 8 while the count is now 8.
                    if (positionStart < BaseAdapter.this.getItemCount()) {
                        BaseAdapter.this.notifyItemUpdate(positionStart);
                    }
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    // For 2 rows inserted at 3, row 5 is rebound if it exists.
                    int nextPosition = positionStart + itemCount;
                    if (nextPosition < BaseAdapter.this.getItemCount()) {
                        BaseAdapter.this.notifyItemUpdate(nextPosition);
                    }
                }
            };
            registerAdapterDataObserver(dataObserver);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (dataObserver != null) {
            unregisterAdapterDataObserver(dataObserver);
            dataObserver = null;
        }
        this.recyclerView = null;
    }

    public final boolean isLoadFinished() {
        return loadFinished;
    }

    protected final void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
    }

    @Override
    public final int indexOfItem(DATA item) {
        return getItems().indexOf(item);
    }

    @Override
    public final DATA getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public final List<DATA> getItems() {
        if (items == null) {
            items = useIndexedList() ? new UniqueArrayList<>() : new ArrayList<>();
        }
        return items;
    }

    public final int dataCount() {
        return getItems().size();
    }

    public final boolean isDataEmpty() {
        return getItems().isEmpty();
    }

    @Override
    public final boolean shouldShowLoadMore() {
        // The load-more row needs paging enabled, more pages left and a finished load, and when
        // shown it takes the last slot in place of the footer.
        return isLoadMoreEnabled() && hasMore && isLoadFinished();
    }

    /**
     * 是否列表 EOF
     * @param hasMore has more or not
     * @param notify 是否通知
     */
    public final void setHasMore(boolean hasMore, boolean notify) {
        if (isLoadMoreEnabled()) {
            this.hasMore = hasMore;
            if (!hasMore && notify) {
                // Ending paging turns the last slot from load-more into the footer (changed) or
                // removes it when there is no footer; the count already left it out, so it sat
                // one past the new last row.
                int position = getItemCount() - 1;
                // Example with 10 rows and no header: load-more sat at 10. With a footer the count
                // stays 11 and position 10 changes; without one the count drops to 10 and position
                // 9 + 1 = 10 is removed.
                if (footerCount() != 0) {
                    notifyLoadMore(position);
                } else {
                    notifyItemRemoved(position + 1);
                }
            }
        } else {
            // With paging off, hasMore is held false, and only reset() or a later setHasMore(true)
            // with paging on brings the load-more row back.
            this.hasMore = false;
        }
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    /**
     * Sends no notification; the caller must refresh for the last slot to change.
     */
    public final void setLoadMoreEnabledFlag(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    @Override
    public final boolean removeItemAt(int span) {
        // The span is an adapter position; a span outside the data maps to -1, which
        // removeItemRange rejects.
        return removeItemRange(toDataIndex(span), span, 1);
    }

    @Override
    public final boolean removeItemsAt(int span, int count) {
        return removeItemRange(toDataIndex(span), span, count);
    }

    @Override
    public final int getDataIndex(BaseViewHolder holder) {
        // Uses the holder's row position, which for a nested holder is its outermost parent's
        // position.
        return toDataIndex(holder.getRowPosition());
    }

    public final int findAdapterPosition(DATA item) {
        int position = indexOfItem(item);
        if (position < 0) {
            return position;
        } else {
            return getItemSpan(position);
        }
    }

    /**
     * 返回整个adapter range内的一个整数，表示对应data的index，
     * 如果不在data范围内，返回-1
     */
    public final int toDataIndex(int span) {
        // With a header and no placeholder, span 3 maps to index 2, and span 0 (the header) gives
        // -1. No index is valid while the placeholder shows, because the data is then empty.
        int dataIndex = span - headerCount() - emptyOffset();
        return dataIndex >= 0 && dataIndex < dataCount() ? dataIndex : -1;
    }

    /**
     * 返回data的index在整个adapter range内对应的位置，注意返回的值可能并没有绑定
     */
    @Override
    public final int getItemSpan(int index) {
        // The inverse of toDataIndex, without any bounds check; the result may lie beyond
        // getItemCount.
        return index + headerCount() + emptyOffset();
    }

    @Override
    public final int getItemViewType(int position) {
        boolean hasHeader = hasHeader();
        if (position == 0 && hasHeader) {
            return -3;
        }
        if (position == headerCount() && shouldShowEmpty()) {
            return hasHeader ? -9 : -6;
        }
        // The last slot is load-more first, footer second. When neither applies, getItemCount has
        // no extra slot and the last position falls through as a data row.
        if (position == getItemCount() - 1) {
            if (shouldShowLoadMore()) {
                return -5;
            }
            if (hasFooter()) {
                return -4;
            }
        }
        int dataIndex = toDataIndex(position);
        if (dataIndex >= 0) {
            DATA data = getItem(dataIndex);
            // An insertType of 2 gives -22, and createHolder reverses it; only non-negative insert
            // types land at -20 or below and are recognised as insert rows.
            if (data instanceof InsertTypeProvider) {
                return -20 - ((InsertTypeProvider) data).insertType();
            }
        }
        // Overrides are consulted only for positions not typed above, and -1 means no override.
        // Non-negative results are treated as data rows by bindViewHolder, getItemId and
        // applyMargins.
        if (supportsItemType()) {
            int itemType = getOverrideItemType(toDataIndex(position));
            if (itemType != -1) {
                return itemType;
            }
        }
        return -2;
    }

    /**
     * 有 stable id 时必须覆盖此方法
     * @param index data index
     */
    protected int getStableId(int index) {
        // Any subclass that enables stable ids must override this; the base throws as soon as an
        // id for a data row is requested.
        throw new IllegalStateException("if has stable ids, this method must be override");
    }

    @Override
    public final long getItemId(int position) {
        // Data and insert rows use the subclass id, and fixed rows use negative constants. Each
        // placeholder state gets its own id (-6, -7 or -8 without a header, -9, -10 or -11 with
        // one), so switching between loading, custom loading and empty counts as a different item.
        if (hasStableIds()) {
            int viewType = getItemViewType(position);
            final int id;
            if (viewType == -2 || viewType >= 0) {
                id = getStableId(toDataIndex(position));
            } else {
                if (viewType <= -20) {
                    id = getStableId(toDataIndex(position));
                } else if (viewType == -6) {
                    if (shouldShowLoading()) {
                        id = -6;
                    } else if (shouldShowCustomLoading()) {
                        id = -7;
                    } else {
                        id = -8;
                    }
                } else if (viewType == -9) {
                    if (shouldShowLoading()) {
                        id = -9;
                    } else if (shouldShowCustomLoading()) {
                        id = -10;
                    } else {
                        id = -11;
                    }
                } else {
                    id = viewType;
                }
            }
            return id;
        }
        return super.getItemId(position);
    }

    @Override
    public final int getItemCount() {
        // Example: header, 5 items and more pages gives 1 + 0 + 5 = 6 rows up to the last item,
        // plus 1 for load-more, so 7. Empty, loading, with a header gives 1 + 1 + 0 = 2, since
        // hasFooter is false when empty and load-more needs a finished load.
        return (isDataEmpty()
                ? headerCount() + emptyOffset()
                : getItemSpan(dataCount() - 1) + 1) + (!shouldShowLoadMore() ? footerCount() : 1);
    }

    /**
     * hasHeader is read before the assignment. If the placeholder was showing, position 0 turns
     * from placeholder into header, so it is reported changed and the placeholder is re-inserted
     * at headerCount(), which is now 1.
     */
    public final void setHeader(Function0<VH> headerFactory) {
        if (hasHeader()) {
            this.headerFactory = headerFactory;
            notifyItemChanged(0);
        } else {
            this.headerFactory = headerFactory;
            if (shouldShowEmpty()) {
                notifyItemChanged(0);
                notifyItemInserted(headerCount());
            } else {
                notifyItemInserted(0);
            }
        }
    }

    public final boolean hasHeader() {
        return headerFactory != null && (!hideHeaderWhenEmpty() || !isDataEmpty());
    }

    protected boolean hideHeaderWhenEmpty() {
        return false;
    }

    public final int headerCount() {
        return hasHeader() ? 1 : 0;
    }

    /**
     * @param footerFactory footer 生成器
     */
    public final void setFooter(Function0<VH> footerFactory) {
        // Sends no notification, so the last slot only changes after a later refresh.
        this.footerFactory = footerFactory;
    }

    public boolean hasFooter() {
        // 1. 有空视图
        // 2. 没数据
        if (shouldShowEmpty() || isDataEmpty()) {
            return false;
        }
        // Reads the attached RecyclerView. A vertical LinearLayoutManager, including
        // GridLayoutManager which extends it, with a positive page size gets a spacer even without
        // a footer factory.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        boolean vertical = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL;
        // 是否需要 spacer 来占位
        boolean ensureSpacer = false;
        if (vertical && getPageSize() > 0) {
            ensureSpacer = true;
        }
        return footerFactory != null || ensureSpacer;
    }

    private int footerCount() {
        return hasFooter() ? 1 : 0;
    }

    /**
     * 是否在有空状态或者loading下显示empty view
     */
    public final boolean shouldShowEmpty() {
        // The placeholder row exists only for empty data, showing loading before the first load
        // finishes, a pending custom loading view, or an empty view after the load finished.
        return isDataEmpty() && (isEmptyViewAvailable() || shouldShowLoading() || shouldShowCustomLoading());
    }

    private boolean isEmptyViewAvailable() {
        // getEmptyView is asked only once attached and only until it returns non-null; after that
        // the cached view is reused, and it counts only after a load has finished.
        if (emptyView == null && recyclerView != null) {
            emptyView = getEmptyView(recyclerView);
        }
        return emptyView != null && isLoadFinished();
    }

    private boolean shouldShowLoading() {
        return isLoadingEnabled() && !isLoadFinished();
    }

    public final boolean isLoadingStateVisible() {
        return isDataEmpty() && shouldShowLoading();
    }

    private boolean shouldShowCustomLoading() {
        return loadPending && isCustomLoadingEnabled() && customLoadingView != null;
    }

    protected boolean isCustomLoadingEnabled() {
        return true;
    }

    public final void setCustomLoadingView(View customLoadingView) {
        this.customLoadingView = customLoadingView;
    }

    /**
     * 设置一个额外的loading状态，设置时会同时调用 {@link #setHasMore(boolean, boolean)}
     * @param loadPending          is load pending
     * @param sendNotifyFromCaller notify data set changed
     */
    public final void setLoadPending(boolean loadPending, boolean sendNotifyFromCaller) {
        // Setting true ends paging through setHasMore(false, sendNotifyFromCaller); clearing it
        // leaves hasMore false until reset() or setHasMore(true).
        this.loadPending = loadPending;
        if (loadPending) {
            setHasMore(false, sendNotifyFromCaller);
        }
    }

    private int emptyOffset() {
        return shouldShowEmpty() ? 1 : 0;
    }

    @Override
    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public final void notifyItemUpdate(int span) {
        // A fresh non-null payload marks this as a partial change, so the default item animator
        // can rebind the existing holder instead of cross-fading a new one; the full
        // onBindViewHolder still runs.
        notifyItemChanged(span, new Object());
    }

    protected final void updateMatching(final DrawableBitmapTransformer<DATA, Boolean> matchFn, boolean flag) {
        updateMatchingWithMapper(matchFn, flag, null);
    }

    /**
     * Walks the data in order and refreshes each item that matches directly or, when a mapper is
     * given, whose mapped value is non-null and matches. Each refresh returns flag, so true stops
     * after the first match and false refreshes every match.
     */
    protected final void updateMatchingWithMapper(final DrawableBitmapTransformer<DATA, Boolean> matchFn, boolean flag,
            DrawableBitmapTransformer<DATA, DATA> mapperFn) {
        int count = dataCount();
        for (int i = 0; i < count; i++) {
            DATA item = getItem(i);
            boolean stop = false;
            final DrawableBitmapTransformer<Integer, Boolean> callback =
                    dataIndex -> updateAndNotify(flag, dataIndex);
            if (matchFn.call(item)) {
                stop = callback.call(i);
            } else if (mapperFn != null) {
                DATA next = mapperFn.call(item);
                if (next != null && matchFn.call(next)) {
                    stop = callback.call(i);
                }
            }
            if (stop) {
                break;
            }
        }
    }

    private Boolean updateAndNotify(boolean value, Integer dataIndex) {
        notifyItemUpdate(getItemSpan(dataIndex));
        return value;
    }

    private void notifyLoadMore(int position) {
        notifyItemChanged(position);
    }

    /**
     * Header and footer views come from their factories and are detached from any current parent,
     * since RecyclerView rejects a new holder whose itemView is already attached. Both placeholder
     * types share an empty FrameLayout whose content bindViewHolder swaps. Only item and custom
     * holders get bindViews(), and a null holder throws.
     */
    public final VH createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<?> holder;
        switch (viewType) {
            case -4:
                holder = detachFromParent(createFooterHolder());
                break;
            case -3:
                holder = detachFromParent(createHeaderHolder());
                break;
            case -9:
                holder = createPlaceholderHolder(parent);
                break;
            case -6:
                holder = createPlaceholderHolder(parent);
                break;
            case -5:
                holder = holderOf(createLoadMoreView(parent));
                break;
            case -2:
                holder = createItemHolder(parent);
                holder.bindViews();
                break;
            default:
                // Insert types are reversed here, so -22 reaches createDefaultHolder as 2; other
                // types reach createCustomHolder, whose default returns null and so fails below.
                if (viewType <= -20) {
                    holder = createDefaultHolder(parent, -20 - viewType);
                } else {
                    holder = createCustomHolder(parent, viewType);
                    if (holder != null) {
                        holder.bindViews();
                    }
                }
                break;
        }
        if (holder == null) {
            throw new IllegalStateException("onCreateViewHolder return null");
        }
        //noinspection unchecked
        return (VH) holder;
    }

    protected View createLoadMoreView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(AppResources.layout.list_item_load_more, parent, false);
    }

    private VH detachFromParent(VH holder) {
        ViewGroup viewGroup = (ViewGroup) holder.itemView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(holder.itemView);
        }
        return holder;
    }

    private VH holderOf(View itemView) {
        return newHolder(itemView);
    }

    private VH newHolder(View itemView) {
        // jOOR picks a holderClass constructor that accepts the item view and this adapter, so
        // every holder class used here needs one.
        return org.joor.Reflect.onClass(holderClass)
                .create(itemView, this)
                .get();
    }

    private VH createHeaderHolder() {
        assert headerFactory != null;
        return headerFactory.invoke();
    }

    private VH createFooterHolder() {
        if (footerFactory != null) {
            return footerFactory.invoke();
        }
        // Without a footer factory, the footer is a spacer built against the attached
        // RecyclerView, sized from getPageSize.
        return createSpacerHolder(recyclerView, getPageSize());
    }

    private VH createPlaceholderHolder(ViewGroup parent) {
        FrameLayout view = new FrameLayout(parent.getContext());
        view.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        return newHolder(view);
    }

    protected VH createDefaultHolder(ViewGroup parent, int insertType) {
        return newHolder(new View(parent.getContext()));
    }

    protected View getEmptyView(ViewGroup parent) {
        return emptyView;
    }

    public final void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    protected int getLoadingLayoutRes() {
        return AppResources.layout.list_item_loading;
    }

    private View createLoadingHolder(ViewGroup parent) {
        // A new loading view is inflated on every placeholder bind and replaces the stored
        // reference.
        loadingView = ViewUtils.inflate(parent.getContext(), getLoadingLayoutRes(), parent);
        loadingView.findViewById(AppResources.id.loading_progress_bar).setVisibility(View.VISIBLE);
        return loadingView;
    }

    public void animateLoadingHide() {
        if (loadingView == null || loadingView.findViewById(AppResources.id.loading_progress_bar) == null) {
            return;
        }
        final View progress = loadingView.findViewById(AppResources.id.loading_progress_bar);
        // 150 ms fade; the end listener hides the bar and restores full alpha so it is opaque when
        // shown again.
        ObjectAnimator oa = ObjectAnimator.ofFloat(progress, "alpha", 1f, 0f).setDuration(150);
        oa.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                progress.setVisibility(View.INVISIBLE);
                progress.setAlpha(1f);
            }
        });
        oa.start();
    }

    private VH createSpacerHolder(ViewGroup parent, int viewCount) {
        FrameLayout view = new FrameLayout(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, DimensionKt.dip(view, viewCount)));
        return newHolder(view);
    }

    protected void bindItem(VH holder, int position) {
        // Receives a data index, not an adapter position, and is called only for override types of
        // 0 and above.
        holder.bind(getItem(position), position);
    }

    /**
     * Data and insert rows bind directly through holder.bind, bypassing bindItem. Header, footer
     * and load-more rows get nothing here beyond applyMargins, which also skips them.
     */
    public final void bindViewHolder(VH holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == -2 || viewType <= -20) {
            int index = toDataIndex(position);
            holder.bind(getItem(index), index);
        } else if (isSpecialType(viewType)) {
            View view = null;
            // Placeholder content goes by priority: loading, then custom loading, then the empty
            // view, which alone fades in.
            if (shouldShowLoading()) {
                view = createLoadingHolder(((ViewGroup) holder.itemView));
                updateLoadingAnimation(loadingAnimated);
            } else if (shouldShowCustomLoading()) {
                view = customLoadingView;
            } else if (isEmptyViewAvailable()) {
                view = getEmptyView(((ViewGroup) holder.itemView));
                holder.itemView.setAnimation(AnimationUtils.loadAnimation(holder.itemView.getContext(),
                        AppResources.anim.fade_in));
            }
            if (view != null) {
                ((ViewGroup) holder.itemView).removeAllViews();
                // The custom loading or empty view may still sit inside an earlier placeholder
                // holder, and addView throws for a child that already has a parent, so it is
                // detached first.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                ((ViewGroup) holder.itemView).addView(view);
            }
        } else if (viewType >= 0) {
            int index = toDataIndex(position);
            bindItem(holder, index);
        }
        applyMargins(viewType, holder, position);
    }

    public void clearAnimation(VH holder) {
        holder.itemView.clearAnimation();
    }

    /**
     * Applies only under a LinearLayoutManager and only to data, insert and override rows. Each
     * branch sets one side, and the other sides keep whatever the reused params held.
     */
    private void applyMargins(int viewType, VH holder, int position) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        boolean isNormal = viewType == -2 || viewType <= -20 || viewType >= 0;
        if (!isNormal) {
            return;
        }
        boolean vertical = ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation()
                == LinearLayoutManager.VERTICAL;
        RecyclerView.LayoutParams params =
                (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Params are null before the view is first laid out. Vertical lists get full width and
        // wrapped height, horizontal lists the reverse.
        if (params == null) {
            if (vertical) {
                params = new RecyclerView.LayoutParams(-1, -2);
            } else {
                params = new RecyclerView.LayoutParams(-2, -1);
            }
        }

        int defaultMargin = getHeaderMargin();
        int customMargin = holder.getCustomMargin(position);
        int margin = customMargin >= 0 ? customMargin : defaultMargin;
        // A holder's non-negative custom margin beats getHeaderMargin. Position 0 never gets a
        // leading margin; for example, margin 8 at position 3 with isFirstInGroup true sets
        // topMargin to 8 in a vertical list.
        if (position <= 0 || margin <= 0) {
            if (vertical) {
                params.topMargin = 0;
            } else {
                params.leftMargin = 0;
            }
        } else if (vertical) {
            if (holder.isFirstInGroup()) {
                params.topMargin = margin;
            } else {
                params.bottomMargin = margin;
            }
        } else {
            if (holder.isFirstInGroup()) {
                params.leftMargin = margin;
            } else {
                params.rightMargin = margin;
            }
        }
        holder.itemView.setLayoutParams(params);
    }

    public int getOverrideItemType(int dataIndex) {
        return -1;
    }

    protected boolean useIndexedList() {
        return false;
    }

    /**
     * Appends without notifying; the caller must send the matching notification.
     */
    protected final void addItems(List<DATA> items) {
        getItems().addAll(items);
    }

    private void addItemAt(int position, DATA item) {
        getItems().add(position, item);
    }

    /**
     * 插入一个item
     * @param toDataIndex 要插入的索引
     * @param item        item
     * @return false if item not inserted
     */
    @Override
    public final boolean insertItem(int toDataIndex, DATA item) {
        // The first item into an empty list removes the placeholder and can bring in the header
        // and footer, so the whole set is refreshed. Otherwise the row is inserted at its span,
        // and an add that leaves the size unchanged returns false without notifying.
        boolean oldDataEmpty = isDataEmpty();
        int oldDataCount = dataCount();
        addItemAt(toDataIndex, item);
        boolean newDataEmpty = isDataEmpty();
        int newDataCount = dataCount();
        if (oldDataEmpty && !newDataEmpty) {
            notifyDataChanged();
            return true;
        } else if (oldDataCount < newDataCount) {
            int span = getItemSpan(toDataIndex);
            notifyItemInserted(span);
            return true;
        }
        return false;
    }

    @Override
    public boolean isComputingLayout() {
        return recyclerView != null && recyclerView.isComputingLayout();
    }

    final boolean isSpecialType(int viewType) {
        return viewType == -6 || viewType == -9;
    }

    /**
     * 从列表中删除一个item
     */
    public final boolean removeItem(DATA item) {
        int index = indexOfItem(item);
        return removeDataAt(index);
    }

    /**
     * 从列表中删除一个item
     * @param index data index
     */
    public final boolean removeDataAt(int index) {
        return removeItemRange(index, getItemSpan(index), 1);
    }

    private boolean removeItemRange(int fromIdx, int removedSpan, int toRemove) {
        // Rejects negative inputs and ranges past the end, e.g. removing 2 from index 9 of a
        // 10-item list fails because 11 > 10.
        if (fromIdx < 0 || removedSpan < 0 || fromIdx > removedSpan || getItems().size() < fromIdx + toRemove) {
            return false;
        }
        // The sub-list view is copied before removeAll changes the list under it. removeAll drops
        // every equal element, including ones outside the range, and emptying the list can bring
        // back the placeholder; either way the count changes by something other than toRemove, and
        // a full refresh is sent.
        List<DATA> removedItems = getItems().subList(fromIdx, fromIdx + toRemove);
        int itemCount = getItemCount();
        if (!getItems().removeAll(new ArrayList<>(removedItems))) {
            return false;
        }
        if (itemCount - getItemCount() == toRemove) {
            notifyItemRangeRemoved(removedSpan, toRemove);
        } else {
            notifyDataChanged();
        }
        return true;
    }

    /**
     * Only used to decide on and size the spacer footer; 0 or less disables the spacer.
     */
    public int getPageSize() {
        return 50;
    }

    /**
     * The default spacing between rows that applyMargins uses when a holder gives no custom
     * margin; 0 means none.
     */
    protected int getHeaderMargin() {
        return 0;
    }

    protected boolean supportsItemType() {
        return false;
    }
}
