/*
 * Exposes two methods to WebView page script: one passes three numeric ids and the held context to
 * ContentLauncher to start content, the other returns the current user's account.
 */
package smc.ng.activity.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import smc.ng.data.access.AccountManager;
import smc.ng.data.access.ContentLauncher;
import smc.ng.data.pojo.UserInfo;

public class PlayerJsBridge {

    private Context context;

    public PlayerJsBridge(Context context)
    {
        this.context = context;
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void play(int ivp, int cid, int vid) {
        ContentLauncher.launchByType(context, ivp, cid, vid);
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public String getPhoneNumberByAndroid()
    {
        UserInfo info      = AccountManager.getInstance().getCurrentUser();
        String phoneNumber = "";
        // Returns an empty string, never null, when no user is signed in or the account is empty.
        if (info != null && !TextUtils.isEmpty(info.getAccount()))
            phoneNumber    = info.getAccount();
        return phoneNumber;
    }
}
