package your.leellc.sticker.draw;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

/** The rules the jobs rest on: the zipped command log, grid cells, photo scaling, the photo cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipKeepsTheCommandLogAndSkipsEntriesClimbingOut() throws Exception {
		StringBuilder log = new StringBuilder("S0,0,5,255,0,0\n");
		for (int i = 0; i < 400; i++) {
			log.append("L").append(i).append(',').append(i * 2).append('\n');
		}
		log.append("I0\n");
		File db = new File(tmp.newFolder("data"), "ICEdrawfile.db");
		Files.write(db.toPath(), log.toString().getBytes("UTF-8"));
		File zip = new File(tmp.getRoot(), "try.zip");
		new ZipCompressor(new String[] { db.getPath() }, zip.getPath()).compress();
		File out = new File(tmp.getRoot(), "out");
		new ZipExtractor(zip.getPath(), out.getPath() + "/").extract();
		assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(new File(out, "ICEdrawfile.db").toPath()));

		File evil = new File(tmp.getRoot(), "zip2");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil));
		// One entry climbs out with ../, one climbs out with backslashes, and one stays inside.
		for (String name : new String[] { "../escaped.txt", "a\\..\\..\\escaped2.txt", "ICEdrawfile.db" }) {
			zos.putNextEntry(new ZipEntry(name));
			zos.write(name.getBytes("UTF-8"));
			zos.closeEntry();
		}
		zos.close();
		File target = new File(tmp.getRoot(), "box/inner");
		new ZipExtractor(evil.getPath(), target.getPath() + "/").extract();
		// Neither escaping entry is written above the target.
		assertFalse(new File(target.getParentFile(), "escaped.txt").exists());
		assertFalse(new File(target.getParentFile().getParentFile(), "escaped2.txt").exists());
		assertArrayEquals(new String[] { "ICEdrawfile.db" }, target.list());
		// Each entry's content is its own name, so this shows that the inside entry, and not
		// another one, was written here.
		assertEquals("ICEdrawfile.db", new String(Files.readAllBytes(new File(target, "ICEdrawfile.db").toPath()), "UTF-8"));
	}

	/**
	 * Grid rows are {pos, code, X, width, Y, height} on 36 units (tens digit row, units digit
	 * column), with an outer margin of 6 and a gap of 4 between cells.
	 */
	@Test
	public void gridCellsCoverTheirShareOfTheCanvasWithPadding() {
		DrawConfig.canvasWidth = 360; // 10 px a unit
		DrawConfig.canvasHeight = 720; // 20 px a unit
		// gridTable4[1]: one full-width cell on top, three cells below. Expected {width, height, cx, cy}.
		int[][] expected = {
				{ 348, 350, 180, 181 }, // one column: outer margin both sides; first row: outer top, gap below
				{ 110, 354, 61, 537 }, // first column: outer left, gap right; last row: outer bottom
				{ 116, 354, 178, 537 }, // middle column: gap right only
				{ 114, 354, 297, 537 } }; // last column: outer right only
		// Worked example for the first cell: 360 wide minus 6 + 6 gives 348. The top half is 360
		// high minus 6 and 4, giving 350, centred at 6 + 175 = 181. For the middle cell, 12 units
		// are 120 px, and the gap of 4 leaves 116.
		for (int slot = 0; slot < 4; slot++) {
			assertArrayEquals("gridTable4[1][" + slot + "]", expected[slot], cell(DrawConfig.gridTable4[1][slot]));
		}
		// gridTable3[0][0]: left half, one row: outer margin top and bottom.
		assertArrayEquals("gridTable3[0][0]", new int[] { 170, 708, 91, 360 }, cell(DrawConfig.gridTable3[0][0]));
	}

	private static int[] cell(int[] row) {
		LayoutCalculator c = new LayoutCalculator();
		c.computeBounds(row[0], row[1], row[2], row[3], row[4], row[5], 6, 4);
		// insertIconRow stores width/height as the cell's SizeX/SizeY and centerX/centerY as MidX/MidY.
		return new int[] { c.width, c.height, c.centerX, c.centerY };
	}

	@Test
	public void photosAreScaledToCoverCellsAndFitTheViewTurnedByExif() throws Exception {
		// Larger axis ratio in percent, plus 3%.
		assertEquals(206, DrawConfig.zoomPercentOf(100, 100, 200, 100));
		assertEquals(77, DrawConfig.zoomPercentOf(400, 200, 100, 150));

		AppDriver.startMenu();
		String path = rotatedJpeg(400, 300);
		// Turned, the photo is 300x400: on a 150x200 view both axes need a factor of 2.
		DrawConfig.screenWidth = 150;
		DrawConfig.viewHeight = 200;
		Bitmap photo = DrawConfig.loadPhoto(path, false);
		assertEquals(148, photo.getWidth()); // 300 / 2 at 99%
		assertEquals(198, photo.getHeight()); // 400 / 2 at 99%

		// Turned 300x400 on a 100x400 view: factor 3, stored at half that (300/6 by 400/6).
		DrawConfig.screenWidth = 100;
		DrawConfig.viewHeight = 400;
		DrawConfig.insertIconRecord(path, 1001, 0, false);
		Cursor c = AlbumDatabaseHelper.sharedDatabase.rawQuery("SELECT SizeX, SizeY FROM IconPOS WHERE Filename = 'tmp' AND Text = ?",
				new String[] { path });
		assertTrue(c.moveToLast());
		assertEquals(50f, c.getFloat(0), 0.01f);
		assertEquals(66.67f, c.getFloat(1), 0.01f);
		c.close();
	}

	private String rotatedJpeg(int width, int height) throws Exception {
		File file = tmp.newFile("photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(file.getPath());
		// EXIF orientation 6 is a quarter turn clockwise, so the 400x300 picture reads as 300x400.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		exif.saveAttributes();
		return file.getPath();
	}

	@Test
	public void photoCacheHandsOutSwapsAndFreesSlots() {
		DrawConfig.recycleBitmaps();
		for (String key : DrawConfig.cacheKeys) {
			assertEquals("", key);
		}
		Bitmap a = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		Bitmap b = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		DrawConfig.cacheKeys[5] = "stale";
		// Only slots marked used count, so key 5 is ignored until allocation takes its slot.
		assertFalse("a key on a free slot is not cached", DrawConfig.isCached("stale"));
		for (int i = 0; i < 19; i++) {
			// There are 19 slots, handed out lowest first. -1 means none are left.
			assertEquals(i, DrawConfig.allocateSlot());
		}
		assertEquals(-1, DrawConfig.allocateSlot());
		assertTrue(DrawConfig.isCached("stale"));

		DrawConfig.cacheKeys[0] = "a";
		DrawConfig.bitmapCache[0] = a;
		DrawConfig.cacheKeys[1] = "b";
		DrawConfig.bitmapCache[1] = b;
		// Swapping by key exchanges both the keys and the bitmaps of the two slots.
		DrawConfig.swapCacheSlots("a", "b");
		assertEquals("b", DrawConfig.cacheKeys[0]);
		assertSame(b, DrawConfig.bitmapCache[0]);
		assertEquals("a", DrawConfig.cacheKeys[1]);
		assertSame(a, DrawConfig.bitmapCache[1]);

		DrawConfig.recycleByKey("stale"); // no bitmap: the slot stays
		assertTrue(DrawConfig.cacheUsed[5]);
		DrawConfig.recycleByKey("a");
		assertTrue(a.isRecycled());
		assertFalse(DrawConfig.cacheUsed[1]);
		assertFalse(DrawConfig.isCached("a"));
		DrawConfig.countSelected();
		// This is 19 used slots minus slot 1, which was freed by recycling a.
		assertEquals(18, DrawConfig.selectedCount);
		// The freed slot is the lowest free one, so it is handed out next.
		assertEquals(1, DrawConfig.allocateSlot());

		DrawConfig.recycleBitmaps();
		// recycleBitmaps recycles every cached bitmap and clears the keys, the bitmaps and the
		// used flags.
		assertTrue(b.isRecycled());
		DrawConfig.countSelected();
		assertEquals(0, DrawConfig.selectedCount);
		for (int i = 0; i < 19; i++) {
			assertEquals("", DrawConfig.cacheKeys[i]);
			assertNull(DrawConfig.bitmapCache[i]);
		}
	}
}
