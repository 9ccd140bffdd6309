/*
 * Binds a list of section contents to list rows, each showing a cover image beside a name and a
 * synopsis. The mode given at construction fixes both the image shape drawn in each row and the
 * proportion handed to ImageLoader. Rows are recycled through a HashMap stored as the view tag.
 * Covers load asynchronously, and the image's own tag is used to drop results that arrive after
 * the row has been reused. Contents are set from outside and may be null, which shows an empty
 * list.
 */
package smc.ng.activity.main.home.section;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.proportion.ProportionImageView;

import java.util.HashMap;
import java.util.List;

import smc.ng.data.ApiHelper;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.fristvideo.app.R;

public class SectionContentAdapter extends BaseAdapter {

    private Context context;
    private ImageLoader imageLoader;
    private List<SectionContentInfo> contents;

    /**
     * Mode codes compared against the section's show mode: a square cover, a 16:9 wide cover, and
     * a portrait cover whose height is 1.5 times its width.
     */
    private final int modeSquare = 17;
    private final int modeWide = 18;
    private final int modePortrait = 19;
    /**
     * Fixes the row layout. Any value other than square or portrait gets the wide layout in
     * getView, while heightProportion stays 0.0 for unknown modes because the constructor's
     * default case sets nothing.
     */
    private int showMode;
    private double heightProportion;

    public SectionContentAdapter(Context context, ImageLoader imageLoader,
                                 int mode) {
        this.context = context;
        this.imageLoader = imageLoader;

        switch (mode) {
            case modeSquare:
                heightProportion = 1.0;
                break;
            case modeWide:
                heightProportion = 9.0 / 16.0;
                break;
            case modePortrait:
                heightProportion = 1.5;
                break;
            default:
                break;
        }

        showMode = mode;
    }

    @Override
    public int getCount() {
        return contents == null ? 0 : contents.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, Object> holder;

        // contents must be non-null here; when it is null getCount returns 0, so no rows are
        // requested.
        final SectionContentInfo info = contents.get(position);
        // A row is inflated when there is no recycled view or when the recycled view carries no
        // holder tag.
        if (convertView == null || (holder = (HashMap<String, Object>) convertView.getTag()) == null) {
            convertView = View.inflate(context, R.layout.item_home_section, null);
            convertView.setPadding(20, 30, 20, 30);

            // 图片.
            final ProportionImageView image = (ProportionImageView) convertView.findViewById(R.id.img);
            View textParent = convertView.findViewById(R.id.text_parent);
            LinearLayout.LayoutParams paramsParent = (LinearLayout.LayoutParams) textParent.getLayoutParams();
            // Image and text weights add up to 10 in every mode, so the image takes 28, 25 or 38
            // percent of the row width. The image height is that width times 1.0, 1.5 or 9/16.
            switch (showMode) {
                case modeSquare:
                    ((LinearLayout.LayoutParams) image.getLayoutParams()).weight = 2.8f;
                    image.setHeightProportion(1.0f);
                    paramsParent.weight = 7.2f;
                    break;
            case modePortrait:
                    ((LinearLayout.LayoutParams) image.getLayoutParams()).weight = 2.5f;
                    image.setHeightProportion(1.5f);
                    paramsParent.weight = 7.5f;
                    break;
                default:
                    ((LinearLayout.LayoutParams) image.getLayoutParams()).weight = 3.8f;
                    image.setHeightProportion(9.0f / 16.0f);
                    paramsParent.weight = 6.2f;
                    break;
            }
            image.setHeightProportionType(ProportionImageView.ProportionType.anotherBorder);

            // 边距.
            paramsParent.leftMargin = 20;

            // 名称.
            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);

            // 详情.
            TextView synopsis = (TextView) convertView.findViewById(R.id.synopsis);
            synopsis.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);

            // 设置屏幕适配.
            ((LinearLayout.LayoutParams) synopsis.getLayoutParams()).topMargin = 10;

            // Caching the child views in the tag avoids repeated findViewById calls when the row
            // is reused.
            holder = new HashMap<>();
            holder.put("img", image);
            holder.put("name", name);
            holder.put("synopsis", synopsis);
            convertView.setTag(holder);
        }

        // 图片.
        final ImageView image = (ImageView) holder.get("img");
        // The proxied URL is stored as the tag so the callback below can compare it; if the row
        // has been rebound to another item in the meantime, the late bitmap is ignored.
        image.setTag(ApiHelper.proxyImageUrl(info.getCover(),
                ApiHelper.screenWidth, 0));
        Bitmap bitmap = imageLoader.load(image.getTag().toString(), heightProportion, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(Bitmap result, String url) {
                if (result != null && url.equals(image.getTag().toString())) {
                    image.setImageBitmap(result);
                }
            }
        });
        // When load returns null, a placeholder shows until the callback delivers a matching
        // bitmap.
        if (bitmap == null) {
            image.setImageResource(R.drawable.img_nodata_loading_small);
        }

        // 名称.
        ((TextView) holder.get("name")).setText(info.getName());

        // 详情.
        ((TextView) holder.get("synopsis")).setText(info.getDescription());

        return convertView;
    }

    public List<SectionContentInfo> getContents() {
        return contents;
    }

    /**
     * The list is kept by reference; SectionFragment appends later pages to it directly through
     * getContents and then calls notifyDataSetChanged.
     */
    public void setContents(List<SectionContentInfo> contents) {
        this.contents = contents;
    }

}
