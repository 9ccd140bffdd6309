package smc.ng.data.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.AppContext;
import smc.ng.data.access.LocalSettings.SettingKey;

@RunWith(RobolectricTestRunner.class)
public class LocalSettingsTest {

    @Before
    public void init() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tabOrdersRoundTripPerKey() {
        LocalSettings settings = LocalSettings.getInstance();
        assertNull(settings.getString(SettingKey.home));
        settings.putString(SettingKey.home, "3,8,5");
        settings.putString(SettingKey.mediaSelf, "0,856");
        settings.putString(SettingKey.home, "8,3");
        assertEquals("8,3", settings.getString(SettingKey.home));
        assertEquals("0,856", settings.getString(SettingKey.mediaSelf));
    }
}
