/*
 * Shows one album's header (poster, title, description, item count) and a grid of its items,
 * loaded for the intent's videoId. Tapping an item opens it, or toggles its selection in edit
 * mode. The delete icon enters edit mode and swaps in a text delete button. That button either
 * leaves edit mode when nothing is selected, or sends the selected ids to deleteAlbum. On success,
 * deleteAlbum leaves edit mode and reloads the album through loadAlbum.
 */
package smc.ng.activity.main.mediaself.home.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.image.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.AlbumItem;
import smc.ng.data.pojo.MediaSelfAlbumInfo;
import smc.ng.fristvideo.a.R;

public class MediaSelfAlbumActivity extends Activity {
    private ImageLoader imageLoader;
    private ImageView posterView;
    private TextView titleView;
    private TextView describeView;
    private TextView classifyView;
    private TextView countView;
    private AlbumAdapter adapter;

    private View deleteButton;
    private TextView deleteListButton;
    private View loadingView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_delete:
                    v.setVisibility(View.INVISIBLE);
                    deleteListButton.setVisibility(View.VISIBLE);
                    adapter.setEditMode(true);
                    break;
                case R.id.btn_delete_list:
                    String selectedIds = adapter.getSelectedIds();
                    // An empty selection acts as cancel: edit mode ends and the icon comes back
                    // without any request.
                    if (TextUtils.isEmpty(selectedIds)) {
                        v.setVisibility(View.INVISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                        adapter.setEditMode(false);
                    } else {
                        // The overlay stays up until deleteAlbum's response handler hides it,
                        // whatever the result.
                        loadingView.setVisibility(View.VISIBLE);
                        deleteAlbum(selectedIds);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediaself_home_album);
        imageLoader = new ImageLoader(this);

        View topView = findViewById(R.id.top);
        // Padding and margins set in this method are raw pixels, not scaled by density or screen
        // width.
        topView.setPadding(20, 30, 20, 30);
        int screenWidth = ApiHelper.getScreenWidth(this);
        posterView = (ImageView) topView.findViewById(R.id.poster);
        RelativeLayout.LayoutParams layoutParams;
        layoutParams = (RelativeLayout.LayoutParams) posterView.getLayoutParams();
        // At 1080 px the poster is 337 px wide and 252 px high, both truncated.
        layoutParams.width = (int) (screenWidth * 0.3125);
        layoutParams.height = (int) (layoutParams.width * 0.75);
        layoutParams.rightMargin = 20;
        // The width is stored as the tag so loadAlbum can ask the image proxy for a poster of that
        // width.
        posterView.setTag(layoutParams.width);

        titleView = (TextView) topView.findViewById(R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
        describeView = (TextView) topView.findViewById(R.id.describe);
        describeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        classifyView = (TextView) topView.findViewById(R.id.classify);
        classifyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        countView = (TextView) topView.findViewById(R.id.count);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);

        adapter = new AlbumAdapter(this, imageLoader);
        GridView gridView = (GridView) findViewById(R.id.video_list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.isEditMode()) {
                    // In edit mode a tap changes the selection instead of opening the item.
                    adapter.toggleSelection(position, (ImageView) view.findViewById(R.id.btn_delete));
                } else {
                    AlbumItem albumItem = adapter.getAlbumItem(position);
                    ContentLauncher.launchByType(view.getContext(), albumItem.getType(), 0, albumItem.getId());
                }
            }
        });

        // Buttons are a tenth of the screen width, e.g. 108 px at 1080; the text delete button is
        // 1.5 times as wide, 162 px.
        int buttonSize = screenWidth / 10;
        View backButton = findViewById(R.id.btn_back);
        layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        layoutParams.width = buttonSize;
        layoutParams.height = buttonSize;
        layoutParams.setMargins(20, 0, 0, 30);
        backButton.setOnClickListener(clickListener);

        deleteButton = findViewById(R.id.btn_delete);
        layoutParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
        layoutParams.width = buttonSize;
        layoutParams.height = buttonSize;
        layoutParams.setMargins(20, 0, 30, 30);
        deleteButton.setOnClickListener(clickListener);

        deleteListButton = (TextView) findViewById(R.id.btn_delete_list);
        deleteListButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
        deleteListButton.setText("删除");
        layoutParams = (RelativeLayout.LayoutParams) deleteListButton.getLayoutParams();
        layoutParams.width = (int)(buttonSize * 1.5);
        layoutParams.height = buttonSize;
        layoutParams.setMargins(20, 0, 30, 30);
        deleteListButton.setOnClickListener(clickListener);

        loadingView = findViewById(R.id.loadding);
        layoutParams = (RelativeLayout.LayoutParams) loadingView.findViewById(R.id.loadding_progress).getLayoutParams();
        // The spinner is a square a fifth of the screen width wide.
        layoutParams.width = ApiHelper.getScreenWidth(this) / 5;
        layoutParams.height = layoutParams.width;

        // A missing videoId extra loads id 0.
        loadAlbum(getIntent().getIntExtra("videoId", 0));
    }

    @Override
    protected void onDestroy() {
        imageLoader.release();
        super.onDestroy();
    }

    /**
     * Asks for up to 1000 items from page 1, ordered by createTime, so one call fills the grid.
     */
    private void loadAlbum(int id) {
        HttpRequest request = new HttpGetRequest(this);
        request.setDescription("获取自媒体专辑内容列表");
        request.setUrl(ApiHelper.toApiUrl("/topic-service/original/getVideoInfoByAlbum.to"));
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("start", 1);
        params.put("limit", 1000);
        params.put("orderBy", "createTime");
        request.setParams(params);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                // A missing layer (body, parsed result or parameterMap) ends the handler with no
                // message, leaving the grid and header unchanged.
                if (response.getBody() == null) {
                    return;
                }
                JSONObject result = JsonUtils.parseObject(response.getBody());
                if (result == null) {
                    return;
                }
                JSONObject parameterMap = JsonUtils.parseObject(result.get("parameterMap"));
                if (parameterMap == null) {
                    return;
                }

                String json = JsonUtils.getString(parameterMap.get("contentList"), "[]");
                List<AlbumItem> items = ApiHelper.getGson().fromJson(json, new TypeToken<List<AlbumItem>>(){}.getType());
                // Items are shown before the header is parsed, so the grid updates even when
                // albumDetai is missing.
                adapter.setItems(items);

                // A missing albumDetai falls back to an empty string, which Gson parses to null,
                // so the header is left unchanged.
                json = JsonUtils.getString(parameterMap.get("albumDetai"), "");
                MediaSelfAlbumInfo albumInfo = ApiHelper.getGson().fromJson(json, MediaSelfAlbumInfo.class);
                if (albumInfo == null) {
                    return;
                }

                imageLoader.load(ApiHelper.proxyImageUrl(albumInfo.getImgpath(), (int)posterView.getTag(), 0), new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                        if (bitmap != null) {
                            posterView.setImageBitmap(bitmap);
                        }
                    }
                });

                titleView.setText(albumInfo.getAlbumname());
                describeView.setText("简介：" + albumInfo.getDescription());
                classifyView.setText("类型：");
                // The count is the number of items returned, which the 1000 limit caps.
                countView.setText("节目数：" + items.size());
            }
        });
    }

    private void deleteAlbum(String ids) {
        HttpRequest request = new HttpGetRequest(this);
        request.setDescription("删除自媒体专辑内容");
        // The selected items are deleted as contents are, their ids joined by commas.
        request.setUrl(ApiHelper.toApiUrl("/topic-service/original/deleteVideoInfo.to"));
        Map<String, Object> params = new HashMap<>();
        params.put("id", ids);
        request.setParams(params);
        request.setShowProgress(false);
        request.setUseCache(false);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                loadingView.setVisibility(View.INVISIBLE);
                JSONObject result = JsonUtils.parseObject(response.getBody());
                JSONObject parameterMap = result == null ? null : JsonUtils.parseObject(result.get("parameterMap"));
                // Success needs the parameterMap message to equal the expected text exactly; any
                // other reply, including an unparseable one, shows a failure toast and leaves edit
                // mode on.
                if (parameterMap != null && "删除成功".equals(JsonUtils.getString(parameterMap.get("message")))) {
                    deleteListButton.setVisibility(View.INVISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    adapter.setEditMode(false);
                    // Refetches the whole album so the grid and the item count both drop the
                    // deleted items.
                    loadAlbum(getIntent().getIntExtra("videoId", 0));
                } else {
                    Toast.makeText(MediaSelfAlbumActivity.this, "删除失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
