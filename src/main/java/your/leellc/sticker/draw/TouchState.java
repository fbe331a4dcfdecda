/*
 * Static fields only, shared process-wide: three flags, a cursor with its index, and scale,
 * rotation and x/y offsets.
 */
package your.leellc.sticker.draw;

import android.database.Cursor;

public class TouchState {
	static boolean inProgress = false;
	public static boolean isSaved = false;
	public static Cursor cursor;
	public static int cursorIndex = 0;
	static boolean isLoading = false;
	public static float scale;
	public static float rotation;
	public static float offsetX;
	public static float offsetY;
}
