/*
 * Tests the SDK's banner, native list item, kakari and focus views, and PrivateManager's banner,
 * native and kakari fetches. The view test puts all four views in one vertical layout, marks the
 * window visible, and waits until the first three each contain an AdView and the focus view has
 * built its pages. It then checks that each form type was requested exactly once. The fetch test
 * stores each listener's result under its own key and checks the type of each.
 */
package com.ng.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ng.ad.AdStand;
import com.ng.ad.model.AdBannerInfo;
import com.ng.ad.model.AdKakariInfo;
import com.ng.ad.model.AdNativeInfo;
import com.ng.ad.sdk.adview.AdView;
import com.ng.ad.sdk.banner.AdBannerView;
import com.ng.ad.sdk.focus.AdFocusView;
import com.ng.ad.sdk.kakari.AdKakariView;
import com.ng.ad.sdk.natives.AdNativeListItemView;
import com.ng.ad.sdk.privates.PrivateManager;
import com.ng.ad.sdk.privates.impl.PrivateGetBannerListener;
import com.ng.ad.sdk.privates.impl.PrivateGetKakariListener;
import com.ng.ad.sdk.privates.impl.PrivateGetNativeListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AdServer;

/** The SDK's own ad views and PrivateManager's raw fetches. */
@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    /**
     * Counts the view and all its descendants that are instances of type, depth first. Example: a
     * layout holding one AdView gives 1 for AdView.class, while View.class counts every view in
     * the tree, root included.
     */
    private static int count(View v, Class<?> type) {
        int n = type.isInstance(v) ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += count(((ViewGroup) v).getChildAt(i), type);
            }
        }
        return n;
    }

    /** Each view, once on screen, fetches its type's forms and shows an ad. */
    @Test
    public void viewsFetchAndShow() throws Exception {
        AdStand.start("YOUR_APP_ID");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        AdBannerView banner = new AdBannerView(activity);
        AdNativeListItemView nativeItem = new AdNativeListItemView(activity);
        AdKakariView kakari = new AdKakariView(activity);
        AdFocusView focus = new AdFocusView(activity);
        for (View v : new View[]{banner, nativeItem, kakari, focus}) {
            root.addView(v);
        }
        activity.setContentView(root);
        root.dispatchWindowVisibilityChanged(View.VISIBLE); // the host reports no window visibility
        AdStand.await("banner, native and kakari ads", () -> count(banner, AdView.class) > 0
                && count(nativeItem, AdView.class) > 0 && count(kakari, AdView.class) > 0);
        // More than three views in the focus view's tree, the focus view itself included, means
        // pages were added.
        AdStand.await("focus pages", () -> count(focus, View.class) > 3);
        for (String type : new String[]{"0", "3", "5", "6"}) {
            // Exactly one request per form type, so no view fetched twice.
            assertEquals(type, 1, AdServer.hits("/api/getform.bin#" + type));
        }
    }

    /** PrivateManager's banner, native and kakari fetches give the app the forms' data. */
    @Test
    public void privateFetches() throws Exception {
        AdStand.start("YOUR_APP_ID");
        // ConcurrentHashMap, because callbacks may arrive on other threads. A failure stores its
        // description under the same key.
        Map<String, Object> got = new ConcurrentHashMap<>();
        PrivateManager.getInstance().getBannerInfo(new PrivateGetBannerListener() {
            public void onSuccess(AdBannerInfo info) { got.put("banner", info); }
            public void onFailed(String desc) { got.put("banner", desc); }
        });
        PrivateManager.getInstance().getNativeInfo(new PrivateGetNativeListener() {
            public void onSuccess(AdNativeInfo info) { got.put("native", info); }
            public void onFailed(String desc) { got.put("native", desc); }
        });
        PrivateManager.getInstance().getKakariInfo(new PrivateGetKakariListener() {
            public void onSuccess(AdKakariInfo info) { got.put("kakari", info); }
            public void onFailed(String desc) { got.put("kakari", desc); }
        });
        // Waits for success or failure alike, so a failed fetch shows up in the instanceof
        // assertions below rather than as a timeout.
        AdStand.await("three fetches", () -> got.size() == 3);
        assertTrue(got.get("banner") instanceof AdBannerInfo);
        assertTrue(got.get("native") instanceof AdNativeInfo);
        assertTrue(got.get("kakari") instanceof AdKakariInfo);
    }
}
