/*
 * Shows a two-tab pager for sent and received gifts, with a title bar holding a help link and a
 * withdraw link. initViews sizes the bar and tabs from the screen width, then wires the pager
 * adapter. The tab labels and page changes keep the same rule: page 0 shows help and hides
 * withdraw, page 1 does the reverse. A thin line under the tabs is placed beneath the left half
 * and slides with the pager's scroll offset.
 */
package smc.ng.fristvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import smc.ng.activity.my.help.HelpActivity;
import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.app.R;
import smc.ng.fristvideo.adapter.MyGivePagerAdapter;

/**
 * 我的赠送
 */
public class MyGiveAcrivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView sendTextView, getTextView, withdrawTextView, helpTextView;
    private View tabLine;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mygive);
        initViews();
    }

    private void initViews() {
        int mWidth = ApiHelper.getScreenWidth(this);
        // On a 720-pixel-wide screen this gives a 100-pixel bar and 40-pixel padding, and the tab
        // strip below is 57 pixels tall.
        int barHeight = (int) (mWidth / 7.2);
        int padding = (int) (barHeight / 2.5);
        View topBarLayout = findViewById(R.id.top_bar);
        View backImageView = topBarLayout.findViewById(R.id.mygive_back_iv);
        TextView textHead = (TextView) topBarLayout.findViewById(R.id.title);
        topBarLayout.getLayoutParams().height = barHeight;
        backImageView.getLayoutParams().width = barHeight;
        backImageView.setPadding(padding, 0, padding, 0);
        backImageView.setOnClickListener(this);
        textHead.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);

        withdrawTextView = (TextView) topBarLayout.findViewById(R.id.tixian_tv);
        withdrawTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginSmall);
        helpTextView = (TextView) topBarLayout.findViewById(R.id.help_tv);
        helpTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginSmall);
        View tabBarLayout = findViewById(R.id.indicator);
        tabBarLayout.getLayoutParams().height = (int) (mWidth * 0.08);
        sendTextView = (TextView) findViewById(R.id.send_tv);
        sendTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        sendTextView.setOnClickListener(this);
        getTextView = (TextView) findViewById(R.id.get_tv);
        getTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        getTextView.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.vpager);
        tabLine = findViewById(R.id.tableline);
        //修改ViewPager下面的横线的长度
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        // The line is a fifth of the screen wide and centred in the left half. At 720 pixels it is
        // 144 wide with a left margin of (360 − 144) / 2 = 108.
        lp.width = mWidth / 5;
        lp.height = 5;
        lp.leftMargin = (mWidth / 2 - lp.width) / 2;


        helpTextView.setOnClickListener(this);
        withdrawTextView.setOnClickListener(this);
        viewPager.setAdapter(new MyGivePagerAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Half the screen is the distance between the centres of the two tab halves, so moving
            // the line by this much puts it under the second tab.
            private int halfScreenWidth = ApiHelper.getScreenWidth(MyGiveAcrivity.this) / 2;

            @Override
            public void onPageSelected(int pos) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // While paging between pages 0 and 1, position stays 0 and positionOffset runs
                // from 0 to 1. The line moves from 0 to halfScreenWidth in either direction; at
                // 720 pixels, an offset of 0.5 shifts it 180 pixels.
                if (position == 0) {
                    int offset = (int) (halfScreenWidth * positionOffset);
                    tabLine.setTranslationX(offset);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The title-bar links are toggled from the page the pager reports at each
                // scroll-state change, so swiping keeps them in step with tab clicks.
                switch (viewPager.getCurrentItem()) {
                    case 0:
                        withdrawTextView.setVisibility(View.GONE);
                        helpTextView.setVisibility(View.VISIBLE);
                        viewPager.setCurrentItem(0);
                        break;

                    case 1:
                        withdrawTextView.setVisibility(View.VISIBLE);
                        helpTextView.setVisibility(View.GONE);
                        viewPager.setCurrentItem(1);
                        break;

                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mygive_back_iv:
                this.finish();
                break;
            case R.id.tixian_tv:
                Intent intent_tixian = new Intent(this, WithDrawalsActivity.class);
                this.startActivity(intent_tixian);
                break;
            case R.id.help_tv:
                this.startActivity(new Intent(this, HelpActivity.class));
                break;
            // Tapping a tab label applies the same link visibility as swiping to that page and
            // then moves the pager there.
            case R.id.send_tv:
                withdrawTextView.setVisibility(View.GONE);
                helpTextView.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0);

                break;
            case R.id.get_tv:
                withdrawTextView.setVisibility(View.VISIBLE);
                helpTextView.setVisibility(View.GONE);
                viewPager.setCurrentItem(1);
                break;
        }
    }

}
