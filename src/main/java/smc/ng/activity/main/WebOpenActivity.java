/*
 * Handles deep links with the app's custom scheme: it reads id, contentType and sectionId from the
 * query, makes sure the video player is prepared, and hands them to ContentLauncher. Any other
 * intent finishes this activity at once. When the user comes back to it from the launched content,
 * it replaces itself with MainActivity.
 */
package smc.ng.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.yixia.camera.R;

import smc.ng.data.ApiHelper;
import smc.ng.data.access.ContentLauncher;
import smc.ng.player.VideoPlayer;

public class WebOpenActivity extends Activity {
    private boolean launchedFromScheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toast.makeText(this, getResources().getString(R.string.app_name) + "启动中...", Toast.LENGTH_SHORT).show();
        Intent intent = getIntent();
        // Both the scheme and the data URI must be present; query values that are absent fall back
        // to 0.
        if ("egdtv.znbdapp".equals(intent.getScheme()) && intent.getData() != null) {
            Uri uri = intent.getData();
            int contentId = ApiHelper.parseIntOrDefault(uri.getQueryParameter("id"), 0);
            int contentType = ApiHelper.parseIntOrDefault(uri.getQueryParameter("contentType"), 0);
            int sectionId = ApiHelper.parseIntOrDefault(uri.getQueryParameter("sectionId"), 0);
            launchedFromScheme = true;
            // The player is prepared before the content screen opens, because that screen may
            // start playback.
            if (!VideoPlayer.isReady()) {
                VideoPlayer.prepare();
            }

            ContentLauncher.launchByType(this, contentType, sectionId, contentId);
        } else {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a scheme launch redirects: MainActivity is brought forward with CLEAR_TOP and
        // SINGLE_TOP, and this activity finishes, so going back from the content lands on the main
        // screen.
        if (launchedFromScheme) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
}
