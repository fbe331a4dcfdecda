/*
 * Browses saved drawings one row at a time, replaying each row under the shared TouchState.cursor
 * and offering step back, step forward, delete, reopen for editing, share as JPEG and close.
 * onCreate wires the buttons, but the first load waits for onWindowFocusChanged, because sizing
 * needs the measured heights of drawView and the replay bar. loadCurrentDrawing copies the row's
 * columns into static DrawConfig fields and sizes the canvas from the stored photo or from the
 * aspect ratio. It then writes the zip blob to disk, extracts it and reads the command text that
 * drawView.parseCommands replays. State passes through static fields on DrawConfig, TouchState and
 * this class, so TouchState.cursor must already be open on a row when this activity is created.
 */
package your.leellc.sticker.draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("FloatMath")
public class GuessActivity extends Activity {
	
	/**
	 * Built once in onCreate and started only when the user confirms modifyDrawing.
	 */
	Intent drawIntent;
	/**
	 * Cursor index saved before a delete, so the browser can return to the same index after the
	 * requery.
	 */
	int position;
	/**
	 * Zip blob from column 3 of the current row, written out to try.zip by loadCurrentDrawing.
	 */
	byte[] zipData;

	/**
	 * Holds layGuess after onCreate, then is reassigned to layReplay1 in onWindowFocusChanged so
	 * the bar's height can be read.
	 */
	LinearLayout layoutView;
	private SharedPreferences prefs;
	final Handler handler = new Handler();
	
	/**
	 * Static so other classes can reach the replay view; it is assigned in onCreate from myView1.
	 */
	public static MyView drawView;	
	/**
	 * Pixel height of the replay button bar, zero until the first focus gain measures it;
	 * setDrawSize and fitDrawSize subtract it so the canvas is centred above the bar.
	 */
	public static int replayLayoutHeight = 0;
	
	ImageView replayImage;
	ImageButton[] buttons = new ImageButton[5];
	/**
	 * Reused in onCreate to wire each button in turn.
	 */
	ImageButton navButton;

	// ╔════════════════════════════════════════════════╗
	// ║ ************[ Event Handlers ]***************** ║
	// ╚════════════════════════════════════════════════╝

