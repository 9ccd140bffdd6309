/*
 * Shows a section's videos as a paged, pull-to-refresh list and sends playback, praise, share and
 * section navigation out from each row. A refresh resets pageIndex to 0 and loadContent requests
 * page 1. Each load-more increments pageIndex before requesting the next page. The shared response
 * handler replaces the adapter's items when pageIndex is 0 and appends them otherwise, then
 * enables load-more only while totalCount exceeds the items held. Row clicks hand positions and
 * ids to the ConciseVideoPanel supplied by newInstance.
 */
package smc.ng.activity.main.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.share.ShareActivity;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.gesture.GestureQLXListView;
import com.ng.custom.view.listview.QLXView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.activity.main.home.section.SectionActivity;
import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.access.PraiseManager;
import smc.ng.data.pojo.SectionContentInfo;
import smc.ng.data.pojo.SectionInfo;
import smc.ng.data.pojo.ShareInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.fristvideo.activity.MyLoginActivity;
import smc.ng.player.VideoPlayer;
import app.player.concise.ConciseVideoPanel;

/**
 * 专题／栏目视频播放界面
 *
 */
public class ListVideoPlayerFragment extends Fragment {
    /**
     * Total item count reported by the last response; compared with the loaded count to decide
     * whether more pages exist.
     */
    private int totalCount;
    /**
     * Zero-based page counter shared by the listener and the response handler; 0 means the next
     * response replaces the list.
     */
    private int pageIndex;
    private SectionInfo section;
    private GestureQLXListView videoList;
    private ImageLoader imageLoader;
    private ConciseVideoPanel playerHelper;
    private VideoAdapter adapter;

