/*
 * Drives the app from the menu to a new drawing with a stroke, a sticker picked on the sticker
 * grid screen and frame 1 from the icon bar, then checks what pressing save leaves behind: the
 * AppUID row with its thumbnail, zipped command log and border index, the IconPOS rows, and the
 * JPEG in the shared directory. drawAndPressSave is the shared setup. It stops at the save dialog,
 * so each test picks its own answer. A last test checks that an album with no works only shows a
 * toast.
 */
package your.leellc.sticker.draw;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saving a work into the album, sharing it, and the empty album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {

	/**
	 * The drawing activity from the last setup, kept so a test can check it finishes after saving
	 * or hand it to sharedImage.
	 */
	private FingerDrawActivity canvas;

	/** Draws a stroke, places a sticker and frame 1 on a new drawing, presses save; returns the log. */
	private String drawAndPressSave() {
		Menu1Activity menu = AppDriver.startMenu();
		menu.findViewById(R.id.btnMenuDraw).performClick();
		// Built from the intent the menu started, so the test can pause, stop and restart the
		// canvas around the sticker screen as a device would.
		ActivityController<FingerDrawActivity> controller = Robolectric
				.buildActivity(FingerDrawActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		canvas = controller.get();
		canvas.onWindowFocusChanged(true);
		AppDriver.drag(FingerDrawActivity.drawView, 40, 40, 120, 60, 200, 80);
		// Button 43 opens the sticker grid screen (SealActivity), which the canvas leaves for.
		canvas.buttons[43].performClick();
		controller.pause().stop();
		SealActivity grid = AppDriver.openNext(canvas, SealActivity.class);
		((GridView) grid.findViewById(R.id.gridViewi)).performItemClick(null, 0, 0);
		// The canvas comes back to the foreground only after the grid item is clicked, so it picks
		// up the chosen sticker on its return.
		controller.restart().start().resume();
		// Button 25 opens the frame icon bar; child 1 is frame 1, which BorderIndex later records.
		canvas.buttons[25].performClick();
		FingerDrawActivity.iconBar.getChildAt(1).performClick();
		// Taken before saving, so the log can be compared with the copy zipped into the album row.
		String log = DrawConfig.drawCommands.toString();
		assertTrue(log.contains("\nS ") && log.contains("\nI"));
		// Button 14 is save; it opens the dialog the caller answers.
		canvas.buttons[14].performClick();
		return log;
	}

	@Test
	public void saveWritesTheAlbumRowTheIconRowsAndTheJpeg() throws Exception {
		String log = drawAndPressSave();
		AppDriver.answer(AlertDialog.BUTTON_POSITIVE);

		Cursor work = AlbumDatabaseHelper.sharedDatabase.rawQuery(
				"SELECT Filename, Photo, DrawingFile, BorderIndex FROM AppUID", null);
		assertEquals(1, work.getCount());
		work.moveToFirst();
		assertEquals("pic1", work.getString(0));
		byte[] photo = work.getBlob(1);
		Bitmap thumbnail = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		// The thumbnail is a third of the canvas width less 6: a 480 px canvas gives 154 px.
		assertEquals(DrawConfig.canvasWidth / 3 - 6, thumbnail.getWidth());
		// DrawingFile holds a zip whose first entry is the command log.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(work.getBlob(2)));
		zip.getNextEntry();
		assertEquals(log, new String(zip.readAllBytes(), "UTF-8"));
		assertEquals(1, work.getInt(3));
		work.close();

		Cursor icons = AlbumDatabaseHelper.sharedDatabase.rawQuery("SELECT Filename FROM IconPOS", null);
		// The single sticker row is stored under the work's name, pic1.
		assertEquals(1, icons.getCount());
		icons.moveToFirst();
		assertEquals("pic1", icons.getString(0));
		icons.close();

		Bitmap jpeg = BitmapFactory.decodeFile(new File(DrawConfig.sharedDirectory, "pic1.jpg").getPath());
		assertEquals(DrawConfig.canvasWidth, jpeg.getWidth());
		assertTrue(canvas.isFinishing());
	}

	@Test
	public void saveAndShareSendsTheJpegsContentUri() throws Exception {
		drawAndPressSave();
		// The neutral answer saves and then shares.
		AppDriver.answer(AlertDialog.BUTTON_NEUTRAL);

		Bitmap shared = AppDriver.sharedImage(canvas);
		assertEquals(DrawConfig.canvasWidth, shared.getWidth());
	}

	@Test
	public void albumWithNoSavedWorkSaysSo() {
		Menu1Activity menu = AppDriver.startMenu();
		menu.findViewById(R.id.btnMenuAlbum).performClick();
		// No activity starts; a toast is shown instead.
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals(menu.getString(R.string.str_noworks), ShadowToast.getTextOfLatestToast());
	}
}
