/*
 * The start's Application (named by AppStart's Robolectric config): the device is set up (Wi-Fi
 * alone, storage mounted) before the app's own Application starts, as on a device that starts it.
 */
package start;

import smc.ng.MyApplication;

public class StartApplication extends MyApplication {

    @Override
    public void onCreate() {
        Device.setUp(this);
        super.onCreate();
    }
}
