/*
 * The device that the app runs on under the host, for the start (StartApplication) and the tests:
 * on Wi-Fi alone with its storage mounted (the host's default is a mobile network without the
 * subtype name that the ad SDK reads, and removed storage), and the services that the app starts
 * run, as a device runs them.
 */
package start;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class Device {

    private static int startId;

    private Device() {
    }

    /** Puts the device on Wi-Fi alone, the mobile network disconnected, with its storage mounted. */
    public static void setUp(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Runs each service that the app has started since the last call (the host only records them):
     * the service the intent resolves to in the manifest is created and given the start command.
     * Returns the names of the services run.
     */
    public static List<String> runStartedServices(Context context) throws ClassNotFoundException {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf((Application) context.getApplicationContext()).getNextStartedService()) != null) {
            ResolveInfo resolved = context.getPackageManager().resolveService(intent, 0);
            if (resolved == null) {
                continue;
            }
            Class<? extends Service> type = Class.forName(resolved.serviceInfo.name).asSubclass(Service.class);
            // Each started intent gets a new service instance that is created and then given the
            // start command, unlike Android, which calls onCreate only when the service is not
            // already running and otherwise gives the running instance the new command. These
            // instances are never stopped or destroyed.
            Robolectric.buildService(type, intent).create().startCommand(0, ++startId);
            names.add(type.getName());
        }
        return names;
    }
}
