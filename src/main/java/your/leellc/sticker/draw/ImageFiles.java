package your.leellc.sticker.draw;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps out as image files.
 */
public class ImageFiles {

	/**
	 * Saves the bitmap as a JPEG at quality 90 under dir/name and returns that file.
	 */
	static File saveBitmap(Bitmap bitmap, String name, File dir) {
		// The folder may not exist yet on first save.
		dir.mkdirs();
		File file = new File(dir, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			// A failed write is only logged, and the File is still returned.
			e.printStackTrace();
		}
		return file;
	}
}
