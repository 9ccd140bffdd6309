/*
 * Builds one grid-style card for showmodes 6 and 8 to 11: a header with the section name and up to
 * three link labels taken from the section's JSON parameters, a body, and then an asynchronous
 * load of the section's contents into the body adapter. Mode 9 uses a header bar with an icon box;
 * the other modes use a plain header row that receives the caller's layout params. Mode 10 uses an
 * inflated layout of five fixed slots bound into a BannerSectionView. The other modes use a
 * TableView whose column count depends on the mode. The adapter field is set during construction,
 * read by table clicks and by loadContents, and handed to TabFragment through getAdapter.
 */
package smc.ng.activity.main.home.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.gridview.TableView;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.cards.items.BannerSectionView;
import smc.ng.activity.main.home.cards.items.GridItemAdapter;
import smc.ng.activity.main.home.cards.items.RankListAdapter;
import smc.ng.activity.main.home.cards.items.SectionItem;
import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.data.pojo.SectionJson;
import smc.ng.data.pojo.SectionJsonData;
import smc.ng.fristvideo.a.R;

/**
 * @category Grid类型 showmode=6,8,9,10,11
 */
public class SectionCard {

    /**
     * Stays null for any showmode other than 6, 8, 9, 10 or 11. Clicks, loadContents and
     * getAdapter all read it.
     */
    private SectionItem adapter;

    private int showMode;

    private Context context;

    private View rootView;

    private TableView tableView;

    /**
     * The order of steps matters. The adapter must exist before loadContents starts, and for mode
     * 10 it must exist before styleTableItem, which casts it to BannerSectionView.
     */
    public SectionCard(Context ctx, ImageLoader il, ViewGroup.LayoutParams params, SectionInfo section) {
        this.context = ctx;
        this.showMode = section.getShowmode();
        // The section's JSON parameters supply the header's link labels through getDatas.
        SectionJson sectionJson = new SectionJson(section.getJsonprameters());
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);

        // In mode 9 the caller's params size the whole card. In the other modes they size only the
        // header row.
        if (9 == showMode) {
            layout.setLayoutParams(params);
            View item = createHeaderBar(section.getSectionname(), sectionJson);
            layout.addView(item);
        } else {
            View item = createHeaderRow(params, section.getSectionname(), sectionJson);
            layout.addView(item);
        }

        if (10 == showMode) {
            // The adapter is created before the slots are styled, because styleItemFields binds
            // each slot into it.
            this.adapter = new BannerSectionView(ctx, il);
            View tableItem = View.inflate(ctx, R.layout.home_tab_layout_body, null);
            tableItem = styleTableItem(tableItem);
            layout.addView(tableItem);
        } else {
            setupTable(il);
            layout.addView(tableView);
        }

