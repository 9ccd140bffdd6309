/*
 * Fetches the splash ad list from the server and keeps the cached openScreen.dat list and its
 * images in step with it. fetchOpenScreen reads the cached list, then, if the network is up, posts
 * a signed request built by buildParams. On code 0 it stores the idle-time settings, rewrites the
 * cache file and prunes stale images. handleResponse then parses the response again and calls
 * saveAds, which filters out installed packages and starts an ImagePreloadTask. The static busy
 * flag is set by the constructor and cleared only in handleResponse.
 */
package com.ng.ad.sdk.open;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.ng.ad.form.AdSizeUtil;
import com.ng.ad.form.FormConfig;
import com.ng.ad.model.AdOpenScreenInfo;
import com.ng.ad.request.HttpClient2;
import com.ng.ad.request.Result;
import com.ng.ad.sign.UrlSigner;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.CommonUtils;
import com.ng.ad.utils.ListUtils;
import com.ng.ad.utils.MyDeviceProfile;
import com.ng.ad.utils.TtggConfig;
import com.ng.ad.utils.TtggLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenScreenAdLoader {
    private final String tag = "Ttgg";
    private Context context;
    /**
     * Product id remembered across loaders. It is empty until the first fetch that finds cached
     * text sets it.
     */
    public static String cachedChannel;
    /**
     * Resolved once in the constructor. The list file and every image live directly under it.
     */
    private String cacheDir;
    public static boolean busy;

    static {
        OpenScreenAdLoader.cachedChannel = "";
    }

    public OpenScreenAdLoader(Context context) {
        super();
        OpenScreenAdLoader.busy = true;
        this.context = context;
        this.cacheDir = CommonUtils.getCacheSubDir(4);
    }

    /**
     * Same containment check as in ImagePreloadTask, used before deleting so a name with ..
     * segments cannot reach files outside the cache directory.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir == null ? "" : dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * getString throws on an entry without bannerPicUrl. That ends the loop silently and leaves
     * the later images in place.
     */
    private void removeCachedImages(JSONObject result) {
        if(result.has("adList")) {
            try {
                JSONArray adBanners = result.getJSONArray("adList");
                int i;
                for(i = 0; i < adBanners.length(); ++i) {
                    File f = new File(this.cacheDir, CommonUtils.getFileNameFromUrl(adBanners.getJSONObject(i).getString("bannerPicUrl")));
                    if(f.exists() && isInsideDir(this.cacheDir, f)) {
                        f.delete();
                    }
                }
            }
            catch(JSONException e) {
            }
        }

        return;
    }

    // Deletes cached files that no longer belong to any banner in the result
    private void deleteStaleImages(JSONObject result) {
        int i;
        File file;
        // Holds the file names to keep. The file named close is also always kept, and empty names
        // are ignored.
        HashSet keeps = new HashSet();
        // A null result does nothing at all.
        if((result) != null) {
            if(result.has("adList")) {
                try {
                    JSONArray adBanners = result.getJSONArray("adList");
                    for(i = 0; i < adBanners.length(); ++i) {
                        // optString gives an empty string for a missing URL, so such entries do
                        // not abort the scan.
                        keeps.add(CommonUtils.getFileNameFromUrl(adBanners.getJSONObject(i).optString("bannerPicUrl")));
                    }
                }
                catch(JSONException e) {
                    // On a malformed adList it tries to delete the cache directory itself and
                    // returns without pruning.
                    file = new File(this.cacheDir);
                    file.delete();
                    return;
                }
            }

            File dir = new File(this.cacheDir);
            String[] names = dir.list();
            if(names != null) {
                int length = names.length;
                for(i = 0; i < length; ++i) {
                    String name = names[i];
                    if((!TextUtils.isEmpty(((CharSequence)name))) && (!keeps.contains(name)) && (!name.equals("close"))) {
                        file = new File(this.cacheDir, name);
                        if(file.exists()) {
                            file.delete();
                        }
                    }

                }
            }

            keeps.clear();
        }
    }

    /**
     * The cached text is used here only for cleanup and is never returned. When offline, response
     * stays null and is handed to handleResponse as such.
     */
    public Result fetchOpenScreen() {
        JSONObject response = null;
        String cachedText = CommonUtils.readTextFile(this.cacheDir, "openScreen.dat");
        if(!CommonUtils.isBlank(cachedText)) {
            JSONObject cached;
            try {
                cached = new JSONObject(cachedText);
            }
            catch(JSONException e) {
                // An unparseable cache file leads to an attempt to delete the cache directory.
                // cached stays null, so image cleanup is skipped.
                File dir = new File(this.cacheDir);
                dir.delete();
                cached = null;
            }

            // The first use in the process records the current product id, so channelChanged stays
            // false until the stored id differs from it.
            if(CommonUtils.isBlank(OpenScreenAdLoader.cachedChannel)) {
                OpenScreenAdLoader.cachedChannel = AppDataStore.getAppProdId(this.context);
            }

            // Cached images of another product id are removed
            boolean channelChanged = OpenScreenAdLoader.cachedChannel.equals(AppDataStore.getAppProdId(this.context)) ? false : true;
            if((channelChanged) && cached != null) {
                try {
                    this.removeCachedImages(cached);
                }
                catch(Exception e) {
                    File dir = new File(this.cacheDir);
                    dir.delete();
                }
            }

        }

        if(CommonUtils.isNetworkAvailable(this.context)) {
            // The values signed by UrlSigner are the same ones then added as the adcount, width
            // and height parameters.
            int adCount = FormConfig.getRetryTimes();
            int width = AdSizeUtil.getSizeForType(4);
            int height = AdSizeUtil.getSizeForTypeAlt(4);
            String manufacturer = MyDeviceProfile.getInstance().manafacturer;
            String sign = UrlSigner.signBannerRequest(adCount, width, height, MyDeviceProfile.getInstance().model, MyDeviceProfile.getInstance().imei, TtggConfig.getInstance().appProdId, TtggConfig.getInstance().appSecret);
            ArrayList<BasicNameValuePair> params = this.buildParams(sign);
            params.add(new BasicNameValuePair("adcount", String.valueOf(adCount)));
            params.add(new BasicNameValuePair("width", String.valueOf(width)));
            params.add(new BasicNameValuePair("height", String.valueOf(height)));
            params.add(new BasicNameValuePair("deviceManufacturerCode", manufacturer));
            params.add(new BasicNameValuePair("searchType", String.valueOf(4)));
            response = new HttpClient2().post("http://203.0.113.10:80/api/getform.bin", params);
            // Code 0 is treated as success, and parseResult also yields 0 for a body with no code
            // and desc pair.
            if(this.parseResult(response).code == 0) {
                JSONObject obj = response.optJSONObject("productInfo");
                // A missing splashMinIdleTime falls back to 180. The value goes to both
                // setOpenScreenSt and setOpenScreenIntervalTime, and the video last time is reset
                // to 0.
                int minIdleTime = obj.optInt("splashMinIdleTime", 180);
                AppDataStore.setOpenScreenSt(this.context, minIdleTime);
                AppDataStore.setOpenScreenIntervalTime(this.context, minIdleTime);
                AppDataStore.setVideoLastTime(this.context, 0L);
                // The old list file is deleted first, so a response without adList leaves no list
                // file behind.
                File cf = new File(this.cacheDir, "openScreen.dat");
                if(cf.exists()) {
                    cf.delete();
                }

                // Pruning runs against the new response, keeping only the images it still
                // references.
                this.deleteStaleImages(response);
                JSONArray adList = response.optJSONArray("adList");
                if(adList != null) {
                    TtggLog.logDebug(this.tag, "adList-----------------" + adList.toString());
                    try {
                        // Only adList is saved, wrapped in a new object. The due time is stamped
                        // with the current wall-clock milliseconds.
                        JSONObject saved = new JSONObject();
                        saved.put("adList", adList);
                        CommonUtils.writeTextFile(this.cacheDir, saved.toString(), "openScreen.dat");
                        AppDataStore.setOpenScreenDueTime(this.context, System.currentTimeMillis());
                    }
                    catch(JSONException e) {
                    }
                }
                else {
                    TtggLog.logError(this.tag, "adList si null");
                }
            }

        }

        return this.handleResponse(response);
    }

    /**
     * The response is parsed a second time here, and ads are converted only on code 0. busy is
     * cleared on every path that reaches the end.
     */
    protected Result handleResponse(JSONObject result) {
        Result r = this.parseResult(result);
        if(r.code == 0) {
            this.saveAds(result, r);
        }

        OpenScreenAdLoader.busy = false;
        return r;
    }

    /**
     * Builds the shared device and app parameters. Latitude and longitude are added only when a
     * location is known, and token only when sign is non-null.
     */
    protected ArrayList<BasicNameValuePair> buildParams(String sign) {
        Location location = MyDeviceProfile.getInstance().location;
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("model", MyDeviceProfile.getInstance().model));
        params.add(new BasicNameValuePair("imei", MyDeviceProfile.getInstance().imei));
        params.add(new BasicNameValuePair("imsi", MyDeviceProfile.getInstance().imsi));
        params.add(new BasicNameValuePair("versoft", "android_v0.9.0"));
        params.add(new BasicNameValuePair("sysVer", String.valueOf(MyDeviceProfile.getInstance().sysVer)));
        params.add(new BasicNameValuePair("appPackageName", TtggConfig.getInstance().getPackageName()));
        params.add(new BasicNameValuePair("productId", TtggConfig.getInstance().appProdId));
        params.add(new BasicNameValuePair("testMode", String.valueOf(TtggConfig.getInstance().testMode)));
        if(location != null) {
            try {
                params.add(new BasicNameValuePair("latitude", String.valueOf(location.getLatitude())));
                params.add(new BasicNameValuePair("longitude", String.valueOf(location.getLongitude())));
            }
            catch(Exception e) {
            }
        }

        params.add(new BasicNameValuePair("channelId", String.valueOf(TtggConfig.getInstance().channelId)));
        params.add(new BasicNameValuePair("net", String.valueOf(CommonUtils.getNetworkTypeCode(this.context))));
        if(sign != null) {
            params.add(new BasicNameValuePair("token", sign));
        }

        return params;
    }

    /**
     * Turns each adList entry into an AdOpenScreenInfo with a fixed delay of 3. Ads whose
     * mcpaPackageName is among the installed user packages are skipped, and a missing name becomes
     * an empty string. data is set even when the list ends up empty, but a JSONException part-way
     * leaves it unset.
     */
    protected void saveAds(JSONObject result, Result response) {
        if(result.has("adList")) {
            try {
                JSONArray adList = result.getJSONArray("adList");
                ArrayList<AdOpenScreenInfo> usedAds = new ArrayList<AdOpenScreenInfo>();
                int i = 0;
                while(i < adList.length()) {
                    JSONObject ad = adList.getJSONObject(i);
                    String pkg = ad.optString("mcpaPackageName", "");
                    // Skip ads for apps that are already installed
                    if(!CommonUtils.getInstalledUserPackages(this.context).contains(pkg)) {
                        AdOpenScreenInfo info = new AdOpenScreenInfo();
                        info.setFormId(ad.optString("id"));
                        info.setImageUrl(ad.optString("bannerPicUrl"));
                        info.setClickUrl(ad.optString("clickEffect"));
                        info.setDelay(3);
                        info.setPackageName(pkg);
                        usedAds.add(info);
                    }

                    ++i;
                }

                if(!ListUtils.isEmpty(usedAds)) {
                    // Downloads start asynchronously, so data can be returned before the images
                    // are on disk.
                    new ImagePreloadTask(usedAds).execute(new Void[0]);
                }

                response.data = usedAds;
            }
            catch(JSONException e) {
            }
        }

        return;
    }

    /**
     * A null result returns a fresh Result untouched. An optCode wrapper is unwrapped first, and
     * code and desc are read only as a pair. For example, {"optCode":{"code":2,"desc":"x"}} gives
     * code 2, while {"adList":[]} gives code 0.
     */
    protected Result parseResult(JSONObject result) {
        Result r = new Result();
        if(result != null) {
            JSONObject optCode = result;
            if(optCode.has("optCode")) {
                optCode = optCode.optJSONObject("optCode");
            }

            if(optCode.has("code") && optCode.has("desc")) {
                try {
                    r.code = optCode.getInt("code");
                    r.desc= optCode.getString("desc");
                }
                catch(Exception e) {
                }

                return r;
            }

            r.code = 0;
        }

        return r;
    }
}
