/*
 * Lays an adapter's views out as a vertical stack of horizontal rows, mNumColumns cells per row,
 * each cell an equal share of the row's width. Every setter, and every change reported to the
 * registered observer, runs rebuild(), which discards all rows and builds them again. The old
 * cells are passed back to the adapter as convertViews. Taps on enabled cells reach the listener
 * with a position worked out from the cell's row and column.
 */
package com.ng.custom.view.gridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid that does not scroll: rows of equally wide cells built from an adapter, rebuilt when the
 * adapter's data changes.
 */
public class TableView extends LinearLayout {
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    private ListAdapter mAdapter;
    private int mNumColumns = 1;
    private int mHorizontalSpacing, mVerticalSpacing;
    private OnItemClickListener mListener;
    /** How many cells of the last build came from the adapter; the rest fill the last row. */
    private int mCellCount;
    /**
     * Any change or invalidation of the data rebuilds the whole table, whatever changed.
     */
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
    private final View.OnClickListener mCellClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup row = (ViewGroup) v.getParent();
            if (mListener != null && row != null) {
                // Position is row index times columns plus column index: with 3 columns, the third
                // cell of the second row gives 1 * 3 + 2 = 5.
                mListener.onItemClick(v, indexOfChild(row) * mNumColumns + row.indexOfChild(v));
            }
        }
    };

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setNumColumns(int numColumns) {
        // Values below 1 become 1, so the modulo steps in rebuild() never divide by zero.
        mNumColumns = Math.max(1, numColumns);
        rebuild();
    }

    public void setHorizontalSpacing(int spacing) {
        mHorizontalSpacing = spacing;
        rebuild();
    }

    public void setVerticalSpacing(int spacing) {
        mVerticalSpacing = spacing;
        rebuild();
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

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** Lays the adapter's views out in rows, handing the old cells back for reuse. */
    private void rebuild() {
        List<View> oldCells = new ArrayList<View>();
        for (int r = 0; r < getChildCount(); r++) {
            ViewGroup row = (ViewGroup) getChildAt(r);
            // Stopping at mCellCount leaves out the blank filler cells of the last row, so only
            // adapter views come back as convertViews. Rows are read in order, so each old cell's
            // index is its former position.
            for (int c = 0; c < row.getChildCount() && oldCells.size() < mCellCount; c++) {
                oldCells.add(row.getChildAt(c));
            }
            // Cells are taken out of their old rows first, because a view that still has a parent
            // cannot be added to a new row.
            row.removeAllViews();
        }
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        mCellCount = count;
        LinearLayout row = null;
        // After the items run out, the loop keeps going until the last row is full. For example, 7
        // items in 3 columns run i up to 8, adding two fillers. With no items, row stays null and
        // nothing is built.
        for (int i = 0; i < count || (row != null && i % mNumColumns != 0); i++) {
            if (i % mNumColumns == 0) {
                row = new LinearLayout(getContext());
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Vertical spacing goes only between rows, so the first row has no top margin.
                rowParams.topMargin = i == 0 ? 0 : mVerticalSpacing;
                addView(row, rowParams);
            }
            View cell;
            if (i < count) {
                cell = mAdapter.getView(i, i < oldCells.size() ? oldCells.get(i) : null, row);
                // A listener the adapter set itself is kept; disabled items get no click handling
                // from the table.
                if (!cell.hasOnClickListeners() && mAdapter.isEnabled(i)) {
                    cell.setOnClickListener(mCellClick);
                }
            } else {
                cell = new View(getContext());
                // Fillers have zero height, so they only take up width and keep the real cells at
                // the same width as in full rows.
                cell.setLayoutParams(new LayoutParams(0, 0));
            }
            ViewGroup.LayoutParams given = cell.getLayoutParams();
            // Zero width with weight 1 splits the row evenly; the height the adapter gave the cell
            // is kept, and wrap_content is used when it gave none.
            LayoutParams params = new LayoutParams(0, given != null ? given.height : LayoutParams.WRAP_CONTENT, 1);
            // Horizontal spacing goes only between cells, never before the first column.
            params.leftMargin = i % mNumColumns == 0 ? 0 : mHorizontalSpacing;
            row.addView(cell, params);
        }
    }
}
