/*
 * Opens a new drawing before each test, then places stickers, texts and frames and checks the
 * unsaved IconPOS rows (Filename 'tmp'), the command log and the canvas pixels. Child screens are
 * reached through child, which presses a canvas button and stops the canvas. back restarts the
 * canvas once the child has finished, the same order a device goes through. corner works out a
 * handle's screen position from the stored row, so drags keep landing on the handles after the
 * sticker has been moved or turned.
 */
package your.leellc.sticker.draw;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stickers, texts and frames placed on a new drawing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTextFrameTest {

	/**
	 * Kept between the helpers so they can cycle the canvas through pause, stop and restart.
	 */
	private ActivityController<FingerDrawActivity> canvas;

	@Before
	public void openNewDrawing() {
		Menu1Activity menu = AppDriver.startMenu();
		menu.findViewById(R.id.btnMenuDraw).performClick();
		canvas = Robolectric.buildActivity(FingerDrawActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		canvas.get().onWindowFocusChanged(true);
		AppDriver.idle();
	}

	/** Presses a canvas button that opens a child screen, which the canvas leaves for. */
	private <T extends Activity> T child(int button, Class<T> type) {
		canvas.get().buttons[button].performClick();
		// Stopped before the child opens, so the later restart and resume in back let the canvas
		// read what the child chose.
		canvas.pause().stop();
		return AppDriver.openNext(canvas.get(), type);
	}

	/** Comes back to the canvas once the child screen has finished. */
	private void back(Activity child) {
		// The child must have finished itself through the button pressed; otherwise restarting the
		// canvas would test nothing.
		assertTrue(child.isFinishing());
		canvas.restart().start().resume();
		AppDriver.idle();
	}

	/** The unsaved icon row: MidX, MidY, Degree, Opacity, SizeX, SizeY, IconNum. */
	private Cursor icon() {
		// 'tmp' marks rows not yet saved; the cursor is moved to the first row, and getCount reads
		// 0 when there is none.
		Cursor c = AlbumDatabaseHelper.sharedDatabase.rawQuery(
				"SELECT MidX, MidY, Degree, Opacity, SizeX, SizeY, IconNum FROM IconPOS WHERE Filename = 'tmp'", null);
		c.moveToFirst();
		return c;
	}

	/** Where a corner of the icon is on screen, sx and sy being -1 (left, top) or 1. */
	private float[] corner(int sx, int sy) {
		Cursor c = icon();
		// Degree is stored in degrees. The half-size offset (dx, dy) is turned by it about (MidX,
		// MidY). Example: mid (100,100), size 48x48, corner(1,1) gives (124,124) at 0 degrees and
		// (76,124) at 90 degrees.
		double a = Math.toRadians(c.getFloat(2));
		float dx = sx * c.getFloat(4) / 2, dy = sy * c.getFloat(5) / 2;
		return new float[] { (float) (c.getInt(0) + dx * Math.cos(a) - dy * Math.sin(a)),
				(float) (c.getInt(1) + dx * Math.sin(a) + dy * Math.cos(a)) };
	}

	/** A finger moving through the points, the screen redrawing between them as it does on a device. */
	private void drag(float... xy) {
		DrawMyView view = FingerDrawActivity.drawView;
		for (int i = 0; i < xy.length; i += 2) {
			// The first point is the finger going down and every later point is a move. The up
			// event repeats the last point.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[i], xy[i + 1], 0));
			view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
		AppDriver.idle();
	}

	@Test
	public void stickerIsPlacedMovedTurnedFadedAndDeleted() {
		SealActivity grid = child(43, SealActivity.class);
		((GridView) grid.findViewById(R.id.gridViewi)).performItemClick(null, 2, 2);
		back(grid);
		Cursor c = icon();
		int x = c.getInt(0), y = c.getInt(1);
		// The sticker's IconNum appears as its own line in the command log.
		assertTrue(DrawConfig.drawCommands.toString().contains(c.getString(6) + "\n"));
		// The sticker shows on the strokes buffer: its centre pixel is not transparent.
		assertNotEquals(0, Color.alpha(FingerDrawActivity.drawView.buffer.getPixel(x, y)));

		// A drag starting on the sticker's centre moves it by the same offset, +40 and -30.
		drag(x, y, x + 40, y - 30);
		c = icon();
		assertEquals(x + 40, c.getInt(0));
		assertEquals(y - 30, c.getInt(1));

		float[] handle = corner(1, 1);
		// The bottom-right handle is dragged to a point straight below the new centre, which turns
		// the sticker to about 45 degrees, within 2.
		drag(handle[0], handle[1], x + 40, y - 30 + 56);
		assertEquals(45, icon().getFloat(2), 2);

		handle = corner(-1, 1);
		// A touch on the bottom-left handle with no move sets Opacity to 90.
		drag(handle[0], handle[1]);
		assertEquals(90, icon().getInt(3));

		handle = corner(-1, -1);
		drag(handle[0], handle[1]);
		assertEquals(0, icon().getCount());
		assertFalse(DrawConfig.drawCommands.toString().contains("I"));
		assertEquals(0, AppDriver.inked(FingerDrawActivity.drawView.buffer));
	}

	/** Types a text in the text screen, picking the font and colour, and presses a button. */
	private void text(String typed, int font, int color, boolean border, int button) {
		// Button 24 opens the text screen. font and color are list and grid positions there.
		TextActivity screen = child(24, TextActivity.class);
		((ListView) screen.findViewById(R.id.listView1)).performItemClick(null, font, font);
		((GridView) screen.findViewById(R.id.gridView1)).performItemClick(null, color, color);
		((CheckBox) screen.findViewById(R.id.chkBorderWhite)).setChecked(border);
		((EditText) screen.findViewById(R.id.edtTxt)).setText(typed);
		screen.findViewById(button).performClick();
		back(screen);
	}

	@Test
	public void textIsPlacedWithItsFontColourAndBorder() {
		text("Hello", 5, 7, true, R.id.imgbtnTextFinish);
		text("Bye", 9, 18, false, R.id.imgbtnTextFinish);
		Cursor c = AlbumDatabaseHelper.sharedDatabase.rawQuery("SELECT IconID, Text, TextColor, TextFont, "
				+ "AutoZoomPercent FROM IconPOS WHERE Filename = 'tmp' ORDER BY _id", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// Columns are IconID, Text, TextColor, TextFont and AutoZoomPercent. Text rows use IconID
		// 1000, and AutoZoomPercent comes out 100 with the white border checked and 0 without.
		assertEquals("1000 Hello 7 5 100", row(c));
		c.moveToNext();
		assertEquals("1000 Bye 18 9 0", row(c));
		// At least one of the texts leaves pure green pixels on the buffer.
		assertTrue(AppDriver.pixelsOf(FingerDrawActivity.drawView.buffer, Color.GREEN) > 0);
	}

	private static String row(Cursor c) {
		return c.getInt(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getInt(4);
	}

	@Test
	public void emptyTextAndCancelPlaceNothing() {
		// Text that is only spaces, finished, and real text, cancelled, must both leave no row, no
		// log line and no ink.
		text("  ", 1, 1, true, R.id.imgbtnTextFinish);
		text("Hello", 1, 1, true, R.id.imgbtnTextCancel);
		assertEquals(0, icon().getCount());
		assertFalse(DrawConfig.drawCommands.toString().contains("I"));
		assertEquals(0, AppDriver.inked(FingerDrawActivity.drawView.buffer));
	}

	@Test
	public void frameChosenInTheIconBarIsDrawnOverTheCanvas() throws Exception {
		// The frame's top-left pixel is read from its resource before the frame is chosen, to
		// serve as its marker colour.
		int frame = BitmapFactory.decodeResource(canvas.get().getResources(), DrawConfig.frameResIds[1]).getPixel(0, 0);
		canvas.get().buttons[25].performClick();
		FingerDrawActivity.iconBar.getChildAt(1).performClick();
		Bitmap framed = FingerDrawActivity.drawView.exportBitmap();
		assertEquals(frame, framed.getPixel(0, 0));
		// The middle of the canvas still shows the white drawing surface inside the frame.
		assertEquals(Color.WHITE, framed.getPixel(160, 160));

		// Icon bar child 0 takes the frame away, so no pixel of its marker colour remains.
		FingerDrawActivity.iconBar.getChildAt(0).performClick();
		assertEquals(0, AppDriver.pixelsOf(FingerDrawActivity.drawView.exportBitmap(), frame));
	}
}
