package your.leellc.sticker.draw;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a prebuilt "Album" database shipped in assets, copied into the app database path on first
 * use.
 */
public class AlbumDatabaseHelper extends SQLiteOpenHelper {

	private static String DB_PATH = "";
	private static String DB_NAME = "Album";
	static SQLiteDatabase sharedDatabase;
	private SQLiteDatabase database;
	private final Context context;

	public AlbumDatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
		// DB_PATH is static, so every instance shares the path from the latest constructor call.
		DB_PATH = context.getDatabasePath(DB_NAME).getPath();
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean databaseExists() {
		// Existence is tested by trying to open the file read-write; any SQLiteException counts as
		// missing.
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(DB_PATH,
                    null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			//ignore
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDatabase() throws IOException {

		// Open your local db as the input stream
		InputStream input = context.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String filename = DB_PATH;

		// Open the empty db as the output stream
		OutputStream output = new FileOutputStream(filename);

		try {
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// Stops on a zero or negative count; -1 marks end of stream.
			while ((length = input.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} finally {
			// Close the streams, however the copy ends
			output.close();
			input.close();
		}

	}

	/**
	 * Call before openDatabase so the file exists at DB_PATH.
	 */
	public void prepareDatabase() {
		boolean dbExist = databaseExists();
		if (!dbExist) {
			// By calling this method an empty database will be created into the
			// default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.getReadableDatabase();
			this.close();
			try {
				this.copyDatabase();
			} catch (IOException e) {
				// A failed copy is raised as an Error rather than an IOException, so ordinary
				// exception handlers will not catch it.
				throw new Error("Error copying database");
			}
		}
	}

	public void openDatabase() {
		// Open the database
		String myPath = DB_PATH;
		// Opens the copied file directly, bypassing the helper's versioning; onCreate and
		// onUpgrade stay empty as the schema comes from the asset.
		database = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);
		sharedDatabase = database;
	}

	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
