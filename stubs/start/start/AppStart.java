/*
 * The app's start on this machine (not a test: it asserts nothing). Robolectric is the host: it
 * starts the server stand-ins (HTTP and FTP), creates the Application from the manifest on a device
 * set up first (StartApplication: Wi-Fi alone, storage mounted), launches the launcher intent and
 * follows each activity that starts, up to the main screen, and runs each service that the app
 * starts; for each screen it prints the activity's name, its visible texts and the services run,
 * and writes a PNG screenshot under target/start/.
 * Run: mvn -q test -Dtest=AppStart
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.FtpStub;
import stubs.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApplication.class)
public class AppStart {

    private static final int MAX_SCREENS = 8;

    /** The stand-ins run before the Application starts, as the servers would. */
    @BeforeClass
    public static void servers() throws Exception {
        StubServer.start();
        FtpStub.start();
    }

    @Test
    public void start() throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            intent = null;
            // Let the screen load: background requests answer and the main looper runs what they post.
            // It is shown after 3 s (while a splash ad is up), and again at the end if it is still the screen.
            File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
            String texts = null;
            StringBuilder services = new StringBuilder();
            for (int i = 0; i < 100 && intent == null && !activity.isFinishing(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                for (String service : Device.runStartedServices(activity)) {
                    services.append("   runs service ").append(service).append('\n');
                }
                intent = shadowOf(activity).getNextStartedActivity();
                if (i == 6 && intent == null) {
                    texts = show(png);
                }
            }
            if (intent == null) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
            if (texts == null || intent == null) {
                texts = show(png);
            }
            // the next screen comes on top: this one stops, or goes when it finished itself
            controller.pause().stop();
            if (activity.isFinishing()) {
                controller.destroy();
            }
            System.out.println("== screen " + screen + ": " + type.getName());
            System.out.println(texts.isEmpty() ? "   (no visible text)" : texts);
            System.out.print(services);
            System.out.println("   screenshot: " + png.getPath());
            // An implicit intent is not resolved here, unlike on Android, which would pick a
            // matching activity from the installed apps, this app's own included; the run ends at
            // it.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("   starts " + intent + " (not an activity of this app)");
                intent = null;
            }
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /** The texts of every window on the screen (the activity's and its dialogs'), and their screenshot. */
    private static String show(File png) throws Exception {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        StringBuilder texts = new StringBuilder();
        java.util.List<View> roots = new java.util.ArrayList<>();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.isShown()) {
                roots.add(root);
                collectTexts(root, texts);
            }
        }
        screenshot(roots, png);
        return texts.toString();
    }

    private static void screenshot(java.util.List<View> roots, File file) throws Exception {
        int width = 1;
        int height = 1;
        for (View root : roots) {
            width = Math.max(width, root.getWidth());
            height = Math.max(height, root.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] at = new int[2];
        for (View root : roots) {
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