        this.rootView = layout;
        // The load runs last, after the adapter is assigned, because its response handler calls
        // setContents on it.
        loadContents(section.getId());
    }

    /**
     * The title sits at the default top-left of the RelativeLayout, and addItemColumns places the
     * link labels at the right edge.
     */
    private View createHeaderRow(ViewGroup.LayoutParams p, String sectionName, SectionJson sectionJson) {
        RelativeLayout headerRow = new RelativeLayout(context);
        headerRow.setLayoutParams(p);

        TextView title = new TextView(context);
        title.setTextColor(Color.rgb(69, 69, 69));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

        title.setText(sectionName);
        headerRow.addView(title);
        addItemColumns(headerRow, sectionJson.getDatas());
        return headerRow;
    }

    private View createHeaderBar(String sectionName, SectionJson sectionJson) {
        // The icon box side is 5.5% of the screen width in pixels; 1080 px gives 59.
        int size = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.055);

        RelativeLayout headerBar = new RelativeLayout(context);
        headerBar.setGravity(Gravity.CENTER_VERTICAL);
        headerBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        headerBar.addView(titleRow);

        RelativeLayout iconLayout = new RelativeLayout(context);
        iconLayout.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        titleRow.addView(iconLayout);

        TextView iconLine = new TextView(context);
        // The line is 1 px wide and half the box high, centred horizontally at the bottom of the
        // icon box, with the icon view laid over the whole box.
        RelativeLayout.LayoutParams iconLineParams = new RelativeLayout.LayoutParams(1, size / 2);
        iconLineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iconLine.setLayoutParams(iconLineParams);
        iconLine.setBackgroundColor(context.getResources().getColor(R.color.app_style));
        iconLayout.addView(iconLine);

        ImageView icon = new ImageView(context);
        icon.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        icon.setScaleType(ImageView.ScaleType.CENTER);
        iconLayout.addView(icon);

        TextView title = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
        titleParams.leftMargin = 5;
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        title.setLayoutParams(titleParams);
        title.setTextColor(Color.rgb(69, 69, 69));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        title.setText(sectionName);
        titleRow.addView(title);

        addItemColumns(headerBar, sectionJson.getDatas());

        return headerBar;
    }

    /**
     * Shows at most the first three entries, with a divider between neighbours: two entries give
     * label, divider, label. A null or empty list adds nothing. The group is aligned to the right
     * edge and centred vertically.
     */
    private void addItemColumns(RelativeLayout headerBar, List<SectionJsonData> datas) {
        if (datas != null) {
            LinearLayout noDataColumnsTextView = null; // 栏目block上的上面三项数据
            LinearLayout ll_item = null;
            if (!datas.isEmpty()) {
                ll_item = new LinearLayout(context);
                noDataColumnsTextView = ll_item;
                noDataColumnsTextView.addView(createItemLabel(datas.get(0)));
            }
            if (datas.size() > 1) {
                noDataColumnsTextView.addView(createDivider());
                noDataColumnsTextView.addView(createItemLabel(datas.get(1)));
            }
            if (datas.size() > 2) {
                noDataColumnsTextView.addView(createDivider());
                noDataColumnsTextView.addView(createItemLabel(datas.get(2)));
            }

            if (noDataColumnsTextView != null) {
                headerBar.addView(noDataColumnsTextView);
                RelativeLayout.LayoutParams columnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                columnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                columnParams.addRule(RelativeLayout.CENTER_VERTICAL);
                noDataColumnsTextView.setLayoutParams(columnParams);
            }
        }

    }

    /**
     * Clicking the label opens SectionActivity with the entry's parent flag and id.
     */
    private View createItemLabel(final SectionJsonData item) {
        TextView textContent = new TextView(context);
        textContent = new TextView(context);
        textContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        textContent.setTextColor(Color.rgb(120, 79, 46));
        textContent.setText(item.getName());
        textContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SectionActivity.class);
                intent.putExtra("parent", item.isParent());
                intent.putExtra("id", item.getId());
                context.startActivity(intent);
            }
        });
        return textContent;
    }

    private View createDivider() {
        TextView line = new TextView(context);
        line.setBackgroundColor(Color.rgb(120, 79, 46));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ApiHelper.dpToPx(context, 1.0F),
                ViewGroup.LayoutParams.MATCH_PARENT);
        lineParams.setMargins(15, 0, 15, 0);
        line.setLayoutParams(lineParams);
        return line;
    }

