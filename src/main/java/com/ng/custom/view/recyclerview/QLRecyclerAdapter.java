/*
 * Wraps a subclass's content in a list of content count + 2 rows. Row 0 is the shared header view,
 * the last row is the footer text, and each row between maps to content position row − 1. View
 * types, creation, binding, recycling and attaching are answered here for the two fixed rows and
 * passed to the underscored methods for the rest. The header and footer are single instances made
 * lazily by createFixedViews, which QLRecyclerView also calls so that it can drive their state.
 */
package com.ng.custom.view.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ng.custom.view.listview.QLXListViewHeader;

/**
 * An adapter that puts a refresh header before its content (which starts at position 1) and a
 * load-more footer after it. Subclasses implement the content through the underscored methods,
 * which get content positions.
 */
public abstract class QLRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two highest int values mark the fixed rows. A subclass's _getItemViewType must not
     * return them, or its rows would be taken for the header or footer.
     */
    static final int TYPE_HEADER = Integer.MAX_VALUE - 1;
    static final int TYPE_FOOTER = Integer.MAX_VALUE;

    QLXListViewHeader mHeaderView;
    TextView mFooterView;
    /**
     * Kept so that a color set before the footer exists is applied when createFixedViews makes it.
     */
    private int mLoadMoreColor = Color.TRANSPARENT;

    public abstract int _getItemCount();

    public abstract int _getItemViewType(int position);

    public abstract RecyclerView.ViewHolder _onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void _onBindViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract void _onViewRecycled(RecyclerView.ViewHolder holder);

    public abstract void _onViewAttachedToWindow(RecyclerView.ViewHolder holder);

    public void setLoadMoreBackgroundColor(int color) {
        mLoadMoreColor = color;
        if (mFooterView != null) {
            mFooterView.setBackgroundColor(color);
        }
    }

    /** Makes the header and footer views once. */
    void createFixedViews(Context context) {
        // Both views are made together, so a non-null header means the footer exists too.
        if (mHeaderView == null) {
            mHeaderView = new QLXListViewHeader(context);
            mFooterView = new TextView(context);
            mFooterView.setGravity(Gravity.CENTER);
            // The footer's vertical padding is a quarter of the header's content height.
            int padding = mHeaderView.getContentHeight() / 4;
            mFooterView.setPadding(0, padding, 0, padding);
            mFooterView.setBackgroundColor(mLoadMoreColor);
            mFooterView.setText("加载更多");
        }
    }

    private static boolean isFixed(RecyclerView.ViewHolder holder) {
        return holder.getItemViewType() == TYPE_HEADER || holder.getItemViewType() == TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        // Even with no content there are two rows, the header and the footer.
        return _getItemCount() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // With 3 content items getItemCount is 5: position 4 is the footer, and positions 1 to 3
        // ask the subclass for 0 to 2.
        return position == getItemCount() - 1 ? TYPE_FOOTER : _getItemViewType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            createFixedViews(parent.getContext());
            // The holder wraps the one shared header or footer view, so each fixed type only ever
            // has that view.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(viewType == TYPE_HEADER ? mHeaderView : mFooterView) {
            };
            // Across all columns of a staggered grid.
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            holder.itemView.setLayoutParams(lp);
            return holder;
        }
        return _onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fixed rows need no binding; content rows get position − 1.
        if (!isFixed(holder)) {
            _onBindViewHolder(holder, position - 1);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The fixed views are never handed to the subclass's callbacks.
        if (!isFixed(holder)) {
            _onViewRecycled(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!isFixed(holder)) {
            _onViewAttachedToWindow(holder);
        }
    }
}
