/*
 * Wraps an adapter so that positions count headers first, then the wrapped adapter's items, then
 * footers. With 2 headers and 5 items, positions 0 and 1 are headers, 2 to 6 map to items 0 to 4,
 * and 7 onward are footers. Every method resolves a position through fixedInfo() and either
 * answers from the fixed view's info or passes the shifted position to the wrapped adapter. Data
 * set observers only go to the wrapped adapter, so changes to the header and footer lists are not
 * reported through them.
 */
package com.ng.custom.view.listview.horizontal;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * Shows the header fixed views, then the wrapped adapter's items, then the footer fixed views.
 * It keeps the given lists, so fixed views added to them later show up too; they have the item
 * view type ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which the list never recycles.
 */
public class FixedViewListAdapter implements WrapperListAdapter {
    private final ArrayList<HorizontalListView.FixedViewInfo> mHeaders, mFooters;
    private final ListAdapter mAdapter;

    public FixedViewListAdapter(ArrayList<HorizontalListView.FixedViewInfo> headers,
            ArrayList<HorizontalListView.FixedViewInfo> footers, ListAdapter adapter) {
        mHeaders = headers;
        mFooters = footers;
        mAdapter = adapter;
    }

    /**
     * A null wrapped adapter counts as no items, so the lists then show only their fixed views.
     */
    private int adapterCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    /** The fixed view at a position, or null for a position of the wrapped adapter. */
    private HorizontalListView.FixedViewInfo fixedInfo(int position) {
        if (position < mHeaders.size()) {
            return mHeaders.get(position);
        }
        // With 2 headers and 5 items, position 8 gives footer index 1; a negative result means the
        // position belongs to the wrapped adapter.
        int footer = position - mHeaders.size() - adapterCount();
        return footer >= 0 ? mFooters.get(footer) : null;
    }

    /**
     * Matches by identity and removes only the first match; returns false when the view is not in
     * the list.
     */
    private static boolean remove(ArrayList<HorizontalListView.FixedViewInfo> infos, View v) {
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).view == v) {
                infos.remove(i);
                return true;
            }
        }
        return false;
    }

    public boolean removeHeader(View v) {
        return remove(mHeaders, v);
    }

    public boolean removeFooter(View v) {
        return remove(mFooters, v);
    }

    @Override
    public int getCount() {
        return mHeaders.size() + adapterCount() + mFooters.size();
    }

    @Override
    public Object getItem(int position) {
        HorizontalListView.FixedViewInfo info = fixedInfo(position);
        return info != null ? info.data : mAdapter.getItem(position - mHeaders.size());
    }

    @Override
    public long getItemId(int position) {
        // Fixed views have no id of their own and always report -1.
        return fixedInfo(position) != null ? -1 : mAdapter.getItemId(position - mHeaders.size());
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter != null && mAdapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HorizontalListView.FixedViewInfo info = fixedInfo(position);
        return info != null ? info.view : mAdapter.getView(position - mHeaders.size(), convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return fixedInfo(position) != null ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mAdapter.getItemViewType(position - mHeaders.size());
    }

    @Override
    public int getViewTypeCount() {
        // Only the wrapped adapter's types are counted, because the header-or-footer type is not
        // part of the recycled types.
        return mAdapter == null ? 1 : mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        // Looks only at the wrapped adapter, so a list that has only fixed views still counts as
        // empty.
        return mAdapter == null || mAdapter.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        for (HorizontalListView.FixedViewInfo info : mHeaders) {
            if (!info.isSelectable) {
                return false;
            }
        }
        for (HorizontalListView.FixedViewInfo info : mFooters) {
            if (!info.isSelectable) {
                return false;
            }
        }
        return mAdapter == null || mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        HorizontalListView.FixedViewInfo info = fixedInfo(position);
        // Positions in the wrapped adapter's range are shifted back by the number of headers
        // before it is asked.
        return info != null ? info.isSelectable : mAdapter.isEnabled(position - mHeaders.size());
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }
}
