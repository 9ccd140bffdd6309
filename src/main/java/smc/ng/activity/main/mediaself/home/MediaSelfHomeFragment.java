/*
 * Shows one tab of a self-media profile: a paged, single-column list of one content type, or an
 * empty-state message when the profile's count for that type is zero. newInstance hands over the
 * type, user id, profile info, ownership flag and a video panel. onCreateView picks the empty path
 * or the list path, and the list path starts a refresh that calls loadPage for page 1.
 * Pull-to-refresh and load-more move pageIndex, which the response handler reads to decide whether
 * to replace or append the adapter's contents. updateContent and removeContent let the host edit
 * items after loading.
 */
package smc.ng.activity.main.mediaself.home;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.custom.util.JsonUtils;
import com.ng.custom.util.http.HttpCallback;
import com.ng.custom.util.http.HttpGetRequest;
import com.ng.custom.util.http.HttpRequest;
import com.ng.custom.util.http.HttpResponse2;
import com.ng.custom.util.image.ImageLoader;
import com.ng.custom.view.recyclerview.QLRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.MediaSelfContent;
import smc.ng.data.pojo.MediaSelfInfo;
import smc.ng.fristvideo.a.R;
import smc.ng.player.VideoPlayer;
import app.player.concise.ConciseVideoPanel;

public class MediaSelfHomeFragment extends Fragment {
    /**
     * Picks both the count that decides emptiness and the type parameter sent with each page
     * request; values 0 to 4 each check one count, and any other value never shows the empty view.
     */
    private int contentType;
    private int userId;
    private MediaSelfInfo info;
    private boolean isOwner;

    private QLRecyclerView listView;
    private MediaSelfHomeAdapter adapter;

    /**
     * The 1-based page number of the latest request; the response handler compares it with 1 to
     * choose between replacing and appending, and steps it back when a load-more response can't be
     * parsed.
     */
    private int pageIndex;
    private ImageLoader imageLoader;

    private View emptyView;
    private ConciseVideoPanel player;

    public static MediaSelfHomeFragment newInstance(int contentType, int userId, MediaSelfInfo info, boolean isOwner, ConciseVideoPanel player) {
        MediaSelfHomeFragment fragment = new MediaSelfHomeFragment();
        fragment.contentType = contentType;
        fragment.userId = userId;
        fragment.info = info;
        fragment.isOwner = isOwner;
        fragment.player = player;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.pager_mediaself_home, null);

        // A contentType outside 0..4 leaves empty false, so the list path runs.
        boolean empty = false;
        switch (contentType) {
            case 0:
                empty = info.getContentCount() == 0;
                break;
            case 1:
                empty = info.getMediaCount() == 0;
                break;
            case 2:
                empty = info.getAudioCount() == 0;
                break;
            case 3:
                empty = info.getAlbumCount() == 0;
                break;
            case 4:
                empty = info.getImgAndTextCount() == 0;
                break;
            default:
                break;
        }

        // Looked up in both branches because removeContent can reveal it later, once the last item
        // is removed.
        emptyView = rootView.findViewById(R.id.scroll_view);
        if (empty) {
            rootView.findViewById(R.id.list_view).setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            showEmptyView();
        } else {
            // On an empty tab, imageLoader, adapter and listView stay null. updateContent and
            // removeContent assume this branch ran.
            imageLoader = new ImageLoader(getActivity());
            adapter = new MediaSelfHomeAdapter(getContext(), !isOwner, imageLoader, player);
            adapter.setLoadMoreBackgroundColor(Color.WHITE);
            listView = (QLRecyclerView) rootView.findViewById(R.id.list_view);
            listView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
            listView.setAdapter(adapter);
            listView.addItemDecoration(new RecyclerView.ItemDecoration() {
                // Spacing scales with screen width, e.g. 1080 px / 37.5 gives 28 px once the
                // double is truncated.
                private int spacing = (int) (ApiHelper.getScreenWidth(listView.getContext()) / 37.5);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int viewType = parent.getChildViewHolder(view).getItemViewType();
                    // the two reserved view types get no offsets
                    if (viewType == 2147483646 || viewType == Integer.MAX_VALUE) {
                        return;
                    }
                    // Only adapter position 1 gets a top gap; every other non-reserved item gets
                    // the gap only below it.
                    if (parent.getChildAdapterPosition(view) == 1) {
                        outRect.top = spacing;
                    }
                    outRect.bottom = spacing;
                }
            });
            listView.setQLRecyclerViewListener(new QLRecyclerView.QLRecyclerViewListener() {
                @Override
                public void onRefresh() {
                    if (!VideoPlayer.isReady()) {
                        VideoPlayer.prepare();
                    }
                    // A refresh restarts at page 1, and that page's response replaces all contents
                    // instead of appending to them.
                    pageIndex = 1;
                    loadPage(pageIndex);
                }

                @Override
                public void onLoadMore() {
                    if (!VideoPlayer.isReady()) {
                        VideoPlayer.prepare();
                    }
                    // pageIndex moves forward before the request; if the response can't be parsed,
                    // the handler steps it back so the next load-more asks for the same page
                    // again.
                    pageIndex++;
                    loadPage(pageIndex);
                }
            });
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private boolean reloadPending;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Once adapter.onScrollChanged returns false, reloadPending stays set and the
                    // call is skipped until the delayed reload has run after scrolling stops.
                    if (!reloadPending && !adapter.onScrollChanged(dy)) {
                        reloadPending = true;
                    }

