/*
 * Lays out adapter item views side by side from left to right in a horizontally scrolling list,
 * and reuses item views that leave the view through a queue. Header and footer views are kept out
 * of that reuse. layoutChildren runs a full pass: it re-measures and places the children from
 * mFirstPosition at mDisplayOffset, drops those past the right edge, and appends items on the
 * right. If the row still falls short of the width, it prepends earlier items and right-aligns the
 * row. onScroll adds and removes children at the edges for each shift, and positionItems then
 * moves every child. Children are measured against the height spec saved in onMeasure, so a
 * measure pass must come before layout.
 */
package com.ng.custom.view.listview.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 1. 支持设置和移除头部和尾部fixView。
 */
public class HorizontalListView extends HabsListView<ListAdapter> {
    /**
     * Recycled item views waiting for reuse. Views of type ITEM_VIEW_TYPE_HEADER_OR_FOOTER (the
     * header and footer fixed views) are never put in this queue.
     */
    private ListAdapter mAdapter;
    /**
     * Each non-fixed item the list creates polls this queue for its convertView. When the queue is
     * empty, getView receives null and must build a new view.
     */
    private Queue<View> mRemovedViewQueue = new LinkedList<View>();
    /**
     * Holds the last height spec passed to onMeasure. Children are measured against it minus
     * vertical padding, so it stays 0 until the first measure pass.
     */
    private int mHeightMeasureSpec;

