/*
 * Static tuning values for form loading and log upload: two come from ClientProfile, and the rest
 * are fixed numbers, such as the 50-record log cap that FormLogsCollector enforces.
 */
package com.ng.ad.form;

import com.ng.ad.utils.ClientProfile;

public final class FormConfig
{

    public static int getCacheDuration()
    {
        return ClientProfile.logWindow;
    }

    public static int getMaxLogCount()
    {
        return 50;
    }

    public static int getBatchSize()
    {
        return 10;
    }

    // Clamped to the range [20, 80]
    public static int getClampedPercent()
    {
        int interval = ClientProfile.adkViewInterval;
        // Example: 15 gives 20, 50 gives 50, 95 gives 80.
        return interval >= 20 ? (interval > 80? 80:interval):20;
    }

    public static int getRetryTimes()
    {
        return 3;
    }

    public static int getTimeoutSeconds()
    {
        return 8;
    }
}
