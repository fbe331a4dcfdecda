package your.leellc.sticker.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The replay rules of the canvas (DrawMyView.redraw) and the album (MyView.parseCommands). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplayTest {

	/**
	 * Every command letter: a blue background, a colour-cycling stroke near the top, a dot in the
	 * middle, a dashed stroke near the bottom, sticker I900, and an eraser stroke down x 500 that
	 * cuts the top stroke.
	 */
	static final String LOG = "f 255 0 0 255\nC 255 255 0 0\nW 16\nB 6\nS 125 100\nM 500 100\nM 875 100\nT\n"
			+ "B 0\nP 500 500\nB 3\nS 125 900\nM 500 900\nM 875 900\nT\nI900\n"
			+ "B 7\nS 500 0\nM 500 100\nM 500 200\nT\n";

	@Test
	public void canvasRedrawReplaysEachCommandAndThenLogsThePenInUse() throws Exception {
		AppDriver.newDrawing(AppDriver.startMenu());
		DrawMyView view = FingerDrawActivity.drawView;
		// 'tmp' is the Filename of icon rows on a drawing not yet saved.
		addSticker("tmp");
		// The log is emptied first so that it holds LOG alone.
		DrawConfig.drawCommands.setLength(0);
		DrawConfig.drawCommands.append(LOG);
		view.redraw();
		assertReplayed(view.buffer, view.exportBitmap());
		// the replayed red, 16 and eraser differ from the pen in use: black, 12, brush 0
		assertEquals(LOG + "C 255 0 0 0\nW 12\nB 0\n", DrawConfig.drawCommands.toString());
		view.redraw();
		// A second redraw appends nothing more, because the pen already matches the last commands
		// in the log.
		assertEquals(LOG + "C 255 0 0 0\nW 12\nB 0\n", DrawConfig.drawCommands.toString());
	}

	@Test
	public void albumParseCommandsReplaysEachCommand() {
		Menu1Activity menu = AppDriver.startMenu();
		FingerDrawActivity draw = AppDriver.newDrawing(menu);
		draw.buttons[14].performClick();
		AppDriver.answer(AlertDialog.BUTTON_POSITIVE);
		menu.findViewById(R.id.btnMenuAlbum).performClick();
		AppDriver.openNext(menu, GuessActivity.class);
		MyView view = GuessActivity.drawView;
		// The sticker row is keyed to the name of the work just saved.
		addSticker(DrawConfig.fileName);
		DrawConfig.drawCommands.setLength(0);
		DrawConfig.drawCommands.append(LOG);
		view.parseCommands();
		assertReplayed(view.paintBitmap, view.renderToBitmap());
	}

	/** A 48 px sticker row centred at (240, 200). */
	private static void addSticker(String file) {
		AlbumDatabaseHelper.sharedDatabase.execSQL("INSERT INTO IconPOS(Filename,IconID,SizeX,SizeY,MidX,MidY,Radius,Degree,IconNum,Opacity)"
				+ " VALUES (?,0,48,48,240,200,34,0,'I900',100)", new Object[] { file });
	}

	/** Checks the strokes layer and the finished picture against {@link #LOG}. */
	private static void assertReplayed(Bitmap layer, Bitmap picture) {
		assertTrue("stroke", ink(layer, 187, 100) > 0);
		// The eraser stroke (B 7, down x 500) crosses (500, 100) and clears the top stroke there.
		// (187, 100) lies off it.
		assertEquals("erased", 0, ink(layer, 500, 100));
		assertTrue("dot", ink(layer, 500, 500) > 0);
		assertTrue("dashes", ink(layer, 187, 900) > 0);
		// The 48 px sticker centred at (240, 200) covers 216 to 264 and 176 to 224, so the 20 px
		// box from (230, 190) lies inside it.
		assertTrue("sticker", AppDriver.inked(Bitmap.createBitmap(layer, 230, 190, 20, 20)) > 0);
		// The point 95% across and 70% down is clear of every stroke, the dot and the sticker.
		assertEquals("background", Color.BLUE, picture.getPixel(picture.getWidth() * 95 / 100, picture.getHeight() * 7 / 10));
	}

	/** Inked pixels in a 7x21 box centred at the given thousandths of the layer. */
	private static int ink(Bitmap layer, int x, int y) {
		// Converts thousandths to pixels, then steps back 3 and 10 to centre the box. At a 720 px
		// width, x 187 gives column 134 and a box from 131 to 137.
		return AppDriver.inked(Bitmap.createBitmap(layer, x * layer.getWidth() / 1000 - 3, y * layer.getHeight() / 1000 - 10, 7, 21));
	}
}