    /**
     * The panel and the section are stored directly on the new instance and must be set before
     * onCreateView, which reads section immediately.
     */
    public static ListVideoPlayerFragment newInstance(ConciseVideoPanel helper, SectionInfo section) {
        ListVideoPlayerFragment fragment = new ListVideoPlayerFragment();
        fragment.playerHelper = helper;
        fragment.section = section;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageLoader = new ImageLoader(getActivity());
        View rootView = View.inflate(getActivity(), R.layout.pager_main_home_video_list, null);
        adapter = new VideoAdapter();
        videoList = (GestureQLXListView) rootView.findViewById(R.id.video_list);
        videoList.setQLXViewListener(new QLXView.QLXViewListener() {
            @Override
            public void onRefresh() {
                if (!VideoPlayer.isReady()) {
                    VideoPlayer.prepare();
                }

                // Resetting to 0 makes the response replace the adapter's items instead of
                // appending to them.
                pageIndex = 0;
                loadContent(section.getId(), 1, 10);
            }

            @Override
            public void onLoadMore() {
                if (!VideoPlayer.isReady()) {
                    VideoPlayer.prepare();
                }
                // Incremented before the request. start is the 1-based page number, so pageIndex 2
                // requests page 3, limit 10.
                pageIndex++;
                loadContent(section.getId(), pageIndex + 1, 10);
            }
        });
        videoList.setAdapter(adapter);
        // Triggers onRefresh, so the first page loads as soon as the view is created.
        videoList.startRefresh();

        View button = rootView.findViewById(R.id.btn_section);
        // Shown only for a section whose info reports isSection, as on the tab pages.
        button.setVisibility(section.isSection() ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SectionActivity.class);
                intent.putExtra("parent", section.isSectionParent());
                intent.putExtra("id", section.getSectionId());
                startActivity(intent);
            }
        });
        ((RelativeLayout.LayoutParams) button.getLayoutParams()).setMargins(20, 0, 0, 30);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Released here because a new loader is created on each onCreateView.
        imageLoader.release();
        super.onDestroyView();
    }

    /**
     * Sends a GET request for one page of the section's content; start is the page number and
     * limit is the page size.
     */
    private void loadContent(int id, int start, int limit) {
        HttpRequest request = new HttpGetRequest(getActivity());
        request.setUrl(ApiHelper.toApiUrl("/topic-service/section/contentList.to"));
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("start", start);
        params.put("limit", limit);
        params.put("portalId", ApiHelper.portalId);
        params.put("id", id);
        request.setParams(params);
        request.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                JSONObject object = JsonUtils.parseObject(response.getBody());
                if (object != null) {
                    // A missing jsonObject field is read as an empty array, so the page parses to
                    // an empty list rather than failing.
                    String jsonObject = JsonUtils.getString(object.get("jsonObject"), "[]");
                    totalCount = JsonUtils.getInt(object.get("totalCount"));
                    List<SectionContentInfo> result = ApiHelper.getGson().fromJson(jsonObject, new TypeToken<List<SectionContentInfo>>() {
                    }.getType());
                    // A refresh swaps in the parsed list; a load-more appends to it, so pageIndex
                    // must already hold the value used for the request.
                    if (pageIndex == 0) {
                        adapter.items = result;
                    } else {
                        adapter.items.addAll(result);
                    }
                    adapter.notifyDataSetChanged();
                    // E.g. with totalCount 25 and 20 items loaded, load-more stays on; at 25 or
                    // more it is turned off.
                    if (totalCount > adapter.items.size()) {
                        videoList.setPullLoadEnable(true);
                    } else {
                        videoList.setPullLoadEnable(false);
                    }
                }
                // Both indicators are stopped even when the body fails to parse, so a failed
                // request still ends the spinner.
                videoList.stopRefresh();
                videoList.stopLoadMore();
            }
        });
    }

    private class VideoAdapter extends BaseAdapter {
        /**
         * Replaced wholesale by the first page's result and appended to by later pages.
         */
        private List<SectionContentInfo> items = new ArrayList<SectionContentInfo>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getContent(position);
        }

        public SectionContentInfo getContent(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup viewGroup) {
            HashMap<String, View> holder;
            // A view is reused only when it carries the name-to-view map as its tag; otherwise a
            // new row is inflated and given that map.
            if (convertView == null || (holder = (HashMap<String, View>) convertView.getTag()) == null) {
                convertView = View.inflate(getContext(), R.layout.item_main_video_list_fragment, null);
                convertView.setPadding(0, 0, 0, 30);
                convertView.findViewById(R.id.video_bar).setPadding(20, 0, 20, 0);
                TextView videoName = (TextView) convertView.findViewById(R.id.video_name);
                videoName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
                View button = convertView.findViewById(R.id.btn_start);
                // The start button carries the screen_parent view that attach() uses as the player
                // container.
                button.setTag(convertView.findViewById(R.id.screen_parent));

                holder = new HashMap<String, View>();
                holder.put("videoPoster", convertView.findViewById(R.id.video_poster));
                holder.put("btnStart", button);
                holder.put("videoName", videoName);
                holder.put("btnPraise", convertView.findViewById(R.id.btn_praise));
                holder.put("btnComment", convertView.findViewById(R.id.btn_comment));
                holder.put("btnShare", convertView.findViewById(R.id.btn_share));

                convertView.setTag(holder);
            }
            SectionContentInfo content = items.get(position);
            final ImageView poster = (ImageView) holder.get("videoPoster");
            // The placeholder is shown first, so a recycled row never displays the previous row's
            // poster while the new one loads.
            poster.setImageResource(R.drawable.img_nodata_loading_small);
            final String url = ApiHelper.proxyImageUrl(content.getCover(), ApiHelper.screenWidth, 0);
            poster.setTag(url);
            imageLoader.load(url, 0.5625, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(Bitmap bitmap, String url1) {
                    // Only a non-null bitmap whose URL matches the one last requested for this row
                    // is applied.
                    if (bitmap != null && url1.equals(poster.getTag())) {
                        poster.setImageBitmap(bitmap);
                    }
                }
            });
            holder.get("btnStart").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The start button hides itself, and the panel plays inside the screen_parent
                    // view stored in the button's tag within this list.
                    view.setVisibility(View.INVISIBLE);
                    playerHelper.attach(position, (View) view.getTag(), (GestureQLXListView) viewGroup, section.getId(), items.get(position).getId(), items.get(position).getType());
                }
            });
            TextView videoName = (TextView) holder.get("videoName");
            videoName.setText(content.getName());
            // Tapping the title plays the item through the panel without attaching the player to
            // this row.
            videoName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playerHelper.play(position, section.getId(), items.get(position).getId(), items.get(position).getType());
                }
            });
            ImageView praise = (ImageView) holder.get("btnPraise");
            // The praise state is looked up once per item and cached on it via the query flag, so
            // rebinding a row does not ask PraiseManager again.
            if (!content.isQuery()) {
                content.setQuery(true);
                content.setPraise(PraiseManager.getInstance().isPraised(content.getId(), content.getType()));
            }
            if (content.isPraise()) {
                praise.setImageResource(R.drawable.btn_video_player_praise_press);
            } else {
                praise.setImageResource(R.drawable.btn_video_player_praise_default);
            }
            praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Order of checks: login first, then an already-praised item, and only then a
                    // new praise.
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        Toast.makeText(getActivity(), "请登录后使用点赞功能", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), MyLoginActivity.class));
                    } else if (items.get(position).isPraise()) {
                        Toast.makeText(getActivity(), "此视频已点赞！", Toast.LENGTH_SHORT).show();
                    } else {
                        ((ImageView) view).setImageResource(R.drawable.btn_video_player_praise_press);
                        PraiseManager.getInstance().praiseContent(getActivity(), items.get(position).getId(), items.get(position).getType());
                        items.get(position).setPraise(true);
                    }
                }
            });
            // The comment button starts playback the same way the title does.
            holder.get("btnComment").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playerHelper.play(position, section.getId(), items.get(position).getId(), items.get(position).getType());
                }
            });
            holder.get("btnShare").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SectionContentInfo item = items.get(position);
                    ShareInfo shareInfo = new ShareInfo(getContext(), item.getOriginalName(),
                            item.getType());
                    shareInfo.setName(item.getName());
                    shareInfo.setDescription(item.getDescription());
                    shareInfo.setPoster(item.getCover());
                    shareInfo.setUrl(item.getType(), item.getId(), item.getSectionId());
                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                    // The share details cross to ShareActivity as a JSON string under
                    // "share_info", and that screen slides in from the bottom.
                    intent.putExtra("share_info", ApiHelper.getGson().toJson(shareInfo));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, 0);
                }
            });
            return convertView;
        }
    }
}
