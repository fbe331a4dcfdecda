package your.leellc.sticker.draw;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

/**
 * The start screen. It opens the album database and the work folders, and offers each way in:
 * a new drawing, one photo to decorate, a free or a grid collage of photos, and the album.
 */
public class Menu1Activity extends Activity {

	/**
	 * onActivityResult checks only REQUEST_DECORATE; any other code is treated as a collage.
	 */
	static final int REQUEST_DECORATE = 1;
	static final int REQUEST_COLLAGE = 2;

	/**
	 * Stand-in for the ad network's interstitial, which is not part of this build: it shows no ad.
	 */
	public static void showInterstitialAd() {
	}

	/**
	 * Converts dp to pixels with the display density, as HorizontalLayoutIcon.dpToPx does.
	 */
	public static float dpToPx(float dp) {
		// Example: at 480 dpi one dp is 480 / 160 = 3 px, so 36 dp is 108 px. Reads the system
		// display, so it needs no Context.
		return dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu1);

		AlbumDatabaseHelper helper = new AlbumDatabaseHelper(this);
		helper.prepareDatabase();
		helper.openDatabase();
		DrawConfig.initDirectories(this);
		// DrawConfig state is static and outlives this screen, so bitmaps left from earlier work
		// are freed on start.
		DrawConfig.recycleBitmaps();

		// Photos are fitted to the screen until the canvas has measured itself.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		DrawConfig.screenWidth = dm.widthPixels;
		DrawConfig.viewHeight = dm.heightPixels;

		findViewById(R.id.btnMenuDraw).setOnClickListener(menuClick);
		findViewById(R.id.btnMenuDecorate).setOnClickListener(menuClick);
		findViewById(R.id.btnMenuFree).setOnClickListener(menuClick);
		findViewById(R.id.btnMenuGrid).setOnClickListener(menuClick);
		findViewById(R.id.btnMenuAlbum).setOnClickListener(menuClick);
	}

	private View.OnClickListener menuClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Every way in starts a new work: nothing is being modified and no photo is cached.
			DrawConfig.editMode = 0;
			DrawConfig.workMode = 0;
			DrawConfig.collageMode = false;
			DrawConfig.hasPhoto = false;
			DrawConfig.photoRotated = "false";
			// Cached bitmaps of the last work are freed before any new work starts.
			DrawConfig.recycleBitmaps();
			int id = v.getId();
			if (id == R.id.btnMenuDraw) {
				startActivity(new Intent(Menu1Activity.this, FingerDrawActivity.class));
			} else if (id == R.id.btnMenuDecorate) {
				Intent intent = new Intent(Menu1Activity.this, MultiPhotoSelectActivity.class);
				// Decorating takes exactly one photo; the collage entries leave the picker at its
				// default of MAX_PHOTOS.
				intent.putExtra(MultiPhotoSelectActivity.EXTRA_MAX, 1);
				startActivityForResult(intent, REQUEST_DECORATE);
			} else if (id == R.id.btnMenuFree || id == R.id.btnMenuGrid) {
				// Set before picking so the canvas sees which collage kind it opens.
				DrawConfig.isFreeMode = id == R.id.btnMenuFree;
				startActivityForResult(new Intent(Menu1Activity.this, MultiPhotoSelectActivity.class), REQUEST_COLLAGE);
			} else if (id == R.id.btnMenuAlbum) {
				// The cursor is left open in TouchState for the album screen to browse; it is
				// closed here only when the album is empty.
				TouchState.cursor = AlbumDatabaseHelper.sharedDatabase.rawQuery("SELECT * FROM AppUID ORDER BY _id DESC", null);
				if (!TouchState.cursor.moveToFirst()) {
					TouchState.cursor.close();
					Toast.makeText(Menu1Activity.this, R.string.str_noworks, Toast.LENGTH_SHORT).show();
					return;
				}
				// Set only after the empty check, so an empty album leaves editMode at 0.
				DrawConfig.editMode = 1;
				startActivity(new Intent(Menu1Activity.this, GuessActivity.class));
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DrawConfig.countSelected();
		// OK with no photo chosen counts as a cancel: no canvas is opened.
		if (resultCode != RESULT_OK || DrawConfig.selectedCount == 0) {
			return;
		}
		if (requestCode == REQUEST_DECORATE) {
			try {
				// The one decorate photo is read from slot 0. On a read failure nothing is marked
				// and no canvas opens.
				DrawConfig.photoBitmap = DrawConfig.loadPhoto(DrawConfig.cacheKeys[0], false);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			DrawConfig.hasPhoto = true;
			DrawConfig.workMode = 1;
			// The picked photo is the work's photo, not a collage cell to load.
			DrawConfig.photosChanged = false;
		} else {
			// photosChanged stays as storeChosen left it, so the canvas loads the collage cells.
			DrawConfig.collageMode = true;
		}
		startActivity(new Intent(this, FingerDrawActivity.class));
	}
}
