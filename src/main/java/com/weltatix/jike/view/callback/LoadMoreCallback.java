package com.weltatix.jike.view.callback;

/**
 * Implementers are told whether more data exists and asked to load it.
 */
public interface LoadMoreCallback {
    void setHasLoadMore(boolean hasLoadMore);

    void onLoadMore();
}
