/*
 * Lists the current account's local media files. onCreate first builds the per-account folders,
 * then collects the matching files recursively and turns each path into a row holding the name,
 * modified time, size and, for pictures only, a downscaled thumbnail. The inner adapter and click
 * listener both read the same data list, and that list is built only once, in onCreate. Both the
 * back button and the back key go to the main menu. A tap on a recording passes its row position,
 * which is its index in data and in the sorted path order from GetMatchExtFiles.
 */
package com.ixveDex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennera.sipfortongli.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Local snapshots (.jpg in Config.UserImageDir) or, with extra "isImage" false, local recordings
 * (.mp4 in Config.UserVideoDir). A recording opens AcVideoDetail at the same index.
 */
public class AcMediaList extends Activity {
	/**
	 * Thumbnail keeps doubling the sample size while both sides, halved again, stay at 96 pixels
	 * or more, so the shorter side of the result lands between 96 and 191 pixels.
	 */
	private static final int THUMB_SIZE = 96;

	/**
	 * Read once from the "isImage" extra, which defaults to true. It chooses the folder, the
	 * title, whether thumbnails are decoded and whether a tap opens a detail screen.
	 */
	private boolean isImage;
	private List<MediaListItem> data = new ArrayList<MediaListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_media_list);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		isImage = getIntent().getBooleanExtra("isImage", true);

		// This must run before the folder fields are read below, because it is what sets
		// UserImageDir and UserVideoDir.
		Config.InitUserDir(StreamData.ServerAddress, StreamData.UserName, StreamData.Password);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(isImage ? R.string.main_category_image : R.string.main_category_video);

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoBack();
			}
		});
		findViewById(R.id.btnEdit).setVisibility(View.GONE);

		List<String> files = isImage ? LocalFile.GetMatchExtFiles(Config.UserImageDir, "jpg")
				: LocalFile.GetMatchExtFiles(Config.UserVideoDir, "mp4");
		// A null result (the folder can't be read) and an empty result both show the toast, and
		// the list is still shown with no rows.
		if (files == null || files.size() == 0) {
			Toast.makeText(this, R.string.none_files, Toast.LENGTH_SHORT).show();
		} else {
			for (String path : files) {
				data.add(CreateItem(path));
			}
		}

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new MediaAdapter(this));
		list.setOnItemClickListener(new OnItemClick());
	}

	private MediaListItem CreateItem(String path) {
		File file = new File(path);
		MediaListItem item = new MediaListItem();
		item.fileName = file.getName();
		// The size is rounded up to whole KB: 1 byte gives (1+1023)/1024 = 1 KB, 1025 bytes gives
		// 2 KB, and 0 bytes gives 0 KB.
		item.description = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()))
				+ "  " + (file.length() + 1023) / 1024 + " KB";
		if (isImage) {
			// Recordings keep bmp null, because getView shows a fixed icon for them.
			item.bmp = Thumbnail(path);
		}
		return item;
	}

	// decodes the picture scaled down to about THUMB_SIZE pixels; null when it can't be read
	private static Bitmap Thumbnail(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, this first decode only fills outWidth and outHeight and
		// reads no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// For 1920x1080: 960/540 passes, so sample becomes 2; 480/270 passes, so 4; 240/135
		// passes, so 8; 120/67 fails. With sample 8 the bitmap is 240x135. If the file can't be
		// read, the sizes are not positive, so sample stays 1 and the second decode returns null.
		while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Starts the main menu explicitly before finishing, so leaving this list never depends on what
	 * is below it on the stack.
	 */
	public void GoBack() {
		startActivity(new Intent(this, AcMainMenu.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default back handling doesn't finish the screen
		// without reopening the menu.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// snapshots have no detail screen
			if (!isImage) {
				// Finishing this list leaves AcVideoDetail on top, so leaving the detail screen
				// doesn't return here.
				startActivity(new Intent(AcMediaList.this, AcVideoDetail.class).putExtra("index", position));
				finish();
			}
		}
	}

	class MediaAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MediaAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, and convertView is not reused.
			View view = inflater.inflate(R.layout.media_list_item, null);
			MediaListItem item = data.get(position);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			if (isImage) {
				img.setImageBitmap(item.bmp);
			} else {
				img.setImageResource(R.drawable.channel);
			}
			((TextView) view.findViewById(R.id.tvName)).setText(item.fileName);
			((TextView) view.findViewById(R.id.tvContent)).setText(item.description);
			return view;
		}
	}
}