	// Swallows every touch on the layout
	private View.OnTouchListener touchBlocker =
			new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View view, final MotionEvent event) {
					// Returning true marks each touch as handled, so the layout never acts on it.
					return true;
				}
			};

	/**
	 * On API 24 and above, a content URI from the FileProvider with authority package name plus
	 * ".fileProvider" is used, because file URIs handed to other apps are refused there; older
	 * versions pass a plain file URI.
	 */
	private void shareFile(File file) {

		Uri fileUri;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

			fileUri = FileProvider.getUriForFile(
					this,
					getPackageName() + ".fileProvider",
					file);
		} else {

			fileUri = Uri.fromFile(file);
		}


		Intent sharingIntent = new Intent(Intent.ACTION_SEND);

		sharingIntent.setType("image/*");
		sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

		// Lets whichever app the user picks read the content URI without holding storage
		// permission.
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		startActivity(Intent.createChooser(
				sharingIntent, "Share image using"));
	}

	/**
	 * Renders the replayed drawing to a bitmap, turns it back by -90 degrees when the row was
	 * marked rotated, saves it as PhotoSticker.jpg in sharedDirectory and opens the share chooser
	 * for that file.
	 */
	private void shareDrawing() {

		File saveFile = new File(DrawConfig.sharedDirectory);

		Bitmap drawnBitmap = drawView.renderToBitmap();
		Bitmap resizedBitmap = Bitmap.createBitmap(drawnBitmap, 0, 0, drawnBitmap.getWidth(), drawnBitmap.getHeight());

		// photoRotated holds the string from cursor column 6; only the exact text "true" triggers
		// the rotation.
		if (DrawConfig.photoRotated.equals("true"))
			resizedBitmap = rotateBitmap(resizedBitmap, -90);

		File shareFile = ImageFiles.saveBitmap(resizedBitmap, "PhotoSticker.jpg", saveFile);
		shareFile(shareFile);

		resizedBitmap.recycle();
	}

	/**
	 * Rotates about the origin with a matrix; createBitmap shifts the result into view, so turning
	 * a 300x400 bitmap by -90 gives 400x300, and filtering smooths the resampled pixels.
	 */
	public Bitmap rotateBitmap(Bitmap bitmap, int degree)
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix mtx = new Matrix();
		mtx.postRotate(degree);

		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}

	/**
	 * Disables Next on the last row and Prev on the first, dimming each to alpha 63 (about a
	 * quarter opacity), and restores alpha 255 otherwise; with a single row both stay disabled.
	 */
	void updateNavButtons(){

		ImageButton imgPrev = (ImageButton)findViewById(R.id.btnPrev);
		ImageButton imgNext = (ImageButton)findViewById(R.id.btnNext);

		if (TouchState.cursor.isLast()){

			imgNext.setEnabled(false);
			imgNext.setImageAlpha(63);
		} else {

			imgNext.setEnabled(true);
			imgNext.setImageAlpha(255);
		}

		if (TouchState.cursor.isFirst()){

			imgPrev.setEnabled(false);
			imgPrev.setImageAlpha(63);
		} else {

			imgPrev.setEnabled(true);
			imgPrev.setImageAlpha(255);
		}
	}

	/**
	 * Prev and Next move the cursor and then fall through to updateNavButtons; the other buttons
	 * return early, and deleteDrawing refreshes the buttons itself once its dialog is confirmed.
	 */
	private View.OnClickListener buttonClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ImageButton imgPrev = (ImageButton)findViewById(R.id.btnPrev);
					ImageButton imgNext = (ImageButton)findViewById(R.id.btnNext);

					switch (v.getId()) {

						case R.id.btnPrev:
							// Stepping off the front puts the cursor back on the first row with no
							// reload; otherwise the newly current row is replayed.
							TouchState.cursor.moveToPrevious();
							if (TouchState.cursor.isBeforeFirst())
								TouchState.cursor.moveToFirst();
							else loadCurrentDrawing();
							break;

						case R.id.btnNext:
							// Same as Prev, mirrored: running past the end snaps back to the last
							// row without reloading.
							TouchState.cursor.moveToNext();
							if (TouchState.cursor.isAfterLast())
								TouchState.cursor.moveToLast();
							else loadCurrentDrawing();
							break;

						case R.id.btnDelete1: deleteDrawing(); return;
						case R.id.btnReDraw1: modifyDrawing(); return;					
						case R.id.btnShare1: shareDrawing(); return;
						case R.id.btnBrowseFinish: finish(); return;
						default: return;
					}

					updateNavButtons();
				}
			};

	/**
	 * Centres a width x height canvas in the screen width and in the space above the bar. With
	 * viewHeight 1600, bar 200 and height 1000, top is (1600-1000-200)/2 = 200 and bottom is
	 * (1600-1000+200)/2 = 400, so the bottom margin also covers the bar.
	 */
	public void setDrawSize(int width, int height) {

		int top = (DrawConfig.viewHeight - height - replayLayoutHeight) / 2;
		int bottom = (DrawConfig.viewHeight - height + replayLayoutHeight) / 2;
		// Left and right margins are equal; for example, screen 1080 and width 800 give 140 on
		// each side.
		int left = (DrawConfig.screenWidth - width) / 2;
		int right = (DrawConfig.screenWidth - width) / 2;
		
		DrawConfig.canvasWidth = width;
		DrawConfig.canvasHeight = height;
		FingerDrawActivity.setViewMargins(drawView, left, top, right, bottom);
		// Scales from the canvas diagonal; for example, 1080x1080 gives sqrt(2332800) ≈ 1527.4,
		// divided by 576 ≈ 2.65.
		TouchState.offsetX = (float)Math.sqrt(DrawConfig.canvasWidth * DrawConfig.canvasWidth + DrawConfig.canvasHeight * DrawConfig.canvasHeight) / 576;
		
		// A frame is re-decoded and stretched to the new canvas size, with the old bitmap released
		// first so two full-size frames are not held at once.
		if (DrawConfig.frameIndex != 0){

			if (DrawConfig.frameBitmap != null) {
				DrawConfig.frameBitmap.recycle();
				DrawConfig.frameBitmap = null;
			}

			DrawConfig.frameBitmap = BitmapFactory.decodeResource(getResources(), DrawConfig.frameResIds[DrawConfig.frameIndex], null);
			DrawConfig.frameBitmap = Bitmap.createScaledBitmap(DrawConfig.frameBitmap, DrawConfig.canvasWidth, DrawConfig.canvasHeight, true);
		} 
	}
	
	/**
	 * Sizes the canvas of a work without a photo as FingerDrawActivity.applyAspectRatio did: the
	 * full width, or the full height above the replay bar when the ratio is too tall. Index 3
	 * is the whole area.
	 */
	void fitDrawSize() {
		// Width:height pairs indexed by aspectRatioIndex, in the same order as the layoutCanvas
		// calls in HorizontalLayoutIcon; aspectRatioIndex must lie in 0..10.
		int[][] ratios = { { 1, 1 }, { 4, 5 }, { 3, 4 }, { 0, 0 }, { 5, 4 }, { 4, 3 }, { 2, 3 }, { 3, 2 }, { 9, 16 }, { 16, 9 }, { 1, 2 } };
		int width = DrawConfig.screenWidth;
		int height = DrawConfig.viewHeight - replayLayoutHeight;
		int[] ratio = ratios[DrawConfig.aspectRatioIndex];
		// Fit to width when the height fits, else fit to height. With width 1080 and height 1400,
		// {4,5} gives 1080x1350; {9,16} needs 1920 rows, so width becomes 1400*9/16 = 787.
		if (ratio[0] != 0 && width * ratio[1] / ratio[0] <= height) {
			height = width * ratio[1] / ratio[0];
		} else if (ratio[0] != 0) {
			width = height * ratio[0] / ratio[1];
		}
		setDrawSize(width, height);
	}

	// ║ ********[ 					 util					    ] ***********************

	public void loadFileText(String fnSD){

		// Cleared first, so a missing file leaves drawCommands empty instead of holding the
		// previous drawing's commands.
		DrawConfig.drawCommands.delete(0, DrawConfig.drawCommands.length());
		File file = new File(fnSD);
	    if (!file.exists()) {
	        System.out.println("[FILE READ ERROR] FILE NOT EXIST");
	        return;
	    } else {  
	        FileInputStream fIn = null;
	        try {
	            fIn = new FileInputStream(file);   
	            int c;
	            // Each byte becomes one char, so only single-byte text is carried over unchanged.
	            while ((c = fIn.read()) != -1){
	                DrawConfig.drawCommands.append((char)c);
	            }
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	            System.out.println(e.getMessage());
	        } catch (IOException e) {
	            e.printStackTrace();
	            System.out.println(e.getMessage());
	        } finally {
	            try {
	                fIn.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	}
   
    /**
     * Replaces fileDest with all of bFile; FileNotFoundException is only printed, while
     * IOException from write or close reaches the caller.
     */
    public void writeBytesToFile(byte[] bFile, String fileDest) throws IOException {
        FileOutputStream fileOuputStream = null;
        try {
            fileOuputStream = new FileOutputStream(fileDest);
            fileOuputStream.write(bFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileOuputStream != null)
                fileOuputStream.close();
        }
  
    }
	
	/**
	 * Asks in a dialog that cannot be dismissed by tapping outside; on OK it deletes the AppUID
	 * row by _id, the IconPOS rows for the file name, and the .alm photo and shared .jpg, then
	 * requeries newest first.
	 */
	void deleteDrawing(){
		
		String delMsg = getResources().getString(R.string.str_drawdelete);
		AlertDialog.Builder builder1 = new AlertDialog.Builder( new ContextThemeWrapper(GuessActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog));
		builder1.setCancelable(false);
		builder1.setTitle(null);
		builder1.setMessage(delMsg);
  		builder1.setNegativeButton(
                getResources().getString(R.string.str_cancel),
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                    }
                }
            );	
  		builder1.setPositiveButton(
                getResources().getString(R.string.str_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

					// After the delete, the next older row slides into this index. With 5 rows,
					// deleting index 2 shows the row that was at 3; deleting index 4 leaves 4
					// rows, count equals position, so moveToLast lands on 3.
					position = TouchState.cursor.getPosition();

					// delete from database
					String sql = "_id=" + DrawConfig.recordId;
					AlbumDatabaseHelper.sharedDatabase.delete("AppUID",
							sql, null);
					AlbumDatabaseHelper.sharedDatabase.delete("IconPOS",
							"Filename=?", new String[] { DrawConfig.fileName });

					// delete file
					File file = new File(DrawConfig.backgroundDirectory + "/" +
							DrawConfig.fileName + ".alm");
					if (file.exists())
						file.delete();

					file = new File(DrawConfig.sharedDirectory + "/" +
							DrawConfig.fileName + ".jpg");
					if (file.exists())
						file.delete();

					// requery
					TouchState.cursor.close();
					TouchState.cursor = AlbumDatabaseHelper.sharedDatabase.rawQuery(
							"SELECT * FROM AppUID ORDER BY _id DESC", null);

					// Deleting the only remaining drawing closes the browser.
					if (TouchState.cursor.getCount() == 0)
						finish();
					else {

						if (TouchState.cursor.getCount() == position)
							TouchState.cursor.moveToLast();
						else TouchState.cursor.moveToPosition(position);

						loadCurrentDrawing();
						updateNavButtons();
					}
					}
                });
		builder1.show();
		
	}
	
    /**
     * Column map used here: 0 _id, 1 file name, 3 zip blob, 4 photo flag, 6 rotated flag, 7 frame
     * index, 8 aspect index.
     */
    void loadCurrentDrawing(){

		DrawConfig.fileName = TouchState.cursor.getString(1);
		DrawConfig.recordId = TouchState.cursor.getInt(0);
		DrawConfig.photoRotated = TouchState.cursor.getString(6);
		DrawConfig.frameIndex = TouchState.cursor.getInt(7);
		DrawConfig.aspectRatioIndex = TouchState.cursor.getInt(8);

    	zipData = TouchState.cursor.getBlob(3);

		// When the photo flag is "true" and the .alm file exists, the photo's own pixel size
		// becomes the canvas size; a missing file falls back to aspect-ratio sizing.
		if (TouchState.cursor.getString(4).equals("true")) {
			File file = new File(DrawConfig.backgroundDirectory + "/" +
					DrawConfig.fileName + ".alm");
			if (file.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (DrawConfig.photoBitmap != null) {
					DrawConfig.photoBitmap.recycle();
					DrawConfig.photoBitmap = null;
				}

				int width = bmp.getWidth();
				int height = bmp.getHeight();

				DrawConfig.photoBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height);
				DrawConfig.hasPhoto = true;

				setDrawSize(width, height);
			} else {

				DrawConfig.hasPhoto = false;
			}
		} else {

			DrawConfig.hasPhoto = false;
		}
		// A work without a photo is replayed at its aspect ratio, as large as fits above the bar.
		if (!DrawConfig.hasPhoto)
			fitDrawSize();

		// setDrawSize only reloads a frame when one is set; this branch also clears a frame left
		// over from the previous row when the new row has frameIndex 0.
		if (TouchState.inProgress) {

			if (DrawConfig.frameBitmap != null) {
				DrawConfig.frameBitmap.recycle();
				DrawConfig.frameBitmap = null;
			}

			if (DrawConfig.frameIndex != 0) {

				DrawConfig.frameBitmap = BitmapFactory.decodeResource(getResources(), DrawConfig.frameResIds[DrawConfig.frameIndex], null);
				DrawConfig.frameBitmap = Bitmap.createScaledBitmap(DrawConfig.frameBitmap, DrawConfig.canvasWidth, DrawConfig.canvasHeight, true);
			}
		}

		// the stored blob is a zip holding the drawing commands
    	try {
			// Order matters: the blob is written to try.zip, extracted into dataDirectory, and
			// ICEdrawfile.db is read into drawCommands before parseCommands consumes it.
			writeBytesToFile(zipData, DrawConfig.dataDirectory + "/" + "try.zip");
		} catch (IOException e) {
			e.printStackTrace();
		}
    	new ZipExtractor(DrawConfig.dataDirectory + "/" +"try.zip", DrawConfig.dataDirectory + "/").extract();
		GuessActivity.this.loadFileText(DrawConfig.dataDirectory + "/" + "ICEdrawfile.db");
		drawView.parseCommands();
    }

    /**
     * On OK, starts FingerDrawActivity and finishes this one; the DrawConfig fields loaded for the
     * current row stay set in static state.
     */
    void modifyDrawing(){
    	
		String modifyMsg = getResources().getString(R.string.str_drawmodify);
		AlertDialog.Builder builder1 = new AlertDialog.Builder( new ContextThemeWrapper(GuessActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog));
		builder1.setCancelable(false);
		builder1.setTitle(null);
		builder1.setMessage(modifyMsg);
		builder1.setNegativeButton(
			    getResources().getString(R.string.str_cancel),
			    new DialogInterface.OnClickListener(){
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			        }
			    }
			);  
		builder1.setPositiveButton(
			    getResources().getString(R.string.str_OK),
			    new DialogInterface.OnClickListener(){
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	                startActivity(drawIntent);
	                finish();

			        }
			    }
			);    
		builder1.show();
		
    }
        
	// ║                    Event Handler      
	// ╚════════════════════════════════════════════════╝   
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics(); 
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Reset so the first focus gain measures the views and loads the current row exactly once.
        TouchState.inProgress = false;
        // The canvas starts at full screen width until setDrawSize narrows it.
        DrawConfig.screenWidth = DrawConfig.canvasWidth = metrics.widthPixels;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.getInt("speed", 3);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  		
		setContentView(R.layout.guess);

		Menu1Activity.showInterstitialAd();

		DrawConfig.initDirectories(this);

		drawIntent = new Intent(this, FingerDrawActivity.class); 
		TouchState.scale = 0f;

        navButton = (ImageButton)findViewById(R.id.btnPrev);
        navButton.setOnClickListener(buttonClickListener);
        // The buttons start enabled, so only the ends need disabling here.
        if (TouchState.cursor.isFirst()){

        	navButton.setEnabled(false);
			navButton.setImageAlpha(63);
        }
        	
        navButton = (ImageButton)findViewById(R.id.btnNext);
        navButton.setOnClickListener(buttonClickListener);
        if (TouchState.cursor.isLast()){

        	navButton.setEnabled(false);
			navButton.setImageAlpha(63);
        }

        // Replay layer button set
        
        navButton = (ImageButton)findViewById(R.id.btnDelete1);
        navButton.setOnClickListener(buttonClickListener);
        
        navButton = (ImageButton)findViewById(R.id.btnReDraw1);
        navButton.setOnClickListener(buttonClickListener);
        
        navButton = (ImageButton)findViewById(R.id.btnShare1);
        navButton.setOnClickListener(buttonClickListener);
        
        navButton = (ImageButton)findViewById(R.id.btnBrowseFinish);
        navButton.setOnClickListener(buttonClickListener);
               
        layoutView = (LinearLayout)findViewById(R.id.layGuess);       
        layoutView.setOnTouchListener(touchBlocker); 
 
        // Must be assigned before onWindowFocusChanged reads its height.
        drawView = (MyView)findViewById(R.id.myView1);
        replayImage = (ImageView)findViewById(R.id.imgReplay);
    }
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    
	    // View heights are valid only after layout; later focus gains, such as returning from the
	    // delete dialog, skip this because inProgress stays true.
	    if(!TouchState.inProgress){

			// The canvas height starts at drawView's full measured height; setDrawSize later
			// centres the real size.
			DrawConfig.viewHeight = DrawConfig.canvasHeight = drawView.getHeight();

	    	layoutView = (LinearLayout) findViewById(R.id.layReplay1);
	    	replayLayoutHeight = layoutView.getHeight();	    	

			TouchState.inProgress = true;
			loadCurrentDrawing();
		}
	}
	
}
