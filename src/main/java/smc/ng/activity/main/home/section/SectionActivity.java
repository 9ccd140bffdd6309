/*
 * Hosts a tabbed pager of section pages, sizes its top bar from the screen width and fills the
 * pager through SectionPagerAdapter. The intent's "is_live" flag picks the adapter's data source.
 * The "parent" flag decides how the id is used: either it names a section whose subsections become
 * tabs, or a single section whose name goes into the title. Both loads are asynchronous, so the
 * pager starts empty and the callbacks refresh the indicator or title once the reply arrives.
 */
package smc.ng.activity.main.home.section;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ng.custom.util.ResultCallback;
import com.ng.custom.view.viewpager.indicator.TabPageIndicator;

import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.app.R;

public class SectionActivity extends FragmentActivity {

    private SectionPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_section);

        int screenWidth = ApiHelper.getScreenWidth(this);
        // Bar height and button padding follow the screen width; on a 720-pixel-wide screen the
        // bar is 100 pixels tall and the back button 100 wide, with 40 pixels of padding on each
        // side.
        int topBarHeight = (int) (screenWidth / 7.2);
        int btnPadding = (int) (topBarHeight / 2.5);

        View topBar = findViewById(R.id.top_bar);
        topBar.getLayoutParams().height = topBarHeight;

        View backBtn = topBar.findViewById(R.id.btn_back);
        backBtn.getLayoutParams().width = topBarHeight;
        backBtn.setPadding(btnPadding, 0, btnPadding, 0);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        boolean isLive = getIntent().getBooleanExtra("is_live", false);
        pagerAdapter = new SectionPagerAdapter(
                getSupportFragmentManager(), isLive);

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setTextConfig(ApiHelper.textSize, true);
        // The tab margin is a thirty-sixth of the screen width, which is 20 pixels at 720.
        tabIndicator.setMargin(screenWidth / 36);

        titleView = (TextView) topBar.findViewById(R.id.name);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.titleTextSize);

        final int id = getIntent().getIntExtra("id", 0);
        boolean hasParent = getIntent().getBooleanExtra("parent", false);
        if (hasParent) {
            tabIndicator.setVisibility(View.VISIBLE);

            ResultCallback<Void, Void> callback = new ResultCallback<Void, Void>() {
                // The indicator keeps its own tab views, so it must be told after the adapter's
                // subsection list has been replaced.
                @Override
                public void onResult(Void t1, Void t2) {
                    tabIndicator.notifyDataSetChanged();
                }
            };

            pagerAdapter.loadSubsections(this, id, callback);
        } else {
            ResultCallback<String, Void> callback = new ResultCallback<String, Void>() {
                @Override
                public void onResult(String t, Void t2) {
                    titleView.setText(t);
                }
            };

            pagerAdapter.loadDetail(this, id, callback);
        }
    }

}
