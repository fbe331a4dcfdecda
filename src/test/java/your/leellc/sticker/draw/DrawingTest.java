/*
 * Robolectric tests that drive the canvas through AppDriver and check three things together: the
 * command log in DrawConfig.drawCommands, the pixels of the canvas buffer and rows of the album
 * database. Logged positions are thousandths of the view, so a drag from (40, 96) is logged as S
 * 125 300, which fits a 320 by 320 canvas. The ink checks use raw buffer pixels, while the red
 * checks use thousandths. Stickers on an unsaved drawing are checked as IconPOS rows with Filename
 * 'tmp'.
 */
package your.leellc.sticker.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The canvas jobs: start, draw and erase, undo, clear and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

	@Test
	public void startOpensTheAlbumAndMakesTheFolders() {
		AppDriver.startMenu();
		assertTrue(AlbumDatabaseHelper.sharedDatabase.isOpen());
		for (String table : new String[] { "AppUID", "IconPOS", "IconMaxIp" }) {
			// A table exists when sqlite_master holds one row with its name.
			assertEquals(table, 1, count("sqlite_master WHERE name = '" + table + "'"));
		}
		for (String dir : new String[] { DrawConfig.dataDirectory, DrawConfig.sharedDirectory, DrawConfig.backgroundDirectory }) {
			assertTrue(dir, new File(dir).isDirectory());
		}
	}

	@Test
	public void strokeAndTapInTheChosenPenLandInLogCanvasAndAlbumAndTheEraserRemovesInk() {
		Menu1Activity menu = AppDriver.startMenu();
		FingerDrawActivity draw = AppDriver.newDrawing(menu);
		DrawMyView view = FingerDrawActivity.drawView;
		draw.buttons[3].performClick(); // blue
		draw.buttons[19].performClick(); // width 16
		draw.buttons[33].performClick(); // imgBrush2, mode 1
		AppDriver.drag(view, 40, 96, 120, 96, 200, 96, 280, 96);
		AppDriver.tap(view, 160, 240);
		// endsWith skips the header written before. A drag logs S at its first point, M at each
		// later one and T on lift, and a tap logs one P line, so (160, 240) becomes P 500 750.
		assertTrue(log(), log().endsWith("B 0\nC 255 0 0 255\nW 16\nB 1\nS 125 300\nM 375 300\nM 625 300\nM 875 300\nT\nP 500 750\n"));
		assertTrue(ink(view, 60, 96) > 0);
		assertTrue(ink(view, 160, 240) > 0);
		assertTrue(AppDriver.pixelsOf(view.buffer, 0xFFFF00FF) > 0); // a colour of brush 1

		draw.buttons[42].performClick();
		// The vertical eraser pass crosses the blue line at x 160. Only the crossed part loses
		// ink, so (60, 96) keeps its ink.
		AppDriver.drag(view, 160, 40, 160, 96, 160, 160);
		assertTrue(log(), log().endsWith("P 500 750\nB 7\nS 500 125\nM 500 300\nM 500 500\nT\n"));
		assertEquals(0, ink(view, 160, 96));
		assertTrue(ink(view, 60, 96) > 0);

		// Brush 10 is the plain pen in the chosen colour and width.
		draw.buttons[1].performClick(); // red
		draw.buttons[41].performClick(); // imgBrush10, mode 11
		AppDriver.drag(view, 40, 200, 160, 200, 280, 200);
		draw.buttons[21].performClick(); // width 24
		AppDriver.drag(view, 40, 280, 160, 280, 280, 280);
		AppDriver.tap(view, 260, 240);
		assertTrue(red(view.buffer, 312, 625) > 0);
		// Both red lines are sampled at the same x. The 21-pixel-tall box holds more red from the
		// width 24 line at y 875 than from the width 16 line at y 625.
		assertTrue(red(view.buffer, 312, 875) > red(view.buffer, 312, 625));
		assertTrue(red(view.buffer, 812, 750) > 0);
		draw.findViewById(R.id.imgbtnUndo1).performClick(); // replays all but the tap
		assertEquals(0, red(view.buffer, 812, 750));
		assertTrue(red(view.buffer, 312, 875) > red(view.buffer, 312, 625));
		assertTrue(red(view.buffer, 312, 625) > 0);
		// The tap is drawn again so that the saved work holds it and the album replay can be
		// checked at (812, 750).
		AppDriver.tap(view, 260, 240);

		draw.buttons[14].performClick(); // save
		AppDriver.answer(AlertDialog.BUTTON_POSITIVE);
		menu.findViewById(R.id.btnMenuAlbum).performClick();
		AppDriver.openNext(menu, GuessActivity.class);
		// The album replays the saved log into paintBitmap, so all three red marks must reappear
		// there.
		Bitmap replayed = GuessActivity.drawView.paintBitmap;
		assertTrue(red(replayed, 312, 625) > 0);
		assertTrue(red(replayed, 312, 875) > 0);
		assertTrue(red(replayed, 812, 750) > 0);
	}

	@Test
	public void undoRemovesTheLastItemAndStopsAtTheHeader() {
		FingerDrawActivity draw = AppDriver.newDrawing(AppDriver.startMenu());
		DrawMyView view = FingerDrawActivity.drawView;
		String header = log();
		AppDriver.drag(view, 40, 96, 160, 96, 280, 96);
		AppDriver.tap(view, 160, 240);
		View undo = draw.findViewById(R.id.imgbtnUndo1);
		// The first undo drops only the tap's P line and its dot.
		undo.performClick();
		assertEquals(header + "S 125 300\nM 500 300\nM 875 300\nT\n", log());
		assertEquals(0, ink(view, 160, 240));
		assertTrue(ink(view, 60, 96) > 0);
		undo.performClick();
		// The third undo finds only the header and leaves it in place.
		undo.performClick();
		assertEquals(header, log());
		assertEquals(0, AppDriver.inked(view.buffer));
	}

	@Test
	public void clearAfterOkEmptiesTheDrawingAndItsUnsavedStickers() {
		FingerDrawActivity draw = AppDriver.newDrawing(AppDriver.startMenu());
		String header = log();
		placeSticker(draw);
		AppDriver.drag(FingerDrawActivity.drawView, 40, 96, 160, 96, 280, 96);
		// Clear asks first. OK resets the log to its header, blanks the buffer and deletes the
		// 'tmp' sticker rows.
		draw.buttons[44].performClick();
		AppDriver.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(header, log());
		assertEquals(0, AppDriver.inked(FingerDrawActivity.drawView.buffer));
		assertEquals(0, count("IconPOS WHERE Filename = 'tmp'"));
	}

	/** The header a clear writes must hold the pen in use, or later strokes replay otherwise. */
	@Test
	public void aStrokeDrawnAfterAClearReplaysAsDrawn() {
		FingerDrawActivity draw = AppDriver.newDrawing(AppDriver.startMenu());
		DrawMyView view = FingerDrawActivity.drawView;
		draw.buttons[19].performClick(); // width 16
		// Width 16 is chosen before the clear, so the header written by the clear must carry it.
		draw.buttons[44].performClick();
		AppDriver.answer(AlertDialog.BUTTON_POSITIVE);
		AppDriver.drag(view, 40, 96, 160, 96, 280, 96);
		// The copy is taken before the tap, since the tap inks the buffer. sameAs then compares it
		// pixel by pixel with the replay that undo draws.
		Bitmap drawn = view.buffer.copy(Bitmap.Config.ARGB_8888, false);
		AppDriver.tap(view, 160, 240);
		draw.findViewById(R.id.imgbtnUndo1).performClick(); // replays the log
		assertTrue("the stroke changed when replayed from:\n" + log(), view.buffer.sameAs(drawn));
	}

	@Test
	public void backAfterOkLeavesWithoutSaving() {
		FingerDrawActivity draw = AppDriver.newDrawing(AppDriver.startMenu());
		long works = count("AppUID");
		placeSticker(draw);
		AppDriver.drag(FingerDrawActivity.drawView, 40, 96, 160, 96, 280, 96);
		// A true result means back is consumed and a question is shown instead of leaving at once.
		assertTrue(draw.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AppDriver.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(draw.isFinishing());
		// The count is taken before drawing, so OK must add no AppUID row.
		assertEquals(works, count("AppUID"));
		assertEquals(0, count("IconPOS WHERE Filename = 'tmp'"));
	}

	/** Stamp button, first sticker in the picker, back on the canvas, then the brush again. */
	private static void placeSticker(FingerDrawActivity draw) {
		draw.buttons[43].performClick();
		SealActivity picker = AppDriver.openNext(draw, SealActivity.class);
		((GridView) picker.findViewById(R.id.gridViewi)).performItemClick(null, 0, 0);
		// The picker is not closed here. The canvas's onRestart is run directly, as when it
		// returns to the front, before the 'tmp' row is checked.
		new Instrumentation().callActivityOnRestart(draw);
		AppDriver.idle();
		assertEquals(1, count("IconPOS WHERE Filename = 'tmp'"));
		// Returns to the brush so that the callers' drags draw strokes.
		draw.buttons[31].performClick();
	}

	private static String log() {
		return DrawConfig.drawCommands.toString();
	}

	private static long count(String from) {
		// from may carry a WHERE clause, as in count("IconPOS WHERE Filename = 'tmp'").
		return DatabaseUtils.longForQuery(AlbumDatabaseHelper.sharedDatabase, "SELECT count(*) FROM " + from, null);
	}

	/** Red pixels in the 7x21 box centred at the given thousandths of the bitmap. */
	private static int red(Bitmap bitmap, int x, int y) {
		// On a 320 by 320 bitmap, (312, 625) gives 312*320/1000 = 99 and 200, so the box runs from
		// (96, 190) to (102, 210). createBitmap throws if the box leaves the bitmap, so each point
		// must stay that far inside it.
		return AppDriver.pixelsOf(Bitmap.createBitmap(bitmap, x * bitmap.getWidth() / 1000 - 3, y * bitmap.getHeight() / 1000 - 10, 7, 21), Color.RED);
	}

	/** Inked pixels in the 7x21 box centred on (x, y) of the canvas buffer. */
	private static int ink(DrawMyView view, int x, int y) {
		// Unlike red, x and y here are buffer pixels, given in the view's own coordinates.
		return AppDriver.inked(Bitmap.createBitmap(view.buffer, x - 3, y - 10, 7, 21));
	}
}
