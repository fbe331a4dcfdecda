package your.leellc.sticker.draw;

import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 10 and 11: decorating one photo, and collages of picked photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

	@Test
	public void landscapePhotoIsTurnedForTheCanvasAndTurnedBackWhenSaved() throws Exception {
		Menu1Activity menu = AppDriver.startMenu();
		// A landscape photo, red on its left half and blue on its right half.
		addPhoto(400, 200, 200);
		AppDriver.pickPhotos(menu, R.id.btnMenuDecorate, 0);
		FingerDrawActivity draw = AppDriver.openNext(menu, FingerDrawActivity.class);

		// Loaded at half size (198x99), the photo is turned a quarter clockwise to stand upright
		// (99x198) in the middle of the canvas: its left half on top.
		assertEquals("true", DrawConfig.photoRotated);
		Bitmap shown = FingerDrawActivity.drawView.exportBitmap();
		int x = shown.getWidth() / 2, y = shown.getHeight() / 2;
		// The upright photo spans 99 rows either side of y. So y - 50 lies in its red top half and
		// y + 50 in its blue bottom half.
		assertTrue(is(shown, x, y - 50, Color.RED) && is(shown, x, y + 50, Color.BLUE));
		// Upright, the photo is 99 wide, about 49 either side of x, so x - 70 falls on the bare
		// white canvas.
		assertTrue(is(shown, x - 70, y, Color.WHITE));

		draw.findViewById(R.id.imageButton8).performClick();
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
		Cursor row = AlbumDatabaseHelper.sharedDatabase.rawQuery("SELECT Filename, PhotoRotate FROM AppUID", null);
		row.moveToFirst();
		assertEquals("true", row.getString(1));
		// The JPEG in the shared directory is named after the row's Filename.
		Bitmap saved = BitmapFactory.decodeFile(DrawConfig.sharedDirectory + "/" + row.getString(0) + ".jpg");
		row.close();
		// The saved JPEG is the canvas turned back: the photo lies as it was taken.
		assertEquals(shown.getHeight(), saved.getWidth());
		assertEquals(shown.getWidth(), saved.getHeight());
		x = saved.getWidth() / 2;
		y = saved.getHeight() / 2;
		assertTrue(is(saved, x - 50, y, Color.RED) && is(saved, x + 50, y, Color.BLUE));
		// Lying down, the photo is 99 rows high, so y - 70 is off it and white.
		assertTrue(is(saved, x, y - 70, Color.WHITE));
	}

	/** Offers a landscape photo, red left of x and blue from x on. */
	private static void addPhoto(int width, int height, int x) throws Exception {
		// The file this returns is rewritten below with the split picture, at the same size.
		String path = AppDriver.addPhoto("landscape", width, height, Color.RED, ExifInterface.ORIENTATION_NORMAL);
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		// Blue fills the columns from x to width. With 400 and 200 that is the right half; with
		// 900 and 650 it is the right 250 px.
		new Canvas(photo).drawRect(x, 0, width, height, blue);
		FileOutputStream out = new FileOutputStream(path);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	@Config(qualifiers = "land")
	public void photoTallerThanTheCanvasKeepsItsShapeAndLosesItsBottom() throws Exception {
		Menu1Activity menu = AppDriver.startMenu();
		// On a landscape screen a square canvas (the ratio when no free collage came before) is
		// narrower than the photo turned upright, whose blue right part comes to the bottom.
		DrawConfig.isFreeMode = false;
		addPhoto(900, 500, 650);
		AppDriver.pickPhotos(menu, R.id.btnMenuDecorate, 0);
		AppDriver.openNext(menu, FingerDrawActivity.class);
		// The photo bitmap is cut to exactly the canvas size rather than shown whole.
		assertEquals(DrawConfig.canvasWidth, DrawConfig.photoBitmap.getWidth());
		assertEquals(DrawConfig.canvasHeight, DrawConfig.photoBitmap.getHeight());
		// Upright, the photo is 500x900. At the square's width it is 1.8 widths tall, and its red
		// top alone is 650/500 = 1.3 widths, so all of the blue lies below the cut.
		assertEquals(0, AppDriver.pixelsOf(DrawConfig.photoBitmap, Color.BLUE));
	}

	@Test
	public void freeCollagePlacesEachPickedPhoto() throws Exception {
		FingerDrawActivity draw = openCollage(R.id.btnMenuFree);

		// There is one IconPOS row per picked photo, with IconID 1001. AutoFlag 0 marks free
		// placement, and 1 marks grid cells.
		assertEquals(2, count("IconID = 1001 AND AutoFlag = 0"));
		Bitmap canvas = FingerDrawActivity.drawView.buffer;
		assertTrue(AppDriver.pixelsOf(canvas, Color.RED) > 5000 && AppDriver.pixelsOf(canvas, Color.BLUE) > 1000);
		// Free photos have a white border; there are no grid templates to choose.
		assertTrue(AppDriver.pixelsOf(canvas, Color.WHITE) > 1000);
		assertEquals(View.GONE, draw.findViewById(R.id.layPhotoAuto).getVisibility());

		// The photos sit at the canvas centre, so they stay on it when its ratio changes.
		choose(draw, R.id.imgbtnRatio, 9);
		canvas = FingerDrawActivity.drawView.buffer;
		assertTrue(AppDriver.pixelsOf(canvas, Color.RED) > 0 && AppDriver.pixelsOf(canvas, Color.BLUE) > 0);
	}

	@Test
	public void gridCollageLaysOutSwapsZoomsAndFinishesIntoDecoration() throws Exception {
		FingerDrawActivity draw = openCollage(R.id.btnMenuGrid);
		DrawMyView view = FingerDrawActivity.drawView;
		int w = view.getWidth(), h = view.getHeight();

		// The first template for two photos: one above the other, in fixed cells.
		assertEquals(2, count("IconID = 1001 AND AutoFlag = 1"));
		// Blue, picked second, lands in the upper cell and red in the lower one.
		assertTrue(is(view.buffer, w / 2, h / 4, Color.BLUE) && is(view.buffer, w / 2, h * 3 / 4, Color.RED));
		// The second template: side by side.
		choose(draw, R.id.imgbtnPhotoAuto, 1);
		assertTrue(is(view.buffer, w / 4, h / 2, Color.BLUE) && is(view.buffer, w * 3 / 4, h / 2, Color.RED));
		// The cells leave a border, where the chosen background shows.
		assertEquals(Color.WHITE, view.exportBitmap().getPixel(2, 2));
		choose(draw, R.id.imgbtnPhotoBg, 2);
		assertEquals(DrawConfig.backgroundBitmap.getPixel(2, 2), view.exportBitmap().getPixel(2, 2));
		assertTrue(view.exportBitmap().getPixel(2, 2) != Color.WHITE);
		// The last border type has none: the cells fill the canvas.
		choose(draw, R.id.imgbtnBorderType, 3);
		// Blue and red together cover the canvas to within 2%, that is w * h / 50 pixels.
		assertEquals(w * h, AppDriver.pixelsOf(view.buffer, Color.BLUE) + AppDriver.pixelsOf(view.buffer, Color.RED), w * h / 50);

		// Select the left cell, press its swap handle (top right), then tap the right cell.
		AppDriver.tap(view, w / 4, h / 2);
		// With no border the left cell ends at w / 2, so (w / 2 - 4, 4) is its top-right handle.
		AppDriver.tap(view, w / 2 - 4, 4);
		assertEquals(draw.getString(R.string.str_exchange), ShadowToast.getTextOfLatestToast());
		AppDriver.tap(view, w * 3 / 4, h / 2);
		assertTrue(is(view.buffer, w / 4, h / 2, Color.RED) && is(view.buffer, w * 3 / 4, h / 2, Color.BLUE));

		// Select the left cell and press its zoom-in handle (top left).
		String left = "IconID = 1001 AND AutoMidX < " + w / 2;
		int zoom = zoomOf(left);
		AppDriver.tap(view, w / 4, h / 2);
		AppDriver.tap(view, 4, 4);
		// One press of the zoom-in handle adds 6 to AutoZoomPercent.
		assertEquals(zoom + 6, zoomOf(left));

		// 16:9 resizes the canvas, and the cells follow it.
		choose(draw, R.id.imgbtnRatio, 9);
		assertEquals(w, view.getWidth());
		// The width stays and the height follows 16:9, so 720 wide gives 405 high.
		assertEquals(w * 9 / 16, view.getHeight());
		// The red cell still reaches the new bottom edge.
		assertTrue(is(view.buffer, w / 4, view.getHeight() - 4, Color.RED));

		draw.findViewById(R.id.imgbtnPhotoOK).performClick();
		AppDriver.answer(DialogInterface.BUTTON_POSITIVE);
		// The collage is now the photo to decorate, with the drawing tools.
		assertEquals(0, count("IconID = 1001"));
		assertEquals(View.VISIBLE, draw.findViewById(R.id.tblPhoto).getVisibility());
		assertEquals(View.GONE, draw.findViewById(R.id.tblPhotoCollage).getVisibility());
		Bitmap shown = view.exportBitmap();
		assertTrue(is(shown, w / 4, h / 4, Color.RED) && is(shown, w * 3 / 4, h / 4, Color.BLUE));
	}

	/** Picks a red landscape and a blue portrait photo for a collage and opens the canvas. */
	private static FingerDrawActivity openCollage(int menuButton) throws Exception {
		Menu1Activity menu = AppDriver.startMenu();
		AppDriver.addPhoto("red", 300, 200, Color.RED, ExifInterface.ORIENTATION_NORMAL);
		AppDriver.addPhoto("blue", 200, 300, Color.BLUE, ExifInterface.ORIENTATION_NORMAL);
		AppDriver.pickPhotos(menu, menuButton, 0, 1);
		FingerDrawActivity draw = AppDriver.openNext(menu, FingerDrawActivity.class);
		AppDriver.waitForPhotos();
		return draw;
	}

		/** Opens an icon bar with its button and taps the icon at the index. */
	private static void choose(FingerDrawActivity draw, int button, int index) {
		draw.findViewById(button).performClick();
		FingerDrawActivity.iconBar.getChildAt(index).performClick();
		AppDriver.idle();
	}

	private static boolean is(Bitmap bitmap, int x, int y, int color) {
		// Crops the single pixel and counts it, so a match means whatever AppDriver.pixelsOf
		// accepts as that colour.
		return AppDriver.pixelsOf(Bitmap.createBitmap(bitmap, x, y, 1, 1), color) == 1;
	}

	private static int count(String where) {
		Cursor c = AlbumDatabaseHelper.sharedDatabase.rawQuery("SELECT * FROM IconPOS WHERE " + where, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static int zoomOf(String where) {
		Cursor c = AlbumDatabaseHelper.sharedDatabase.rawQuery("SELECT AutoZoomPercent FROM IconPOS WHERE " + where, null);
		c.moveToFirst();
		int zoom = c.getInt(0);
		c.close();
		return zoom;
	}
}
