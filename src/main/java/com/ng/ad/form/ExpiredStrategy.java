/*
 * A Runnable that prunes one ad type's form cache, chosen by the type number fixed at
 * construction. Type 0 goes to AdFormBucket, 3 to FocusFormBucket, and 5 and 6 to the natives and
 * kakari FormBucket.
 */
package com.ng.ad.form;

import com.ng.ad.sdk.banner.AdFormBucket;
import com.ng.ad.sdk.focus.FocusFormBucket;

/**
 * Clears the expired and unusable forms from one ad type's cache.
 */
public final class ExpiredStrategy implements Runnable
{
    private final int formType;

    public ExpiredStrategy(int formType)
    {
        this.formType = formType;
    }

    @Override
    public void run()
    {
        // Each case drops the expired forms before the unusable ones; an unlisted type does
        // nothing.
        switch (formType)
        {
            case 0:
                AdFormBucket.getInstance().removeExpired();
                AdFormBucket.getInstance().removeUnavailable();
                break;
            case 3:
                FocusFormBucket.getInstance().removeExpired();
                FocusFormBucket.getInstance().removeInvalid();
                break;
            case 5:
                com.ng.ad.sdk.natives.FormBucket.getInstance().removeExpired();
                com.ng.ad.sdk.natives.FormBucket.getInstance().removeInvalid();
                break;
            case 6:
                com.ng.ad.sdk.kakari.FormBucket.getInstance().removeExpired();
                com.ng.ad.sdk.kakari.FormBucket.getInstance().removeUnusable();
                break;
            default:
                break;
        }
    }
}
