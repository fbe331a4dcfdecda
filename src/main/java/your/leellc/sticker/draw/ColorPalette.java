package your.leellc.sticker.draw;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * The text colour grid: one coloured cell per entry of colorTable, six to a row. A colour is
 * picked by its flat index, row index / 6 and column index % 6.
 */
public class ColorPalette extends BaseAdapter {

	/** "RRGGBB" codes, six per row; index 48 (row 8, column 0) is black. */
	public static String[][] colorTable = {
			{ "FF0000", "FF4040", "FF8080", "CC0000", "990000", "660000" },
			{ "FF8000", "FFA040", "FFC080", "CC6600", "994C00", "663300" },
			{ "FFFF00", "FFFF66", "FFFFB3", "CCCC00", "999900", "666600" },
			{ "00FF00", "66FF66", "B3FFB3", "00CC00", "009900", "006600" },
			{ "00FFFF", "66FFFF", "B3FFFF", "00CCCC", "009999", "006666" },
			{ "0000FF", "6666FF", "B3B3FF", "0000CC", "000099", "000066" },
			{ "8000FF", "A366FF", "D1B3FF", "6600CC", "4C0099", "330066" },
			{ "FF00FF", "FF66FF", "FFB3FF", "CC00CC", "990099", "660066" },
			{ "000000", "333333", "666666", "999999", "CCCCCC", "FFFFFF" } };

	private Context context;

	public ColorPalette(Context context) {
		this.context = context;
	}

	public int getCount() {
		// Nine rows of six give 54 cells. Every row must hold exactly six codes, or getItem and
		// getView index past a short row.
		return colorTable.length * 6;
	}

	public Object getItem(int position) {
		return colorTable[position / 6][position % 6];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = new View(context);
			// Size is set only when a cell is first made (full column width, 36 dp high). A
			// recycled cell keeps it and only gets a new colour.
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) HorizontalLayoutIcon.dpToPx(36, context)));
		}
		// parseColor needs the leading "#"; six hex digits give an opaque colour. Example:
		// position 13 is row 2, column 1, "FFFF66".
		cell.setBackgroundColor(Color.parseColor("#" + colorTable[position / 6][position % 6]));
		return cell;
	}
}
