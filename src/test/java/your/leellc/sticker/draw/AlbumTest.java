package your.leellc.sticker.draw;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 12: the album of saved works. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest {

	static final int FRAME = 0xFFC62828; // the border colour of frame 1

	@Test
	public void browsesNewestFirstAndReplaysEachWork() throws Exception {
		GuessActivity album = albumOfTwoWorks();

		// Newest first: the plain drawing, its stroke replayed over white.
		assertEquals("pic2", DrawConfig.fileName);
		assertFalse(album.findViewById(R.id.btnPrev).isEnabled());
		assertTrue(album.findViewById(R.id.btnNext).isEnabled());
		// paintBitmap holds only strokes over transparency, so any inked pixel is a replayed
		// stroke.
		assertTrue(AppDriver.inked(GuessActivity.drawView.paintBitmap) > 0);
		Bitmap shown = GuessActivity.drawView.renderToBitmap();
		// The stroke runs near the top, so the centre shows the white ground.
		assertEquals(Color.WHITE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

		// Older: the photo with its frame, its stroke at the top and its sticker in the lower half.
		press(album, R.id.btnNext);
		assertEquals("pic1", DrawConfig.fileName);
		assertTrue(album.findViewById(R.id.btnPrev).isEnabled());
		assertFalse(album.findViewById(R.id.btnNext).isEnabled());
		shown = GuessActivity.drawView.renderToBitmap();
		// The green photo must fill more than half of the rendered work.
		assertTrue(AppDriver.pixelsOf(shown, Color.GREEN) > shown.getWidth() * shown.getHeight() / 2);
		assertTrue(AppDriver.pixelsOf(shown, FRAME) > 1000);
		Bitmap strokes = GuessActivity.drawView.paintBitmap;
		int w = strokes.getWidth(), h = strokes.getHeight();
		assertTrue(AppDriver.inked(Bitmap.createBitmap(strokes, 0, 0, w, h / 3)) > 0);
		assertTrue(AppDriver.inked(Bitmap.createBitmap(strokes, 0, h / 2, w, h / 2)) > 0);

		press(album, R.id.btnPrev);
		assertEquals("pic2", DrawConfig.fileName);
		assertFalse(album.findViewById(R.id.btnPrev).isEnabled());
		// Each load writes the work's zip to try.zip and leaves no file open on it.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath().endsWith("/try.zip"));
		}
	}

	@Test
	public void deleteAfterItsQuestionRemovesTheWorkAndShowsTheNext() throws Exception {
		GuessActivity album = albumOfTwoWorks();
		press(album, R.id.btnNext);
		press(album, R.id.btnDelete1);
		// Delete only acts after its question is answered yes.
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
		AppDriver.idle();

		// "WHERE 1" counts every row, so only pic2 is left.
		assertEquals(1, count("AppUID", "1"));
		assertEquals(0, count("AppUID", "Filename = 'pic1'"));
		assertEquals(0, count("IconPOS", "Filename = 'pic1'"));
		assertFalse(new File(DrawConfig.sharedDirectory, "pic1.jpg").exists());
		assertFalse(new File(DrawConfig.backgroundDirectory, "pic1.alm").exists());
		// The remaining work is shown, alone.
		assertEquals("pic2", DrawConfig.fileName);
		assertFalse(album.findViewById(R.id.btnPrev).isEnabled());
		assertFalse(album.findViewById(R.id.btnNext).isEnabled());
	}

	@Test
	public void shareSendsTheShownWorkThroughTheFileProvider() throws Exception {
		GuessActivity album = albumOfTwoWorks();
		press(album, R.id.btnNext);
		press(album, R.id.btnShare1);

		Bitmap sent = AppDriver.sharedImage(album);
		assertTrue(AppDriver.pixelsOf(sent, Color.GREEN) > sent.getWidth() * sent.getHeight() / 2);
	}

	@Test
	public void modifyKeepsStrokesAndStickersAndSavingReplacesTheWork() throws Exception {
		GuessActivity album = albumOfTwoWorks();
		press(album, R.id.btnNext);
		// The sticker was saved turned by 30.5 degrees.
		AlbumDatabaseHelper.sharedDatabase.execSQL("UPDATE IconPOS SET Degree = 30.5 WHERE Filename = 'pic1'");
		press(album, R.id.btnReDraw1);
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
		FingerDrawActivity draw = AppDriver.openNext(album, FingerDrawActivity.class);
		// Modify copies the work's sticker rows under the name 'tmp'.
		assertEquals(1, count("IconPOS", "Filename = 'tmp' AND Degree = 30.5"));

		assertEquals(draw.getString(R.string.str_photomodify), ((TextView) draw.findViewById(R.id.txtWorksTitle)).getText().toString());
		Bitmap strokes = FingerDrawActivity.drawView.buffer;
		int w = strokes.getWidth(), h = strokes.getHeight();
		assertTrue(AppDriver.inked(Bitmap.createBitmap(strokes, 0, 0, w, h / 3)) > 0);
		assertTrue(AppDriver.inked(Bitmap.createBitmap(strokes, 0, h / 2, w, h / 2)) > 0);

		save(draw);
		// One row for the work, under a new name with its sticker; the old row and files are gone.
		assertEquals(2, count("AppUID", "1"));
		assertEquals(0, count("AppUID", "Filename = 'pic1'"));
		assertEquals(1, count("AppUID", "Filename = 'pic3'"));
		assertEquals(0, count("IconPOS", "Filename = 'pic1'"));
		assertEquals(1, count("IconPOS", "Filename = 'pic3'"));
		assertFalse(new File(DrawConfig.sharedDirectory, "pic1.jpg").exists());
		assertFalse(new File(DrawConfig.backgroundDirectory, "pic1.alm").exists());
		assertTrue(new File(DrawConfig.sharedDirectory, "pic3.jpg").exists());
	}

	@Test
	public void replayKeepsTheShapeTheWorkWasSavedIn() throws Exception {
		albumOfTwoWorks();
		// The plain drawing was saved from a canvas of the chosen aspect ratio (XYSizeIndex).
		Bitmap saved = BitmapFactory.decodeFile(DrawConfig.sharedDirectory + "/pic2.jpg");
		Bitmap shown = GuessActivity.drawView.renderToBitmap();
		// The aspect ratios must agree within 0.03; the message gives both sizes when they do not.
		assertEquals("replayed " + shown.getWidth() + "x" + shown.getHeight() + ", saved " + saved.getWidth() + "x" + saved.getHeight(),
				(float) saved.getWidth() / saved.getHeight(), (float) shown.getWidth() / shown.getHeight(), 0.03f);
	}

	/**
	 * Saves two works through the app and opens the album: pic1, a green photo decorated with frame
	 * 1, a stroke near the top and the first sticker (placed below the middle); then pic2, a plain
	 * drawing with one stroke.
	 */
	private static GuessActivity albumOfTwoWorks() throws Exception {
		Menu1Activity menu = AppDriver.startMenu();
		// A portrait photo, 640 by 940, with no EXIF turn.
		AppDriver.addPhoto("photo", 640, 940, Color.GREEN, ExifInterface.ORIENTATION_NORMAL);
		// Position 0 is the newest photo, here the only one.
		AppDriver.pickPhotos(menu, R.id.btnMenuDecorate, 0);
		FingerDrawActivity draw = AppDriver.openNext(menu, FingerDrawActivity.class);
		// Opens the frame bar; child 1 of iconBar is frame 1.
		draw.findViewById(R.id.imageButton18).performClick();
		FingerDrawActivity.iconBar.getChildAt(1).performClick();
		AppDriver.drag(FingerDrawActivity.drawView, 40, 60, 160, 60, 280, 60);
		draw.findViewById(R.id.ImageButton07).performClick();
		SealActivity stickers = AppDriver.openNext(draw, SealActivity.class);
		((GridView) stickers.findViewById(R.id.gridViewi)).performItemClick(null, 0, 0);
		// Robolectric does not return to the canvas by itself, so its restart is run by hand to
		// take in the new sticker.
		new Instrumentation().callActivityOnRestart(draw);
		save(draw);

		FingerDrawActivity plain = AppDriver.newDrawing(menu);
		AppDriver.drag(FingerDrawActivity.drawView, 40, 100, 160, 100, 280, 100);
		save(plain);

		menu.findViewById(R.id.btnMenuAlbum).performClick();
		return AppDriver.openNext(menu, GuessActivity.class);
	}

	private static void save(FingerDrawActivity draw) {
		// imageButton8 is Save; the question it asks is answered yes.
		draw.findViewById(R.id.imageButton8).performClick();
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
	}

	private static void press(GuessActivity album, int button) {
		album.findViewById(button).performClick();
		AppDriver.idle();
	}

	private static int count(String table, String where) {
		// where is pasted into the SQL as written, so it must be valid SQL.
		Cursor c = AlbumDatabaseHelper.sharedDatabase.rawQuery("SELECT * FROM " + table + " WHERE " + where, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
