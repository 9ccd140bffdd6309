/*
 * Contract for a list that refreshes when pulled past its start and loads more past its end, with
 * a listener to ask for each.
 */
package com.ng.custom.view.listview;

/**
 * A list that refreshes when pulled past its start and loads more when pulled past its end.
 */
public interface QLXView {
    interface QLXViewListener {
        void onRefresh();

        void onLoadMore();
    }

    void setQLXViewListener(QLXViewListener l);

    void startRefresh();

    void stopLoadMore();
}