    /**
     * Fixed view list.
     * <p>Note:不支持 HeaderView 和 FootView 回收。</p>
     */
    private ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();
    /**
     * This list and the header list are handed to every FixedViewListAdapter this class builds.
     * removeFixedViewInfo drops entries by identity.
     */
    private ArrayList<FixedViewInfo> mFooterViewInfos = new ArrayList<FixedViewInfo>();

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the height spec is kept, because layoutChildren and onScroll measure children
        // outside onMeasure.
        mHeightMeasureSpec = heightMeasureSpec;
    }

    @Override
    protected void layoutChildren() {
        // An empty or missing adapter clears all children and list state. Nothing goes into the
        // reuse queue here.
        if (mAdapter == null || mAdapter.isEmpty()) {
            resetList();
            removeAllViewsInLayout();
            return;
        }
        
        // When the data shrank past the shown range, surplus children are removed and
        // mFirstPosition is pulled back so the remaining children end at the last item. Example: 3
        // items and 5 children give surplus 2, so 3 children remain and mFirstPosition becomes 0.
        if (getLastVisiblePosition() >= mAdapter.getCount()) {
            int surplus = getChildCount() - mAdapter.getCount();
            if (surplus > 0) {
                removeViewsInLayout(mAdapter.getCount()-1, surplus);
            }
            mFirstPosition = mAdapter.getCount() - getChildCount();
        }
        
        int right = 0;
        int left = 0;
        int top = 0;
        int width = getWidth();
        int childCount = getChildCount();
        // 列表当前没有Item
        if (childCount == 0) {
            // With no children, items are created from mFirstPosition until their summed widths
            // reach the view width or the adapter ends. Here they are only measured; the loop
            // below places them.
            left = mDisplayOffset;

            int i = mFirstPosition;
            int size = mAdapter.getCount();
            // 至少添加一个Item
            do {
                View child;
                // 类型为-2的Item（头部和尾部的fixView）不使用回收的View
                if (mAdapter.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                    child = mAdapter.getView(i, mRemovedViewQueue.poll(), this);
                } else {
                    child = mAdapter.getView(i, null, this);
                }
                addAndMeasureChild(child, -1);
                
                right = left + child.getMeasuredWidth();
                left = right;
                i++;
            } while (left < width && i < size);
            // 更新child count引用
            childCount = getChildCount();
        }

        // Every existing child is re-measured and laid out again from mDisplayOffset, stopping
        // once left reaches the width. Afterwards i marks the first child that did not fit.
        left = mDisplayOffset;
        int nextPosition = mFirstPosition;

        // 重新测量并布局已有的child
        int i = 0;
        for (i = 0; i < childCount && left < width; i++) {
            View child = getChildAt(i);

            /**
             * 不使用回收机制的headerView 和 FooterView 的Item。
             */
            boolean containsFixedView = containsFixedView(mHeaderViewInfos, child) || containsFixedView(mFooterViewInfos, child);
            // A fixed view now at a non-fixed position, or a plain view at a fixed-view position,
            // means headers or footers changed. The child is dropped, the next child shifts into
            // index i, and the i-- makes the loop revisit that index.
            if (containsFixedView && mAdapter.getItemViewType(mFirstPosition + i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                removeViewsInLayout(i, 1);
                childCount--;
                i--;// 重新布局此位置的view
                continue;
            } else if (!containsFixedView && AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER == mAdapter.getItemViewType(mFirstPosition + i)) {
                removeViewsInLayout(i, 1);
                childCount--;
                i--;//重新布局此位置的view
                continue;
            } else {
                // The adapter rebinds an existing child only after a data change. The view it
                // returns is ignored, so the update shows only if the adapter reuses the
                // convertView it was given.
                if (mDataChanged) {
                    mAdapter.getView(mFirstPosition + i, child, this);
                }
            }

            // 重新测量此child的大小
            int heightTempSpec = ViewGroup.getChildMeasureSpec(mHeightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(),
                    child.getLayoutParams().height);
            int requestedWidth = child.getLayoutParams().width;
            // A positive layout width is applied exactly. MATCH_PARENT, WRAP_CONTENT or 0 are
            // measured unbounded, so the child takes its natural width.
            int widthSpec = requestedWidth > 0 ? MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthSpec, heightTempSpec);
            
            int childWidth = child.getMeasuredWidth();
            child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
            left += childWidth;
        }

        // 移除超出可见范围的Item
        if (i != childCount) {
            for (int m = childCount - 1; m >= i; m--) {
                View view = getChildAt(m);
                
                if (mAdapter.getItemViewType(mFirstPosition+m) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                    mRemovedViewQueue.offer(view);
                }
                removeViewInLayout(view);
            }
        } else {
            // 继续往右添加可见的Item
            if (left < width) {
                // All children fit and room is left, so i is reused as the item count. Items after
                // the last child are then appended and laid out directly.
                i = mAdapter.getCount();
                nextPosition = mFirstPosition + childCount;
                while (nextPosition < i && left < width) {
                    View child;
                    if (mAdapter.getItemViewType(nextPosition) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                        child = mAdapter.getView(nextPosition, mRemovedViewQueue.poll(), this);
                    } else {
                        child = mAdapter.getView(nextPosition, null, this);
                    }
                    addAndMeasureChild(child, -1);
                    
                    right = left + child.getMeasuredWidth();
                    child.layout(left, top, right, child.getMeasuredHeight());
                    left = right;
                    nextPosition++;
                }

                // 在可见的Item的右侧没有越过屏幕，表示列表没有滑动
                if (left < width) {
                    // The adapter ran out before the width was filled. The hidden left part of the
                    // first child (the negative mDisplayOffset) is counted as free room, and
                    // earlier items are prepended at index 0 while mFirstPosition moves back.
                    nextPosition = mFirstPosition - 1;
                    left += Math.abs(mDisplayOffset);
                    while (left < width && nextPosition >= 0) {

                        View child;
                        if (mAdapter.getItemViewType(nextPosition) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                            child = mAdapter.getView(nextPosition, mRemovedViewQueue.poll(), this);
                        } else {
                            child = mAdapter.getView(nextPosition, null, this);
                        }
                        addAndMeasureChild(child, 0);
                        left += child.getMeasuredWidth();
                        
                        mFirstPosition--;
                        nextPosition--;
                    }
                    // The offset becomes width minus the row width, so the last item ends at the
                    // right edge. A positive result means the row is narrower than the view; it is
                    // clamped to 0 so the first item stays at the left. Example: width 500 and
                    // items totalling 620 give an offset of −120.
                    mDisplayOffset = width-left;
                    if (mDisplayOffset > 0) {
                        mDisplayOffset = 0;
                    }
                    positionItems(0);
                }

            }
        }

        // The list counts as scrollable only when the laid-out row reaches the right edge.
        mScrollable = left >= width;
        mDataChanged = false;
    }
    
    /**
     * Compares the view by equals against each entry's view and stops at the first match. An empty
     * list yields false.
     */
    private boolean containsFixedView(ArrayList<FixedViewInfo> list, View view) {
        boolean contain = false;
        for (FixedViewInfo info : list) {
            if (view.equals(info.view)) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * Measures the child by the same rules as the re-measure in layoutChildren, defaulting missing
     * params to wrap width and match-parent height. It then attaches the child without requesting
     * layout: viewPos -1 appends and 0 prepends. The caller still has to lay the child out.
     */
    private void addAndMeasureChild(final View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        int heightTempSpec = ViewGroup.getChildMeasureSpec(mHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom(),
                params.height);
        int requestedWidth = params.width;
        int widthSpec = requestedWidth > 0 ? MeasureSpec.makeMeasureSpec(requestedWidth, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightTempSpec);
        
        addViewInLayout(child, viewPos, params, true);
    }

    /**
     * Negative delta shifts content left. Children are only added or removed here; the final
     * positionItems call places them all.
     */
    @Override
    protected void onScroll(int delta) {
        if (delta < 0) { // list朝左边移动
            int viewWidth = getWidth();

            View firstChild = getChildAt(0);// list中第一个child，它可能已经移出list范围
            
            // Each child whose right edge would land at or before 0 is removed, and its width is
            // added to mDisplayOffset so the next child keeps its place. Example: offset −30, a
            // first child 100 wide and delta −80 give a right edge of 70 − 80 ≤ 0. The child is
            // removed, the offset becomes 70, and positionItems moves it to −10.
            while (firstChild != null && firstChild.getRight() + delta <= 0) { //第一个child全部移出list左边
                mDisplayOffset += firstChild.getMeasuredWidth();

                if (mAdapter.getItemViewType(mFirstPosition) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                    mRemovedViewQueue.offer(firstChild);
                }
                removeViewInLayout(firstChild);
                mFirstPosition++;
                firstChild = getChildAt(0);
            }

            View lastChild = getChildAt(getChildCount() - 1);//最后一个child
            int right = lastChild != null ? lastChild.getRight() : 0;

            // Items are appended while the shifted right edge stays inside the width and positions
            // remain. right tracks the unshifted edge of the row.
            while (right + delta < viewWidth && mFirstPosition + getChildCount() < mAdapter.getCount()) {
                View child;
                if (mAdapter.getItemViewType(mFirstPosition + getChildCount())
                        != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                    child = mAdapter.getView(mFirstPosition + getChildCount(),
                            mRemovedViewQueue.poll(),
                            this);
                } else {
                    child = mAdapter.getView(mFirstPosition + getChildCount(),
                            null,
                            this);
                }
                addAndMeasureChild(child, -1);
                right += child.getMeasuredWidth();
            }
        } else { //list朝右边移动

            View lastChild = getChildAt(getChildCount() - 1);

            // Children whose left edge would land at or past the width are removed from the end
            // and queued unless they are fixed views.
            while (lastChild != null && lastChild.getLeft() + delta >= getWidth()) {
                if (mAdapter.getItemViewType(getLastVisiblePosition())
                        != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                    mRemovedViewQueue.offer(lastChild);
                }
                removeViewInLayout(lastChild);
                lastChild = getChildAt(getChildCount() - 1);
            }

            View firstChild = getChildAt(0);
            int left = firstChild != null ? firstChild.getLeft() : 0;
            // At most one earlier item is prepended per call when a gap would open at the left.
            // mDisplayOffset moves back by its width so the item lands just left of the old first
            // child.
            if (left + delta > 0) {
                if (mFirstPosition > 0) {
                    mFirstPosition--;

                    View child;
                    if (mAdapter.getItemViewType(mFirstPosition)
                            != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                        child = mAdapter.getView(mFirstPosition,
                                mRemovedViewQueue.poll(),
                                this);
                    } else {
                        child = mAdapter.getView(mFirstPosition,
                                null,
                                this);
                    }
                    addAndMeasureChild(child, 0);
                    mDisplayOffset -= child.getMeasuredWidth();
                }
            }
        }

        positionItems(delta);
    }

    /**
     * Adds delta to mDisplayOffset and lays every child edge to edge from there. With no children
     * the offset is left unchanged.
     */
    private void positionItems(int delta) {
        if (getChildCount() > 0) {
            mDisplayOffset += delta;
            int left = mDisplayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // The old adapter or wrapper stops notifying this list before it is replaced.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        // Views recycled from the old adapter must not reach the new one as convertView.
        mRemovedViewQueue.clear();

        // When fixed views already exist, the adapter is wrapped so they appear as items of type
        // ITEM_VIEW_TYPE_HEADER_OR_FOOTER.
        if (mHeaderViewInfos.size() > 0 || mFooterViewInfos.size() > 0) {
            mAdapter = new FixedViewListAdapter(mHeaderViewInfos, mFooterViewInfos, adapter);
        } else {
            mAdapter = adapter;
        }

        mAdapter.registerDataSetObserver(mDataSetObserver);

        // With no width yet, the first change notice waits for a global layout that yields a
        // nonzero width, and the listener then removes itself. Otherwise the notice fires at once.
        if (getWidth() <= 0) {
            // 推迟到View初始布局完成后调用
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    if (getWidth() > 0) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        mDataSetObserver.onChanged();
                    }
                }
            });
        }else {
            mDataSetObserver.onChanged();
        }
    }
    
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        info.view = v;
        info.data = data;
        info.isSelectable = isSelectable;
        mHeaderViewInfos.add(info);

        // The info is recorded even without an adapter, in which case setAdapter wraps later. An
        // existing unwrapped adapter is wrapped once here.
        if (mAdapter != null) {
            if (!(mAdapter instanceof FixedViewListAdapter)) {
                mAdapter = new FixedViewListAdapter(mHeaderViewInfos, mFooterViewInfos, mAdapter);
            }

            // in the case of re-adding a header view, or adding one later on,
            // we need to notify the observer
            if (mDataSetObserver != null) {
                mDataSetObserver.onChanged();
            }
        }
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    public int getHeaderViewsCount() {
        return mHeaderViewInfos.size();
    }

    public boolean removeHeaderView(View v) {
        boolean result = false;

        if (mHeaderViewInfos.size() > 0) {
            // The adapter is treated as the wrapper, which setAdapter or addHeaderView ensure once
            // any fixed view exists. The entry leaves mHeaderViewInfos even when the wrapper
            // reports no removal, but the result is true only if it did.
            if (mAdapter != null && ((FixedViewListAdapter) mAdapter).removeHeader(v)) {
                removeViewInLayout(v);
                if (mDataSetObserver != null) {
                    mDataSetObserver.onChanged();
                }
                result = true;
            }
            removeFixedViewInfo(v, mHeaderViewInfos);
        }

        return result;
    }

    public void addFooterView(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        info.view = v;
        info.data = data;
        info.isSelectable = isSelectable;
        mFooterViewInfos.add(info);

        if (mAdapter != null) {
            if (!(mAdapter instanceof FixedViewListAdapter)) {
                mAdapter = new FixedViewListAdapter(mHeaderViewInfos, mFooterViewInfos, mAdapter);
            }

            // in the case of re-adding a footer view, or adding one later on,
            // we need to notify the observer
            if (mDataSetObserver != null) {
                mDataSetObserver.onChanged();
            }
        }
    }
    
    public void addFooterView(View v) {
        addFooterView(v, null, true);
    }

    public int getFooterViewsCount() {
        return mFooterViewInfos.size();
    }

    public boolean removeFooterView(View v) {
        boolean result = false;

        if (mFooterViewInfos.size() > 0) {
            if (mAdapter != null && ((FixedViewListAdapter) mAdapter).removeFooter(v)) {
                // A shown footer leaves the children too, or layoutChildren would keep it as an item.
                removeViewInLayout(v);
                if (mDataSetObserver != null) {
                    mDataSetObserver.onChanged();
                }
                result = true;
            }
            removeFixedViewInfo(v, mFooterViewInfos);
        }

        return result;
    }

    /**
     * Removes only the first entry holding the same view instance. No match leaves the list
     * unchanged.
     */
    private void removeFixedViewInfo(View v, ArrayList<FixedViewInfo> where) {
        int len = where.size();
        for (int i = 0; i < len; ++i) {
            FixedViewInfo info = where.get(i);
            if (info.view == v) {
                where.remove(i);
                break;
            }
        }
    }

    /**
     * Each record is built by addHeaderView or addFooterView and stored in one of the two
     * fixed-view lists.
     */
    public class FixedViewInfo {
        /** The view to add to the list */
        public View view;
        /** The data backing the view. */
        public Object data;
        /** <code>true</code> if the fixed view should be selectable in the list */
        public boolean isSelectable;
    }
}
