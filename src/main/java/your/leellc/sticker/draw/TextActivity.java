/*
 * Lets the user type a text, pick its colour from a palette grid and its font from a list, and
 * tick a border checkbox, then hands the result back through DrawConfig's static fields before
 * finishing. Each colour, font and border choice is also saved to the default SharedPreferences
 * under textColor, textFont and textBorder and read back in onCreate, while the typed text itself
 * lives on only in DrawConfig.savedText, written in onDestroy. A font index i maps to face i/4 and
 * style i%4; a colour index maps to row i/6, column i%6 of ColorPalette.colorTable.
 */
package your.leellc.sticker.draw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

public class TextActivity extends Activity {
	Button fontColorButton;
	ListView fontList;
	FontAdapter fontAdapter = null;
	EditText editText;
	ImageButton imageButton;
	CheckBox borderCheckBox;
	private SharedPreferences preferences;
	private SharedPreferences.Editor preferencesEditor;

	/**
	 * Display names indexed like the FontAdapter rows, four per face in the order of the style
	 * index i%4.
	 */
	String[] fontNames = { "Default", "Default-B", "Default-B_I", "Default-I",
			"Monospace", "Monospace-B", "Monospace-B_I", "Monospace-I",
			"Sans_Serif", "Sans_Serif-B", "Sans_Serif-B_I", "Sans_Serif-I",
			"Serif", "Serif-B", "Serif-B_I", "Serif-I", };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.text);
		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		this.preferencesEditor = this.preferences.edit();
		
		GridView colorGridView = (GridView) findViewById(R.id.gridView1);
		colorGridView.setAdapter(new ColorPalette(this));
		colorGridView.setOnItemClickListener(colorClickListener);

		fontList = (ListView) findViewById(R.id.listView1);
		fontAdapter = new FontAdapter(this);
		fontList.setAdapter(fontAdapter);
		fontList.setOnItemClickListener(fontClickListener);
		
		borderCheckBox = (CheckBox) findViewById(R.id.chkBorderWhite);

		// The same field is reused for both image buttons; the one shared listener tells them
		// apart by view id.
		imageButton = (ImageButton) findViewById(R.id.imgbtnTextFinish);
		imageButton.setOnClickListener(buttonClickListener);
		imageButton = (ImageButton) findViewById(R.id.imgbtnTextCancel);
		imageButton.setOnClickListener(buttonClickListener);
		fontColorButton = (Button) findViewById(R.id.btnColorFont);
		fontColorButton.setOnClickListener(buttonClickListener);

		editText = (EditText) findViewById(R.id.edtTxt);
		
		// With no saved choice, colour index 48 is used, which is row 8, column 0 of the table.
		DrawConfig.colorIndex = this.preferences.getInt("textColor", 48);
		editText.setTextColor(Color.parseColor("#"+ColorPalette.colorTable[DrawConfig.colorIndex/6][DrawConfig.colorIndex%6]));
		DrawConfig.fontIndex = this.preferences.getInt("textFont",0);
		
		editText.setText(DrawConfig.savedText);
		editText.setTypeface(DrawConfig.fontFaces[DrawConfig.fontIndex / 4],
				DrawConfig.fontStyles[DrawConfig.fontIndex % 4]);
		borderCheckBox.setChecked(this.preferences.getBoolean("textBorder", true));
	}

	/**
	 * The listeners are field initialisers, so they already exist when onCreate registers them.
	 */
	private AdapterView.OnItemClickListener fontClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int index, long l) {
			editText.setTypeface(
					DrawConfig.fontFaces[index / 4],
					DrawConfig.fontStyles[index % 4]);
			DrawConfig.fontIndex = index;
			// commit writes at once, so the choice is kept even if the activity is later
			// cancelled.
			preferencesEditor.putInt("textFont", index);
			preferencesEditor.commit();
		}
	};

	private AdapterView.OnItemClickListener colorClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int index,
				long arg3) {
			editText.setTextColor(Color.parseColor("#"+ColorPalette.colorTable[index / 6][index % 6]));
			DrawConfig.colorIndex = index;
			preferencesEditor.putInt("textColor", index);
			preferencesEditor.commit();
		}
	};

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnColorFont:
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						editText.getWindowToken(), 0);
				break;

			case R.id.imgbtnTextFinish:
				DrawConfig.pickedIcon = 1000;
				// Trimmed text is handed out through DrawConfig; whitespace-only input trims to
				// empty and, like no input, sets pickedIcon to -1 instead of 1000.
				DrawConfig.typedText = ((EditText) findViewById(R.id.edtTxt))
						.getText().toString().trim();

				// An empty text counts as a cancel
				if (DrawConfig.typedText.equals("")) {
					DrawConfig.pickedIcon = -1;
				} else {
					DrawConfig.pickedIcon = 1000;
				}
				borderCheckBox = (CheckBox) findViewById(R.id.chkBorderWhite);
				// The border flag reaches DrawConfig as 100 or 0 and is stored as a boolean for
				// the next opening.
				if (borderCheckBox.isChecked()) {
					DrawConfig.textBorder = 100;
					preferencesEditor.putBoolean("textBorder", true);
				} else {
					DrawConfig.textBorder = 0;
					preferencesEditor.putBoolean("textBorder", false);
				}
				preferencesEditor.commit();
				finish();
				break;

			// Cancel sets pickedIcon to -1 and leaves typedText and textBorder as they were.
			case R.id.imgbtnTextCancel:
				DrawConfig.pickedIcon = -1;
				finish();
				break;
			}
		}
	};

	/**
	 * Caches a row's label so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView label;
	}

	public class FontAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public FontAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One row per face-and-style pair; getView's i/4 and i%4 split assumes four styles per
			// face.
			return DrawConfig.fontFaces.length * DrawConfig.fontStyles.length;
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextActivity.ViewHolder holder;
			// A null convertView means a fresh row is inflated and its holder tagged; otherwise
			// the recycled row's holder is reused and only typeface and text change.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mylayoutc, null);
				holder = new TextActivity.ViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.txtSelectUserQus);
				convertView.setTag(holder);
			} else {
				holder = (TextActivity.ViewHolder) convertView.getTag();
			}
			holder.label.setTypeface(
					DrawConfig.fontFaces[position / 4],
					DrawConfig.fontStyles[position % 4]);
			holder.label.setText(fontNames[position]);
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		// Runs whenever the activity is destroyed, after Finish or Cancel alike, so the typed text
		// is restored on the next opening.
		DrawConfig.savedText = editText.getText().toString();
		super.onDestroy();
	}
}
