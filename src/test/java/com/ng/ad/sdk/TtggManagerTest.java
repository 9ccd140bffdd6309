/*
 * Checks that TtggManager.init saves the product id and applies the server's config. It waits
 * until the stored score reads 7, then expects a view interval of 45 and the saved id.
 */
package com.ng.ad.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ng.ad.AdStand;
import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.ClientProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AdServer;

@RunWith(RobolectricTestRunner.class)
public class TtggManagerTest {

    /** Init stores the ids and syncs the server's config. */
    @Test
    public void initSyncsConfig() throws Exception {
        // start() clears the SDK's init flag, so the explicit init below is not skipped.
        AdStand.start("YOUR_TTGG_APP_ID");
        Application app = RuntimeEnvironment.getApplication();
        TtggManager.init(app, "YOUR_TTGG_APP_ID", "YOUR_TTGG_APP_KEY", false);
        AdStand.await("config synced", () -> AppDataStore.getScores(app) == 7);
        assertEquals(45, ClientProfile.adkViewInterval);
        assertEquals("YOUR_TTGG_APP_ID", AppDataStore.getAppProdId(app));
    }

}
