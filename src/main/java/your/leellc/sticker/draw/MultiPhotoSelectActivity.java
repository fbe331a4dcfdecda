/*
 * Lets the user pick photos from the device's image store and records the pick in DrawConfig's
 * shared photo cache. onCreate lists image paths newest first and builds a fresh
 * DrawConfig.selectedMap keyed by grid position, marking paths the cache already holds. Taps
 * toggle that map, and PhotoAdapter reads it to colour each cell. OK runs storeChosen to make the
 * cache slots match the pick, then returns RESULT_OK with no data, so the caller reads the result
 * from DrawConfig.
 */
package your.leellc.sticker.draw;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Grid of the device's photos. A tap selects or unselects a photo, up to the limit; OK puts the
 * chosen paths into the photo cache slots, frees the others and returns RESULT_OK.
 */
public class MultiPhotoSelectActivity extends BaseActivity {

	/** Intent extra: the most photos that can be chosen. */
	static final String EXTRA_MAX = "max";
	/** The largest grid template holds 15 photos. */
	static final int MAX_PHOTOS = 15;

	public interface SelectListener {
	}

	/**
	 * Image paths in query order; an index here is both the grid position and the key in
	 * DrawConfig.selectedMap.
	 */
	ArrayList<String> photoPaths = new ArrayList<String>();
	/**
	 * Taken from EXTRA_MAX, or MAX_PHOTOS when the caller passes none; the decorate entry of
	 * Menu1Activity passes 1.
	 */
	int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiphoto);
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		maxCount = getIntent().getIntExtra(EXTRA_MAX, MAX_PHOTOS);

		// A null cursor leaves the grid empty, and pressing OK then frees every cached photo.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_data" }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		DrawConfig.selectedMap = new SparseBooleanArray();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Photos already in the cache start selected.
				if (DrawConfig.isCached(path)) {
					// Stored before the add, so photoPaths.size() is the position this path is
					// about to take.
					DrawConfig.selectedMap.put(photoPaths.size(), true);
				}
				photoPaths.add(path);
			}
			cursor.close();
		}

		GridView grid = (GridView) findViewById(R.id.gridPhotos);
		final PhotoAdapter adapter = new PhotoAdapter(this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				boolean selected = DrawConfig.selectedMap.get(position);
				// Unselecting is always allowed, but a tap on an unchosen photo is ignored at the
				// limit. With a limit of 1, the first photo must be tapped off before a second can
				// be chosen.
				if (!selected && countChosen() >= maxCount) {
					return;
				}
				DrawConfig.selectedMap.put(position, !selected);
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btnPhotoSelectOK).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				storeChosen();
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Walks every position, since SparseBooleanArray.get answers false for keys never stored.
	 */
	int countChosen() {
		int count = 0;
		for (int i = 0; i < photoPaths.size(); i++) {
			if (DrawConfig.selectedMap.get(i)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Frees the cache slots of photos no longer chosen, then gives each newly chosen photo a free
	 * slot. Its bitmap is loaded later by FingerDrawActivity.loadPhotos.
	 */
	void storeChosen() {
		ArrayList<String> chosen = new ArrayList<String>();
		for (int i = 0; i < photoPaths.size(); i++) {
			if (DrawConfig.selectedMap.get(i)) {
				chosen.add(photoPaths.get(i));
			}
		}
		// Runs before allocation, so a slot released here is already marked unused when the new
		// paths are placed.
		for (int i = 0; i < DrawConfig.cacheUsed.length; i++) {
			if (DrawConfig.cacheUsed[i] && !chosen.contains(DrawConfig.cacheKeys[i])) {
				if (DrawConfig.bitmapCache[i] != null) {
					DrawConfig.bitmapCache[i].recycle();
					DrawConfig.bitmapCache[i] = null;
				}
				DrawConfig.cacheUsed[i] = false;
				DrawConfig.cacheKeys[i] = "";
			}
		}
		for (String path : chosen) {
			if (!DrawConfig.isCached(path)) {
				// When allocateSlot returns a negative value, the path gets no slot.
				int slot = DrawConfig.allocateSlot();
				if (slot >= 0) {
					DrawConfig.cacheKeys[slot] = path;
				}
			}
		}
		// Set on every OK; the decorate path in Menu1Activity clears it again.
		DrawConfig.photosChanged = true;
	}

	class PhotoAdapter extends BaseAdapter {
		private Context context;

		PhotoAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return photoPaths.size();
		}

		public Object getItem(int position) {
			return photoPaths.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a new cell gets its size, crop and padding. The padding leaves a border of the
			// background colour set below.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				int size = (int) HorizontalLayoutIcon.dpToPx(100, context);
				int padding = (int) HorizontalLayoutIcon.dpToPx(4, context);
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(padding, padding, padding, padding);
			}
			// A chosen photo is framed in green.
			imageView.setBackgroundColor(DrawConfig.selectedMap.get(position) ? Color.rgb(51, 204, 51) : Color.TRANSPARENT);
			// The background is set on every call, so a reused cell never keeps the previous
			// position's colour.
			imageLoader.displayImage("file://" + photoPaths.get(position), imageView);
			return imageView;
		}
	}
}
