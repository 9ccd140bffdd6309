/*
 * Lets the user pick a photo from device images: a grid shows photos and a sliding drawer lists
 * folders. A background thread queries MediaStore for JPEG and PNG images, groups their paths by
 * parent folder name, then posts to the UI thread to fill the folder list and show every path in
 * the grid. Picking a folder records its index and closes and disables the drawer; the close
 * listener then loads that folder, or all paths for index 0, into the grid. Tapping a photo opens
 * PhotoTailorActivity with its path and the forwarded extras.
 */
package smc.ng.activity.photo.album;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.ng.custom.util.image.ImageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import smc.ng.activity.photo.tailor.PhotoTailorActivity;
import smc.ng.data.ApiHelper;
import smc.ng.fristvideo.a.R;

public class PhotoAlbumActivity extends Activity {

	private ImageManager imageLoader;
	private PhotoAdapter photoAdapter;
	private SlidingDrawer slidingDrawer;
	private ListView folderList;
	private FolderAdapter folderAdapter;

	private int selectedFolder;

	private View closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageLoader = new ImageManager(this);

		this.setContentView(R.layout.activity_photo_album);

		// One-tenth of the screen width, e.g. 108 on a 1080-pixel-wide screen, used for the top
		// bar height, the grid's bottom margin and the btn_file label height.
		int buttonW = ApiHelper.getScreenWidth(this) / 10;

		View topView = this.findViewById(R.id.top);
		LayoutParams layoutParams = (LayoutParams) topView.getLayoutParams();
		layoutParams.height = buttonW;

		TextView textView = (TextView) topView.findViewById(R.id.btn_back);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.marginLarge);
		textView.setText("取消");
		textView.setOnClickListener(clickListener);
		layoutParams = (LayoutParams) textView.getLayoutParams();
		layoutParams.leftMargin = 20;

		textView = (TextView) topView.findViewById(R.id.title);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		textView.setText("相册");

		GridView gridView = (GridView) findViewById(R.id.photo_list);
		gridView.setHorizontalSpacing(20);
		gridView.setVerticalSpacing(20);
		photoAdapter = new PhotoAdapter(this, imageLoader);
		gridView.setAdapter(photoAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(PhotoAlbumActivity.this, PhotoTailorActivity.class);

				intent.putExtra("photo_path", photoAdapter.getPhotoPath(position));
				intent.putExtra("originator", PhotoAlbumActivity.this.getIntent().getStringExtra("originator"));
				intent.putExtra("tailor_proportion", PhotoAlbumActivity.this.getIntent().getDoubleExtra("tailor_proportion", -1));
				PhotoAlbumActivity.this.startActivity(intent);
			}
		});
		layoutParams = (LayoutParams) gridView.getLayoutParams();
		layoutParams.bottomMargin = buttonW;

		closeButton = findViewById(R.id.btn_close);
		closeButton.setOnClickListener(clickListener);

		slidingDrawer = (SlidingDrawer) findViewById(R.id.sliding_drawer);
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				closeButton.setVisibility(View.VISIBLE);
			}
		});
		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				// The drawer is disabled once a folder has been picked from the list
				if (!slidingDrawer.isEnabled()) {
					// Index 0 holds only a cover path, so the grid takes the merged list from
					// every other folder instead.
					if (selectedFolder == 0) {
						photoAdapter.setPhotoPaths(folderAdapter.getAllPaths());
					} else {
						photoAdapter.setPhotoPaths(folderAdapter.getFolder(selectedFolder).getPaths());
					}
				}
				closeButton.setVisibility(View.INVISIBLE);
			}
		});
		// The drawer takes 80 percent of the screen height, e.g. 1600 of 2000 pixels.
		int height = (int) (ApiHelper.getScreenHeight(this) * 0.8d);
		slidingDrawer.getLayoutParams().height = height;

		textView = (TextView) findViewById(R.id.btn_file);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApiHelper.textSize);
		textView.setText("相册管理器");
		LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
		linearLayoutParams.height = buttonW;

		folderList = (ListView) findViewById(R.id.folder_list);
		folderAdapter = new FolderAdapter(this, imageLoader);
		folderList.setAdapter(folderAdapter);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is stored before the drawer closes because onDrawerClosed reads
				// it, and that listener treats a disabled drawer as the sign that the close came
				// from a pick.
				selectedFolder = position;
				slidingDrawer.animateClose();
				slidingDrawer.setEnabled(false);
			}
		});

		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
				// Both queries fill the same map, so internal and external folders with the same
				// name merge into one entry; path keeps only the result of the last query run.
				String path = queryImages(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "mime_type=? or mime_type=?", new String[] { "image/jpeg", "image/png" }, map);

				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					path = queryImages(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "mime_type=? or mime_type=?", new String[] { "image/jpeg", "image/png" }, map);
				}

				final ArrayList<PhotoFolder> folders = new ArrayList<PhotoFolder>();

				// The first entry stands for all images; its single path serves as the cover
				ArrayList<String> paths = new ArrayList<String>();
				// The cover is the last row the last query read; with the newest-first order that
				// is the oldest image, or null when that query returned no rows.
				paths.add(path);
				folders.add(new PhotoFolder(null, paths));
				int count = 0;
				// HashMap iteration order is unspecified, so folder order after the first entry is
				// not fixed; a folder holding 12 images is named with a "(12)" suffix.
				for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
					count += entry.getValue().size();
					folders.add(new PhotoFolder(entry.getKey() + "(" + entry.getValue().size() + ")", entry.getValue()));
				}
				// The total counts only kept paths: folders of 12 and 5 images give 17.
				folders.get(0).setName("所有图片(" + count + ")");
				// Adapters are updated on the UI thread through the list's post, since this code
				// runs on the worker thread.
				folderList.post(new Runnable() {

					@Override
					public void run() {
						folderAdapter.setFolders(folders);
						photoAdapter.setPhotoPaths(folderAdapter.getAllPaths());
					}
				});
			}
		}).start();
	}

	@Override
	protected void onDestroy() {

		imageLoader.release();

		super.onDestroy();
	}

	/**
	 * Reads each row's DATA path, keeps files whose length is above zero (missing files also
	 * report 0) and adds them under the parent directory's name, so two directories with the same
	 * name share one list. Returns the last path read, even a skipped one, or null when the cursor
	 * has no rows.
	 */
	private String queryImages(Uri uri, String selection, String[] selectionArgs, HashMap<String, ArrayList<String>> map) {
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, "date_added desc");
		String path = null;
		while (cursor.moveToNext()) {
			path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			File file = new File(path);
			if (file.length() > 0) {
				String name = file.getParentFile().getName();
				if (map.containsKey(name)) {
					map.get(name).add(path);
				} else {
					ArrayList<String> paths = new ArrayList<String>();
					paths.add(path);
					map.put(name, paths);
				}
			}
		}
		cursor.close();

		return path;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_back:
				PhotoAlbumActivity.this.finish();
				break;
			case R.id.btn_close:
				// Closing here leaves the drawer enabled, so onDrawerClosed keeps the current
				// grid.
				slidingDrawer.animateClose();
				break;
			default:
				break;
			}
		}
	};
}
