package your.leellc.sticker.draw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would under Robolectric: the menu, the screens it starts, touches,
 * dialogs, and photos offered through a MediaStore provider.
 */
class AppDriver {

	/** Photos offered as MediaStore images, newest first. */
	static final ArrayList<String> photos = new ArrayList<String>();

	/** Answers MediaStore image queries with the paths in {@link #photos}. */
	public static class MediaProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Projection, selection and order are ignored. Rows come in list order, which addPhoto
		 * keeps newest first, like the picker's DATE_ADDED DESC.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The picker asks for "_data" and reads column 0.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			for (String path : photos) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Starts the app at its menu. */
	static Menu1Activity startMenu() {
		// photos is static and would carry over between tests in one JVM.
		photos.clear();
		forgetFileProviderRoots();
		// "media" is the MediaStore authority, so the picker's EXTERNAL_CONTENT_URI query reaches
		// this provider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		return Robolectric.setupActivity(Menu1Activity.class);
	}

	/**
	 * FileProvider keeps the folders it resolved in a static cache, while Robolectric gives each
	 * test new folders: forget them so each test's shares resolve against its own.
	 */
	private static void forgetFileProviderRoots() {
		try {
			// A missing field fails the test at once rather than leaving old roots cached.
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Writes a JPEG photo of one colour, with an EXIF orientation, and offers it in MediaStore. */
	static String addPhoto(String name, int width, int height, int color, int orientation) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Orientation is written after the JPEG is closed, since ExifInterface edits the saved
		// file.
		if (orientation != ExifInterface.ORIENTATION_NORMAL) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		}
		// Inserted at the front so the last photo added is grid position 0.
		photos.add(0, file.getPath());
		return file.getPath();
	}

	/** Opens the activity that {@code from} started last, lays it out and gives it focus. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T openNext(Activity from, Class<T> type) {
		// This takes the intent off the queue; a second call returns the next one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// intent is null when nothing was started.
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("did not start " + type.getSimpleName() + ": " + intent);
		}
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// setup() gives the window no focus, so it is sent by hand.
		activity.onWindowFocusChanged(true);
		idle();
		return activity;
	}

	/** Taps the menu entry and opens the canvas it starts. */
	static FingerDrawActivity newDrawing(Menu1Activity menu) {
		menu.findViewById(R.id.btnMenuDraw).performClick();
		return openNext(menu, FingerDrawActivity.class);
	}

	/**
	 * Taps a menu entry that picks photos, chooses the photos at the given grid positions, presses
	 * OK and returns the result to the menu.
	 */
	static void pickPhotos(Menu1Activity menu, int menuButton, int... positions) {
		menu.findViewById(menuButton).performClick();
		// Peeked, not taken: openNext takes it next, and receiveResult needs it to match the
		// request code.
		Intent intent = shadowOf(menu).peekNextStartedActivityForResult().intent;
		MultiPhotoSelectActivity picker = openNext(menu, MultiPhotoSelectActivity.class);
		choose(picker, positions);
		picker.findViewById(R.id.btnPhotoSelectOK).performClick();
		// Returns the picker's own result code with no data, as the menu reads only the code.
		shadowOf(menu).receiveResult(intent, shadowOf(picker).getResultCode(), null);
		idle();
	}

	static void choose(MultiPhotoSelectActivity picker, int... positions) {
		GridView grid = (GridView) picker.findViewById(R.id.gridPhotos);
		for (int position : positions) {
			// The position doubles as the id, as the adapter's getItemId returns it.
			grid.performItemClick(null, position, position);
		}
	}

	/** Waits for the canvas's photo loading thread, then runs what it posted. */
	static void waitForPhotos() throws InterruptedException {
		// Up to 100 rounds of a 50 ms sleep and 200 ms of looper time. An "I" in the command log
		// marks the photos as laid out.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (DrawConfig.drawCommands.indexOf("I") >= 0) {
				return;
			}
		}
		throw new AssertionError("photos were not laid out");
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** A finger going down at the first point, through the others, and up at the last. */
	static void drag(View view, float... xy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		// Pairs from index 2 on are moves, so xy needs an even length of at least 2. A single pair
		// gives down and up at one point, which is a tap.
		for (int i = 2; i < xy.length; i += 2) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
		idle();
	}

	static void tap(View view, float x, float y) {
		drag(view, x, y);
	}

	/** Presses a button of the dialog shown last, e.g. AlertDialog.BUTTON_POSITIVE. */
	static void answer(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/**
	 * The image the activity shared last: a chooser around ACTION_SEND whose stream is a content
	 * URI of the app's FileProvider, read back through the content resolver.
	 */
	static Bitmap sharedImage(Activity activity) throws Exception {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		// The authority must be the FileProvider's, or the content resolver cannot open the
		// stream.
		assertEquals("your.leellc.sticker.draw.fileProvider", stream.getAuthority());
		return BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream));
	}

	/** Number of pixels that are not fully transparent. */
	static int inked(Bitmap bitmap) {
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// Any alpha above 0 counts, faint stroke edges included.
				if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
					count++;
				}
			}
		}
		return count;
	}

	/** Number of pixels of the given colour, give or take a few steps per channel. */
	static int pixelsOf(Bitmap bitmap, int color) {
		int count = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int p = bitmap.getPixel(x, y);
				// Each channel may be off by up to 23, which allows for JPEG and antialiasing.
				// Alpha is not compared, so transparent pixels with RGB 0 match black.
				if (Math.abs(Color.red(p) - Color.red(color)) < 24 && Math.abs(Color.green(p) - Color.green(color)) < 24
						&& Math.abs(Color.blue(p) - Color.blue(color)) < 24) {
					count++;
				}
			}
		}
		return count;
	}
}