                    // In portrait, a non-idle player is released once its item's adapter position
                    // falls outside the first-to-last attached children, e.g. visible positions
                    // 5..9 with current index 3 release it.
                    if (!player.isIdle() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        int firstPosition = listView.getChildAdapterPosition(listView.getChildAt(0));
                        int lastPosition = listView.getChildAdapterPosition(listView.getChildAt(listView.getChildCount() - 1));

                        if (firstPosition > player.getCurrentIndex() || player.getCurrentIndex() > lastPosition) {
                            player.release();
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && reloadPending) {
                        // Images reload 100 ms after the list goes idle, and only then is
                        // reloadPending cleared.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.reloadImages();
                                reloadPending = false;
                            }
                        }, 100);
                    }
                }
            });

            listView.startRefresh();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // imageLoader is created only on the list path, so it is null on an empty tab.
        if (imageLoader != null) {
            imageLoader.release();
        }
        super.onDestroyView();
    }


    /**
     * Sizes the empty icon from the screen width: at 1080 px it is 191 px square (1080 / 5.6391
     * truncated), with a 360 px top margin and a 43 px bottom margin.
     */
    private void showEmptyView() {
        int screenWidth = ApiHelper.getScreenWidth(getContext());
        LinearLayout.LayoutParams linearParams;
        linearParams = (LinearLayout.LayoutParams) emptyView.findViewById(R.id.empty_icon).getLayoutParams();
        linearParams.width = (int) (screenWidth / 5.6391);
        linearParams.height = linearParams.width;
        linearParams.topMargin = screenWidth / 3;
        linearParams.bottomMargin = screenWidth / 25;

        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginMedium);
        // Every contentType falls to the default case, so every tab shows the same message.
        switch (contentType) {
            default:
                emptyText.setText("TA还没发布任何内容哦");
                break;
        }
    }

    public void updateContent(MediaSelfContent content) {
        adapter.updateContent(content);
    }

    /**
     * When the last item goes, the empty view is sized and made visible.
     */
    public void removeContent(MediaSelfContent content) {
        adapter.removeContent(content);
        if (adapter._getItemCount() == 0) {
            showEmptyView();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for page `page` with at most 10 items for this user and type; non-owners also send the
     * signed-in user's id as myId.
     */
    private void loadPage(int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("type", contentType);
        params.put("start", page);
        params.put("limit", 10);
        if (!isOwner) {
            params.put("myId", AccountManager.getInstance().getCurrentUserId());
        }

        HttpRequest httpRequest = new HttpGetRequest(getContext());
        httpRequest.setDescription("获取自媒体内容");
        httpRequest.setUrl(ApiHelper.toApiUrl("/topic-service/original/getVideoInfoList.to"));
        httpRequest.setShowProgress(false);
        httpRequest.setParams(params);
        httpRequest.send(new HttpCallback() {
            @Override
            public void onResponse(HttpResponse2 response) {
                JSONObject result = JsonUtils.parseObject(response.getBody());
                if (result != null) {
                    // A missing jsonObject field parses as an empty list, which reports no more
                    // pages and, on page 1, clears the list.
                    String jsonList = JsonUtils.getString(result.get("jsonObject"), "[]");
                    List<MediaSelfContent> contents = ApiHelper.getGson().fromJson(jsonList, new TypeToken<List<MediaSelfContent>>(){}.getType());

                    // A full page of 10 means more may follow, and fewer ends load-more; with
                    // exactly 10 items in total, the second request returns none, setNoMore(true)
                    // runs and nothing is appended.
                    if (contents.size() == 10) {
                        listView.setNoMore(false);
                    } else {
                        listView.setNoMore(true);
                    }

                    // Every item is stamped with the profile's name, avatar and auth name; for
                    // contentType 3 each item is also set to type 3.
                    if (3 == contentType) {
                        for (MediaSelfContent selfContent : contents) {
                            selfContent.setUserName(info.getName());
                            selfContent.setUserImg(info.getHeadImg());
                            selfContent.setAutoName(info.getAuthName());
                            selfContent.setType(3);
                        }
                    } else {
                        for (MediaSelfContent selfContent : contents) {
                            selfContent.setUserName(info.getName());
                            selfContent.setUserImg(info.getHeadImg());
                            selfContent.setAutoName(info.getAuthName());
                        }
                    }

                    if (pageIndex == 1) {
                        adapter.setContents(contents);
                    } else {
                        if (!contents.isEmpty()) {
                            adapter.addContents(contents);
                            // Marks the new items plus the one row before them as changed, e.g. if
                            // getItemCount returns 25 after 10 are added, the range starts at 14
                            // and spans 11.
                            adapter.notifyItemRangeChanged(adapter.getItemCount() - contents.size() - 1, contents.size() + 1);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else if (pageIndex > 1) {
                    pageIndex--;
                }
                // Both the refresh and load-more indicators stop on every response, whatever its
                // outcome.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        });
    }

    /**
     * Ignored on an empty tab, where listView is never set.
     */
    public void setPullRefreshEnabled(boolean enabled) {
        if (listView != null) {
            listView.setEnablePullRefresh(enabled);
        }
    }

}
