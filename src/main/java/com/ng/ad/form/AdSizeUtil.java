/*
 * Derives request sizes in pixels from the shorter screen side, so rotating the device does not
 * change them.
 */
package com.ng.ad.form;

import android.util.DisplayMetrics;

import com.ng.ad.utils.TtggConfig;

/**
 * The ad size to request for an ad type, worked out from the screen size (pixels, taking the
 * portrait width as the base).
 */
public final class AdSizeUtil
{

    private static int screenShort()
    {
        DisplayMetrics dm = TtggConfig.getInstance().getAppContext().getResources().getDisplayMetrics();
        // On a 1080×1920 screen this is 1080 in either orientation.
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /** Width. */
    public static int getSizeForType(int type)
    {
        int w = screenShort();
        // Integer math truncates: a short side of 1080 gives 864 for type 9 and 1080 for every
        // other type.
        return type == 9 ? w * 4 / 5 : w;
    }

    /** Height. */
    public static int getSizeForTypeAlt(int type)
    {
        int w = screenShort();
        switch (type)
        {
            case 0:
                // 1080*5/32 is 168.75, truncated to 168.
                return w * 5 / 32;
            case 3:
            case 5:
                return w / 2;
            case 4:
                DisplayMetrics dm = TtggConfig.getInstance().getAppContext().getResources().getDisplayMetrics();
                // Type 4 takes the longer screen side instead, 1920 on that screen.
                return Math.max(dm.widthPixels, dm.heightPixels);
            case 6:
                return w / 8;
            case 9:
                return w * 4 / 5;
            default:
                // Every unlisted type uses the 16:9 height, e.g. 1080*9/16 = 607 after truncation.
                return w * 9 / 16;
        }
    }
}
