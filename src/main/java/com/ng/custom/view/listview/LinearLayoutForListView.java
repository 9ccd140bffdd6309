/*
 * Shows every adapter item as a child of a vertical LinearLayout, so the list has its full height
 * and no scrolling or view recycling of its own. Setting an adapter registers an observer, and
 * each data change runs rebuild(), which replaces all children. Old children are passed back to
 * the adapter as convertViews by position. A tap on an enabled item is reported to both kinds of
 * click listener, with the item's child index as its position.
 */
package com.ng.custom.view.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that does not scroll: one child per adapter item, rebuilt when the adapter's data
 * changes, for use inside scrolling containers.
 */
public class LinearLayoutForListView extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    private ListAdapter mAdapter;
    private OnItemClickListener mListener;
    private AdapterView.OnItemClickListener mAdapterViewListener;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };
    /**
     * Only attached to items the adapter left without a click listener.
     */
    private final View.OnClickListener mItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Children are added one per item in adapter order, so the child index is the adapter
            // position.
            int position = indexOfChild(v);
            if (mListener != null) {
                mListener.onItemClick(v, position);
            }
            // There is no AdapterView: a null parent tells the listener the click came from here.
            if (mAdapterViewListener != null) {
                mAdapterViewListener.onItemClick(null, v, position, mAdapter.getItemId(position));
            }
        }
    };

    public LinearLayoutForListView(Context context) {
        this(context, null);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        rebuild();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * This listener is kept apart from the other kind, so both can be set and both are called on
     * one tap.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mAdapterViewListener = listener;
    }

    /** One child per item, the old children handed back for reuse. */
    private void rebuild() {
        // Children are collected before removeAllViews() so each can be offered back at the same
        // index.
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Position i gets the old child at index i, when one exists, as its convertView.
            View item = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
            if (!item.hasOnClickListeners() && mAdapter.isEnabled(i)) {
                item.setOnClickListener(mItemClick);
            }
            addView(item);
        }
    }
}
