/*
 * Serves as the footer revealed by pull-to-load-more, holding an inflated progress bar and loading
 * text sized from the screen width. Its width is the pull distance, and the list reads and sets
 * the loading flag.
 */
package com.ng.custom.view.listview.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

public class QLXLoadMoreView extends LinearLayout {
    private View mContentView;
    private int mStayWidth; // 加载时停留的宽度
    private boolean mLoadingMore;

    public QLXLoadMoreView(Context context) {
        this(context, null);
    }

    public QLXLoadMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QLXLoadMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Sizes scale with screen width. Example: a 1080 px screen gives padding 32, stay width
        // 205 and a 140 px square progress bar.
        int w = ApiHelper.getScreenWidth(context);
        int padding = (int)(w * 0.03);
        mStayWidth = (int)(w * 0.19);
        mContentView = View.inflate(context, R.layout.ql_xhorizontal_list_view_load_more, null);
        mContentView.setPadding(padding, padding, 0, 0);
        View progressBar = mContentView.findViewById(R.id.progressbar);
        progressBar.getLayoutParams().width = (int)(w * 0.13);
        progressBar.getLayoutParams().height = progressBar.getLayoutParams().width;
        TextView tv = (TextView) mContentView.findViewById(R.id.text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.paddingMedium);
        tv.setText("加载中...");
        LayoutParams tvLp = (LayoutParams) tv.getLayoutParams();
        tvLp.width = progressBar.getLayoutParams().width;
        tvLp.topMargin = (int)(w * 0.018);
        // The content starts 0 wide, so the footer stays hidden until setPullDistance widens it.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        addView(mContentView, params);
    }

    public void setPullDistance(int distance) {
        // Negative distances are clamped to 0 before being applied as the content width.
        if (distance < 0) {
            distance = 0;
        }
        mContentView.getLayoutParams().width = distance;
        mContentView.setLayoutParams(mContentView.getLayoutParams());
        getLayoutParams().width = distance;
        setLayoutParams(mContentView.getLayoutParams());
    }

    public int getPullDistance() {
        // Reads the distance back from the content width, so it returns the clamped value.
        return mContentView.getLayoutParams().width;
    }

    public int getStayWidth() {
        return mStayWidth;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.mLoadingMore = loadingMore;
    }

}
