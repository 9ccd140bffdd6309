/*
 * Reads and writes per-user playback preferences in a shared preferences file named after the
 * package with a "_settings" suffix. The constructor fixes a user id once, and every key is
 * prefixed with it, so each account and the signed-out state keep separate values. A later login
 * change takes effect only in a new instance. Getters fall back to defaults when nothing is
 * stored, and setters write synchronously with commit.
 */
package smc.ng.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.ng.custom.util.log.DebugLog;

import smc.ng.data.access.AccountManager;
import smc.ng.data.pojo.UserInfo;

public class PlaySettings {

    /**
     * The user's own id for login type 0, the third-party id for any other type, and 0 when no
     * user is current.
     */
    private int userId;
    private Context context = null;
    /**
     * Stored quality values, index-aligned with qualities: 0 maps to the first name, 1 to the
     * second and 3 to the third.
     */
    private final int[] qualityValues = new int[]{0,1,3};
    private final String qualityKey   = "pref_quality";
    private final String barrageKey   = "barrage_status";
    private final String volumeKey    = "volume";
    private final String wifiAutoPlayKey    = "wifi_auto_play";
    private final String noWifiRemindKey    = "no_wifi_play_remind";

    public static final String[] qualities = new String[]{"标清", "高清", "超清"};

    public PlaySettings(Context context)
    {
        this.context = context;
        UserInfo info = AccountManager.getInstance().getCurrentUser();
        if (info != null) {
            if (info.getLoginType() == 0)
                userId = info.getId();
            else
                userId = info.getThirdId();

        } else
            userId = 0;
    }

    private String prefKey(String key)
    {
        return buildKey(userId, key);
    }

    private String buildKey(int userId, String key)
    {
        // For userId 42 and key "volume" this gives "42_volume"; the signed-out state uses the
        // "0_" prefix.
        return userId+"_"+key;
    }

    private android.content.SharedPreferences getPrefs()
    {
        Context appContext = context.getApplicationContext();
        // MODE_MULTI_PROCESS lets a getSharedPreferences call reload the file if another process
        // changed it, and every accessor here fetches the prefs anew.
        return appContext.getSharedPreferences(appContext.getPackageName() + "_settings", Context.MODE_MULTI_PROCESS);
    }

    public boolean isNoWifiPlayRemind()
    {
        android.content.SharedPreferences prefs = getPrefs();
        return prefs.getBoolean(prefKey(noWifiRemindKey),false);
    }

    public void setNoWifiPlayRemind(boolean isRemind)
    {
        android.content.SharedPreferences prefs = getPrefs();
        android.content.SharedPreferences.Editor editor =  prefs.edit();
        editor.putBoolean(prefKey(noWifiRemindKey),isRemind);
        // commit writes to disk before returning; its success result is discarded.
        editor.commit();
    }

    public String getQualityName()
    {
        int qualityValue = getQuality();
        // Index 1 is the fallback, so a stored value outside {0,1,3}, such as 2, yields the second
        // name.
        int index        = 1;
        for (int i = 0; i < qualityValues.length; i++)
        {
            if (qualityValue == qualityValues[i])
            {
                index = i;
                break;
            }
        }
        String qualityName =  qualities[index];

        DebugLog.log("pre","qualityName is "+qualityName);
        return qualityName;
    }


    public int getQuality()
    {
        android.content.SharedPreferences prefs = getPrefs();
        // With nothing stored this returns 1, which getQualityName maps to the second name.
        int defaultQuality        = 1;
        int qualityValue          = prefs.getInt(prefKey(qualityKey), defaultQuality);
        DebugLog.log("pre","quality value is "+qualityValue);
        return qualityValue;
    }

    public int getVolume()
    {
        android.content.SharedPreferences prefs = getPrefs();
        // Volume reads 0 until a value has been set for this user.
        return prefs.getInt(prefKey(volumeKey), 0);
    }

    public void setVolume(int vol)
    {
        android.content.SharedPreferences prefs = getPrefs();
        android.content.SharedPreferences.Editor editor =  prefs.edit();
        editor.putInt(prefKey(volumeKey),vol);
        editor.commit();
    }

    public boolean isBarrageEnabled()
    {
        android.content.SharedPreferences prefs = getPrefs();
        // Like the other flags, barrage reads false until set.
        return prefs.getBoolean(prefKey(barrageKey),false);
    }

    public void setBarrageEnabled(boolean enableBarrage)
    {
        android.content.SharedPreferences prefs = getPrefs();
        android.content.SharedPreferences.Editor editor =  prefs.edit();
        editor.putBoolean(prefKey(barrageKey),enableBarrage);
        editor.commit();
    }

    public  boolean isWifiAutoPlay()
    {
        android.content.SharedPreferences prefs = getPrefs();
        return prefs.getBoolean(prefKey(wifiAutoPlayKey),false);
    }

    public void setWifiAutoPlay(boolean newValue)
    {
        android.content.SharedPreferences prefs = getPrefs();
        android.content.SharedPreferences.Editor editor =  prefs.edit();
        editor.putBoolean(prefKey(wifiAutoPlayKey),newValue);
        editor.commit();
    }
}
