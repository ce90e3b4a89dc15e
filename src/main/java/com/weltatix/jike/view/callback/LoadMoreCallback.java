package com.weltatix.jike.view.callback;

/**
 * Implementers are told whether more data exists and when a load has finished.
 */
public interface LoadMoreCallback {
    void setHasLoadMore(boolean hasLoadMore);

    void onLoadFinished();
}
