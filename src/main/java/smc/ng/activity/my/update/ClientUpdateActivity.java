/*
 * Polls the download task for the url every 500 ms on the main thread, using a runnable that
 * reposts itself, and shows the percentage and the sizes. Polling ends when the download fails,
 * when it finishes (which starts the APK install and closes the screen), or in onDestroy.
 */
package smc.ng.activity.my.update;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ng.custom.util.FileExtensionUtil;

import java.io.File;

import smc.ng.data.ApiHelper;
import smc.ng.data.downloader.core.Downloader;
import smc.ng.data.downloader.manager.DownloadTaskManager;
import smc.ng.fristvideo.a.R;

/**
 * Shows the progress of the client update download (extras "name" and "url") that the download
 * service runs, and installs the APK when it is complete.
 */
public class ClientUpdateActivity extends Activity {
	private String url;
	private ProgressBar progressBar;
	private TextView messageView;
	private Handler handler = new Handler();

	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			// The service registers the task when it starts, so it may not be there yet.
			Downloader downloader = DownloadTaskManager.getInstance().getDownloader(url);
			// Failure is checked first. It stops the polling but leaves the screen open showing
			// the message.
			if (downloader != null && downloader.isFailed()) {
				messageView.setText("下载失败，请稍后重试");
				return;
			}
			if (downloader != null && downloader.isFinished()) {
				progressBar.setProgress(100);
				messageView.setText("下载完成");
				ApiHelper.installApk(ClientUpdateActivity.this,
						new File(downloader.getFileDirectory(), downloader.getFileName()).getAbsolutePath());
				finish();
				return;
			}
			// A size of 0, meaning not known yet, shows the generic text instead, which also
			// avoids dividing by zero.
			if (downloader != null && downloader.getSize() > 0) {
				// Multiplying before dividing, in long arithmetic, keeps the fraction: 3 MB
				// completed out of 12 MB gives 3*100/12 = 25.
				progressBar.setProgress((int) (downloader.getCompletedSize() * 100 / downloader.getSize()));
				messageView.setText(FileExtensionUtil.formatSize(downloader.getCompletedSize()) + "/"
						+ FileExtensionUtil.formatSize(downloader.getSize()));
			} else {
				messageView.setText("正在下载...");
			}
			// Reposts only while the task is neither failed nor finished.
			handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_update);
		url = getIntent().getStringExtra("url");
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		titleView.setText(getIntent().getStringExtra("name"));
		progressBar = (ProgressBar) findViewById(R.id.progress);
		messageView = (TextView) findViewById(R.id.message);
		// Posted rather than run directly, so the first check happens after onCreate returns.
		handler.post(refresh);
	}

	@Override
	protected void onDestroy() {
		// The download goes on in the service; only the display stops.
		handler.removeCallbacks(refresh);
		super.onDestroy();
	}
}