// 显示table标签
    private void setupTable(ImageLoader il) {
        // Sets the column count and adapter by mode: 6 gives 2 columns, 8 and 11 give 3, and these
        // three get a GridItemAdapter that is told the mode. Mode 9 gives 1 column with a
        // RankListAdapter. Any other mode leaves the adapter null.
        this.tableView = new TableView(context);
        tableView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tableView.setOnItemClickListener(new TableView.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Each adapter item is expected to be a SectionContentInfo, which is handed to
                // ContentLauncher.
                ContentLauncher.launch(context, (SectionContentInfo) adapter.getItem(position));
            }
        });
        switch (showMode) {
            case 6:
                tableView.setNumColumns(2);
                tableView.setPadding(20, 0, 0, 0);
                this.adapter = new GridItemAdapter(context, il, showMode);
                tableView.setAdapter(this.adapter);
                break;
            case 8:
            case 11:
                tableView.setNumColumns(3);
                tableView.setPadding(20, 0, 0, 0);
                this.adapter = new GridItemAdapter(context, il, showMode);
                tableView.setAdapter(this.adapter);
                break;
            case 9:
                tableView.setNumColumns(1);
                this.adapter = new RankListAdapter(context, il);
                tableView.setAdapter(this.adapter);
                break;
        }
    }

    /**
     * Styles the five fixed slots of the mode-10 layout. The slot item_bottom gets no top padding;
     * every other slot gets 30 px.
     */
    private View styleTableItem(View rv) {
        rv.setPadding(20, 0, 0, 0);

        // The corner offset is the screen width times 0.10625, divided by 10; 1080 px gives 11
        // after truncation.
        int cornerMargin = (int) ((ApiHelper.getScreenWidth(context) * 0.10625) / 10);
        View item = rv.findViewById(R.id.item);
        styleItemFields(item, cornerMargin, false).setPadding(0, 30, 0, 0);

        item = rv.findViewById(R.id.item_top);
        styleItemFields(item, cornerMargin, true).setPadding(0, 30, 0, 0);

        item = rv.findViewById(R.id.item_bottom);
        styleItemFields(item, cornerMargin, true).setPadding(0, 0, 0, 0);

        item = rv.findViewById(R.id.item_left);
        styleItemFields(item, cornerMargin, false).setPadding(0, 30, 0, 0);

        item = rv.findViewById(R.id.item_right);
        styleItemFields(item, cornerMargin, false).setPadding(0, 30, 0, 0);

        return rv;
    }

    /**
     * The stacked flag picks the cast for the name and synopsis params; it must match the parent
     * layout type of those views in each slot, or a ClassCastException is thrown. The slot's views
     * are then handed to the BannerSectionView adapter, so the returned item is already bound.
     */
    private View styleItemFields(View item, int cornerMargin, boolean stacked) {
        ImageView image = (ImageView) item.findViewById(R.id.img);
        ((RelativeLayout.LayoutParams) image.getLayoutParams()).rightMargin = 20;

        ImageView corner = (ImageView) item.findViewById(R.id.corner);
        ((RelativeLayout.LayoutParams) corner.getLayoutParams()).rightMargin = -cornerMargin;

        TextView name = (TextView) item.findViewById(R.id.name);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);

        TextView synopsis = (TextView) item.findViewById(R.id.synopsis);
        synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);

        // Only the top and bottom slots pass true.
        if (stacked) {
            ((RelativeLayout.LayoutParams) name.getLayoutParams()).setMargins(0, 10, 20, 0);
            ((LinearLayout.LayoutParams) synopsis.getLayoutParams()).rightMargin = 20;
        } else {
            ((LinearLayout.LayoutParams) name.getLayoutParams()).setMargins(0, 10, 20, 0);
            ((LinearLayout.LayoutParams) synopsis.getLayoutParams()).setMargins(0, 10, 20, 0);
        }

        ((BannerSectionView) this.adapter).bindItem(item, image, name, synopsis);
        return item;
    }

    public View getView() {
        return rootView;
    }

    /**
     * Fetches the section's contents with start 1 and limit 1000. An unparseable body leaves the
     * adapter unchanged. A missing jsonObject field gives "[]", which empties it.
     */
    private void loadContents(int sectionId) {
        HttpRequest request = new HttpGetRequest(context);
        request.setUrl(ApiHelper.toApiUrl("/topic-service/section/contentList.to"));

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("start", 1);
        params.put("limit", 1000);
        params.put("portalId", ApiHelper.portalId);
        params.put("id", sectionId);
        request.setParams(params);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 resp) {
                JSONObject map = JsonUtils.parseObject(resp.getBody());
                if (map != null) {
                    String js = JsonUtils.getString(map.get("jsonObject"), "[]");

                    List<SectionContentInfo> result = ApiHelper.getGson().fromJson(js,
                            new TypeToken<List<SectionContentInfo>>() {
                            }.getType());
                    if (result != null) {
                        adapter.setContents(result);
                        // setContents alone does not redraw; the notify call is what makes the
                        // table or the slots show the new items.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * May return null when the showmode is not one of those that setupTable or the constructor
     * handle.
     */
    public SectionItem getAdapter() {
        return this.adapter;
    }
}
