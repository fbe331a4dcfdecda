/*
 * Custom Android View where the user paints strokes and places, drags, rotates, resizes, fades,
 * deletes and swaps bitmap icons over a background, photo and frame. Each stroke is appended as
 * text commands to DrawConfig.drawCommands. Each icon becomes a row in the IconPOS table under
 * Filename 'tmp' plus an I<n> line in that log. redraw replays the log into the offscreen buffer,
 * which onDraw and exportBitmap layer over the background. Touches go from onTouchEvent through
 * onPress, handleMove and onRelease: they extend the live path, or lift an icon out of log and
 * table, preview it in onDraw and re-insert it on release. onSizeChanged must run first, since it
 * creates buffer, bufferCanvas and iconPaint.
 */
package your.leellc.sticker.draw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PathDashPathEffect;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

//繪圖區
@SuppressLint("ParserError")
public class DrawMyView extends View{
	/**
	 * Fill colour used by onDraw and exportBitmap when DrawConfig.backgroundIndex is 0; redraw
	 * overwrites it whenever the log holds an f line.
	 */
	public int backgroundColor;
	/**
	 * Second pen, used by the segment-by-segment modes 6, 7, 8 and 10 in handleMove and for the
	 * green outline that marks a photo box armed for a swap.
	 */
	public Paint strokePaint;
	public Paint basePaint;//主畫筆
	/**
	 * Stroke of the current gesture in view pixels; onPress restarts it at the press point and
	 * onDraw previews it until onRelease bakes it into the buffer.
	 */
	private Path currentPath;
	private int iconIndex;//更換圖示時必須要
	/**
	 * Values handled here: 0 to 5 patterned lanes via drawDashed, 6, 8 and 10 colour-cycling
	 * segments, 7 erasing, 9 icon placement on tap, 11 a plain stroke.
	 */
	public int penMode;//區別不同的筆刷類別(虛線筆刷、樹枝筆刷...)
	/**
	 * Set once the current stroke has logged its S line, so later moves only add M lines and
	 * onRelease closes it with T; a press with no movement leaves it false and is logged as a P
	 * dot instead.
	 */
	public boolean pathDirty;
	/**
	 * Position in the palette of modes 6, 8 and 10; reset to 0 on each press and on each replayed
	 * S so a replay cycles colours exactly as the live stroke did.
	 */
	public int colorIndex;
	private Paint iconPaint;//處理圖片部分
	/**
	 * For the colour-cycling and erasing modes these hold the midpoint of the last segment rather
	 * than the finger position, which is what the M replay in redraw reproduces.
	 */
	private float lastX, lastY;//預選上一次之寫入點
	/**
	 * Finger position during an icon gesture; in a fixed box handleMove may snap it so the icon
	 * centre lands on autoMidX/autoMidY.
	 */
	private float moveX, moveY;//預選移動點
	/**
	 * Minimum movement in pixels along either axis before handleMove adds a segment; smaller
	 * jitters are ignored.
	 */
	private float touchSlop=8;
	/**
	 * Copied from the AutoFlag column of the row under the press; 1 means the photo is clipped to
	 * a fixed box and zoomed instead of rotated.
	 */
	int autoMode;//照片更換模式
	float autoSizeX,autoSizeY;//自動框的矩形大小
	float autoMidX,autoMidY;//同上
	/**
	 * AutoZoomPercent of a fixed-box photo, changed by zoomStep through the zoom handles;
	 * loadIconBitmap multiplies the photo's natural size by it.
	 */
	int zoomPercent;
	int zoomStep=6;
	/**
	 * Read back in the swap branch of onPress to compute the zoom percent of the photo moved into
	 * the first box.
	 */
	float lastSizeX,lastSizeY;//開始更換時的框大小

	public static Context appContext;//取得震動服務與顯示Toast用
	Toast toast;
	//點選到圖示以後要處理的部分
	public int moveMode;//沒有選取 拖曳 旋轉 縮放
	/**
	 * When true, handles have been painted straight into the buffer by drawIcon or redraw, so the
	 * next press that hits nothing, or exportBitmap, replays the log to wipe them.
	 */
	public boolean hasSelection;//是否選取了圖示
	/**
	 * Kept for the whole drag, so onRelease puts the centre at moveX-offsetX and the icon does not
	 * jump under the finger.
	 */
	float offsetX, offsetY;//圖示與觸控點之間的位移量
	/**
	 * Unrotated size of the icon under the press, read from SizeX/SizeY and recomputed by
	 * loadIconBitmap while it is resized.
	 */
	float iconWidth, iconHeight;//抓出Bitmap的長寬
	float iconDegree;//目前選取圖示的角度
	/**
	 * Offscreen layer for strokes and icons, created at the view size in onSizeChanged;
	 * transparent where nothing is drawn so background, photo and frame show through.
	 */
	public Bitmap buffer=null;
	public Canvas bufferCanvas=null;
	/**
	 * Half the icon diagonal: stored in the Radius column, and during a corner-handle gesture the
	 * distance from centre to finger, which loadIconBitmap turns back into width and height.
	 */
	float radius;//選取圖示以後的比例(半徑)
	/**
	 * Angle of the vector (width, height), between 0 and 90 degrees for positive sizes;
	 * subtracting it from the finger angle gives the rotation, so the handle where it started
	 * reads 0.
	 */
	float initialAngle;//圖示對角線的角度
	public int previousPenMode;
	/**
	 * Centre of the icon being rotated, resized or zoomed, taken from MidX/MidY of its row.
	 */
	float anchorX;
	float anchorY;
	/**
	 * Half the width of the rotate image, set in onSizeChanged; onPress accepts corner taps up to
	 * this far from each corner.
	 */
	float handleRadius;//圖示的控制項
	/**
	 * Three quarters of the zoom-in image width; size of the corner areas tested for the swap and
	 * zoom handles of a fixed-box photo.
	 */
	float handleOffset;
	/**
	 * Kept between 0 and 100 in steps of 10 by the opacity handles, passed to
	 * DrawConfig.applyOpacity and stored in the Opacity column.
	 */
	int opacity;//透明度
	String currentText;
	/**
	 * drawIcon sets it after inserting a fixed-box photo; the next press replays the log once
	 * before hit testing and clears it.
	 */
	int pendingIndex=-1; //要尋找的圖示編號
	/**
	 * Set by onPress when the delete handle is hit; the icon is already gone from log and table,
	 * so handleMove ignores the drag and onRelease only clears the flag.
	 */
	public boolean deleteRequested;
	/**
	 * Armed by the swap handle of a fixed-box photo; the next press inside another fixed box swaps
	 * the two photos instead of selecting.
	 */
	public boolean pendingReplace;
	/**
	 * Set by the swap branches of onPress; onTouchEvent then skips handleMove and onRelease for
	 * the rest of that gesture and clears it on ACTION_UP.
	 */
	public boolean skipTouchUp;//不想touchup的處理時
	/**
	 * Sets up both pens with round joins and caps at width 12 and an empty path. A new picture
	 * only takes a fresh icon number; in edit mode the saved rows are first copied into the
	 * working set.
	 */
	public DrawMyView(Context context, AttributeSet attrs) {
		super(context,attrs);
		appContext=context;
		//決定畫筆顏色和筆刷粗細
		strokePaint=new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setFilterBitmap(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setColor(0xFFFF0000);
		strokePaint.setStrokeWidth(12);
		
		basePaint=new Paint();
		basePaint.setAntiAlias(true);
		basePaint.setDither(true);
		basePaint.setFilterBitmap(true);
		basePaint.setColor(0xFF000000);
		basePaint.setStyle(Paint.Style.STROKE);
		basePaint.setStrokeJoin(Paint.Join.ROUND);
		basePaint.setStrokeCap(Paint.Cap.ROUND);
		basePaint.setStrokeWidth(12);
		TouchState.cursorIndex=6;
		currentPath=new Path();
		backgroundColor=Color.WHITE;
		penMode=0;
		if(DrawConfig.editMode==0)iconIndex=DrawConfig.nextIconId();
		else{
			// Selects the saved rows of the current file; the name is escaped with
			// DatabaseUtils.sqlEscapeString before it is joined into the query.
			Cursor c=AlbumDatabaseHelper.sharedDatabase.rawQuery("SELECT * FROM IconPOS WHERE Filename = " + DatabaseUtils.sqlEscapeString(String.valueOf(DrawConfig.fileName)), null);
			iconIndex = c.getCount();
			c.moveToFirst();
			int NowNum=0;
			for(int i=0;i<iconIndex;i++){
				int k=Integer.valueOf(c.getString(8).substring(1));
				if(k>NowNum)NowNum=k;
				// Copies one row into the 'tmp' working set that every other query here reads and
				// writes. By this mapping, cursor column 2 is IconID, 3 and 4 AutoSizeX/Y, 5 and 6
				// AutoMidX/Y, 7 SizeX, 8 IconNum, 9 and 10 MidX/MidY, 11 Radius, 12 Degree, 13
				// SizeY, 14 Text, 15 TextColor, 16 TextFont, 17 AutoFlag, 18 AutoZoomPercent and
				// 19 Opacity, the indexes all cursors in this class use.
				String insertSelectable = "INSERT INTO IconPOS(Filename,IconID,SizeX,SizeY,MidX,MidY,Radius,Degree,IconNum,Text,TextColor,TextFont,AutoZoomPercent,Opacity,AutoFlag,AutoSizeX,AutoSizeY,AutoMidX,AutoMidY) values('tmp',"+c.getInt(2)+","+c.getFloat(7)+","+c.getFloat(13)+","+c.getInt(9)+","+c.getInt(10)+","+c.getFloat(11)+","+c.getFloat(12)+",'"+c.getString(8)+"',"+DatabaseUtils.sqlEscapeString(String.valueOf(c.getString(14)))+","+c.getString(15)+","+c.getString(16)+","+c.getString(18)+","+c.getString(19)+","+c.getInt(17)+","+c.getFloat(3)+","+c.getFloat(4)+","+c.getInt(5)+","+c.getInt(6)+")";
				AlbumDatabaseHelper.sharedDatabase.execSQL(insertSelectable);
				c.moveToNext();
			}
			// Keys for new icons come from DrawConfig.nextIconId, not from the row count just
			// read.
			iconIndex=DrawConfig.nextIconId();
			c.close();
		}
		
	}
	/**
	 * Runs once the view has a size and again when it changes: the buffer is reallocated empty and
	 * the whole log replayed into it, strokes rescaled from their thousandths while icons keep the
	 * pixel centres stored in their rows.
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
		super.onSizeChanged(width, height, oldwidth, oldheight);
		buffer=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bufferCanvas=new Canvas(buffer);
		clearCanvas();//執行前次必須吧bitmap準備好
		// iconPaint must exist before the redraw below, which draws icons with it.
		iconPaint=new Paint(Paint.DITHER_FLAG);
		iconPaint.setAntiAlias(true);
		iconPaint.setFilterBitmap(true);
		iconPaint.setStyle(Paint.Style.FILL);
		BitmapFactory.Options OPTION=new BitmapFactory.Options();
		OPTION.inPreferredConfig=Bitmap.Config.ARGB_8888;
		Bitmap ResourceBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.rotate, OPTION);
		
		// Example: a rotate image 64 pixels wide gives handleRadius 32, so each corner hit area
		// spans 64 pixels.
		handleRadius=ResourceBitmap.getWidth()/2;
		ResourceBitmap.recycle();
		ResourceBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.photo_zoom_in, OPTION);
		// Integer arithmetic: an 80-pixel zoom-in image gives handleOffset 60.
		handleOffset=ResourceBitmap.getWidth()*3/4;
		ResourceBitmap.recycle();
		// The default background is decoded and stretched to the view size only when none is
		// loaded yet, and then stays in DrawConfig.
		if(DrawConfig.backgroundBitmap==null){
			DrawConfig.backgroundBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.picbg,OPTION);
			DrawConfig.backgroundBitmap=Bitmap.createScaledBitmap(DrawConfig.backgroundBitmap, width, height, true);
		}
		// An IOException is only printed; a replay that fails part way leaves the buffer partly
		// drawn.
		try {
			redraw();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * CLEAR replaces every pixel with transparent regardless of what was there, then onDraw is
	 * scheduled.
	 */
	public void clearCanvas(){
		bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		invalidate();
	}
	/**
	 * Flattens the picture as onDraw shows it: background colour or image, photo centred on the
	 * canvas, frame, then the stroke buffer. If handles are painted in the buffer, the log is
	 * replayed first and the selection dropped, so they stay out of the image. Example: a 600 by
	 * 400 photo on a 720 by 1280 canvas lands at 60, 440.
	 */
	public Bitmap exportBitmap() throws IOException{
		if(hasSelection){
			redraw();
			hasSelection=false;
		}
		Bitmap BGbp=Bitmap.createBitmap(buffer.getWidth(),buffer.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas BGc=new Canvas(BGbp);
		if(DrawConfig.backgroundIndex!=0)BGc.drawBitmap(DrawConfig.backgroundBitmap, 0,0,iconPaint);
		else BGc.drawColor(backgroundColor);
		if(DrawConfig.hasPhoto){
			int midx=(DrawConfig.canvasWidth-DrawConfig.photoBitmap.getWidth())/2;
			int midy=(DrawConfig.canvasHeight-DrawConfig.photoBitmap.getHeight())/2;
			BGc.drawBitmap(DrawConfig.photoBitmap,midx, midy, iconPaint);
		}
		if(DrawConfig.frameIndex!=0)BGc.drawBitmap(DrawConfig.frameBitmap, 0,0, iconPaint);
		BGc.drawBitmap(buffer, 0,0,iconPaint);
		return BGbp;
	}
	//繪圖核心方法
	public void redraw() throws IOException{
		// Replays DrawConfig.drawCommands line by line into bufferCanvas with its own paints,
		// leaving the live pens untouched. Lines: f and C carry alpha, red, green, blue; W a
		// width; B a pen mode; S, M and P points in thousandths of the canvas; T ends a stroke;
		// I<n> draws the icon row with that key. Nothing is replayed while TouchState.offsetY is
		// zero, the same guard drawPathStyled and drawPenTip use.
		if(TouchState.offsetY==0)return;	
		Log.v("DrawMyView","redraw");
		// Replay paints start from Paint defaults, so strokes before the first C or W line do not
		// use basePaint's colour or width.
		Path redrawPath=new Path();
		Paint redrawStrokePaint=new Paint();
		Paint redrawPenPaint=new Paint();
		redrawPenPaint.setAntiAlias(true);
		redrawPenPaint.setDither(true);
		redrawPenPaint.setFilterBitmap(true);
		redrawPenPaint.setStyle(Paint.Style.STROKE);
		redrawPenPaint.setStrokeJoin(Paint.Join.ROUND);
		redrawPenPaint.setStrokeCap(Paint.Cap.ROUND);
		
		Paint redrawBasePaint=new Paint();
		redrawBasePaint.setAntiAlias(true);
		redrawBasePaint.setDither(true);
		redrawBasePaint.setFilterBitmap(true);
		redrawBasePaint.setStyle(Paint.Style.STROKE);
		redrawBasePaint.setStrokeJoin(Paint.Join.ROUND);
		redrawBasePaint.setStrokeCap(Paint.Cap.ROUND);
		// One command per element; fields within a command are separated by single spaces.
		String[] s=DrawConfig.drawCommands.toString().split("\n");
		Log.v("DrawMyView",DrawConfig.drawCommands.toString());
		float nx=0,ny=0;
		// Pen mode in force during replay; 0 until a B line changes it.
		int replayPenMode=0;
		for(int i=0;i<s.length;i++){
			String[] param=s[i].split(" ");
			if(param[0].equals("f")){
				// Keeps the colour and wipes the buffer, so anything replayed before an f line is
				// gone.
				backgroundColor=parseColor(param);
				clearCanvas();
			}else if(param[0].equals("C")){
				redrawBasePaint.setColor(parseColor(param));
			}else if(param[0].equals("W")){
				redrawBasePaint.setStrokeWidth(Integer.valueOf(param[1]));
			}else if(param[0].equals("B")){
				replayPenMode=Integer.valueOf(param[1]);
			}else if(param[0].equals("S")){
				// Mirrors onPress resetting colorIndex, so a cycling pen restarts its palette at
				// every stroke.
				colorIndex=0;
				redrawPath.reset();
				// Stored values are thousandths of the canvas: with canvasWidth 720, 500 becomes
				// 360 pixels; TouchState.rotation, subtracted when logging, is added back to y.
				nx=(float)(Integer.valueOf(param[1])*DrawConfig.canvasWidth/1000.0);
				ny=(float)(Integer.valueOf(param[2])*DrawConfig.canvasHeight/1000.0)+TouchState.rotation;
				redrawPath.moveTo(nx, ny);
			}else if(param[0].equals("M")){
				// Same smoothing as handleMove: a curve from the path's last end to the midpoint
				// of the old and new points, with the old point as control.
				float oldx=nx;
				float oldy=ny;
				nx=(float)(Integer.valueOf(param[1])*DrawConfig.canvasWidth/1000.0);
				ny=(float)(Integer.valueOf(param[2])*DrawConfig.canvasHeight/1000.0)+TouchState.rotation;
				float MidX=(nx+oldx)/2;
				float MidY=(ny+oldy)/2;
				redrawPath.quadTo(oldx, oldy, MidX, MidY);
				// Modes 7, 10, 6 and 8 draw each segment at once and restart the path at the
				// midpoint, as the live stroke does, and the cursor continues from that midpoint.
				if(replayPenMode==7){
					redrawPenPaint.setMaskFilter(null);
					redrawPenPaint.setStrokeWidth(TouchState.offsetY*redrawBasePaint.getStrokeWidth());
					redrawPenPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
					bufferCanvas.drawPath(redrawPath, redrawPenPaint);
					redrawPath.close();
					redrawPath = new Path();
					redrawPath.reset();
					redrawPath.moveTo(MidX, MidY);
					redrawPenPaint.setXfermode(null);
				}else if(replayPenMode==10){
					redrawPenPaint.setStrokeWidth(TouchState.offsetY*redrawBasePaint.getStrokeWidth());
					redrawPenPaint.setColor(DrawConfig.penColorsC[colorIndex]);
					bufferCanvas.drawPath(redrawPath, redrawPenPaint);
					// Wraps with modulo: with three colours the segments go 0, 1, 2, 0.
					colorIndex=(colorIndex+1)%DrawConfig.penColorsC.length;
					redrawPath.close();
					redrawPath = new Path();
					redrawPath.reset();
					redrawPath.moveTo(MidX, MidY);
				}else if(replayPenMode==6){
					redrawPenPaint.setStrokeWidth(TouchState.offsetY*redrawBasePaint.getStrokeWidth());
					redrawPenPaint.setColor(DrawConfig.penColorsA[colorIndex]);
					bufferCanvas.drawPath(redrawPath, redrawPenPaint);
					colorIndex=(colorIndex+1)%DrawConfig.penColorsA.length;
					redrawPath.close();
					redrawPath = new Path();
					redrawPath.reset();
					redrawPath.moveTo(MidX, MidY);
				}else if(replayPenMode==8){
					redrawPenPaint.setStrokeWidth(TouchState.offsetY*redrawBasePaint.getStrokeWidth());
					redrawPenPaint.setColor(DrawConfig.penColorsB[colorIndex]);
					bufferCanvas.drawPath(redrawPath, redrawPenPaint);
					colorIndex=(colorIndex+1)%DrawConfig.penColorsB.length;
					redrawPath.close();
					redrawPath = new Path();
					redrawPath.reset();
					redrawPath.moveTo(MidX, MidY);
				}else{
					// Other modes keep accumulating until T and leave nx, ny at the logged point,
					// matching handleMove storing the raw finger position for them.
					continue;
				}
				nx=MidX;
				ny=MidY;
			}else if(param[0].equals("T")){
				// T draws the accumulated stroke in its pattern and empties the path for the next
				// one.
				drawPathStyled(bufferCanvas,redrawPath,replayPenMode,redrawBasePaint,backgroundColor);
				redrawPath.reset();
			}else if(param[0].substring(0,1).equals("I")){
				// Looks up the working row with this line's key, such as I7; a key with no row is
				// skipped.
				Cursor DbC=AlbumDatabaseHelper.sharedDatabase.rawQuery("SELECT * FROM IconPOS WHERE Filename = 'tmp' AND IconNum = '" + param[0] +"'", null);
				if(DbC.getCount()>0){
					DbC.moveToFirst();
					Bitmap candidate;
					// Type 1000 is rendered from its stored text, colour, font and zoom, type 1001
					// comes from DrawConfig.getCachedBitmap keyed by its Text column, and other
					// types index DrawConfig.iconResIds.
					if(DbC.getInt(2)==1000) {
						candidate=DrawConfig.createTextBitmap(DbC.getString(14), 135, DbC.getInt(15), DbC.getInt(16), DbC.getInt(18));
						candidate=DrawConfig.applyOpacity(candidate,DbC.getInt(19));
					}
					else if(DbC.getInt(2)==1001){
						candidate=DrawConfig.getCachedBitmap(DbC.getString(14));
					}else{
						BitmapFactory.Options OPTION=new BitmapFactory.Options();
						OPTION.inPreferredConfig=Bitmap.Config.ARGB_8888;
						candidate=BitmapFactory.decodeResource(getResources(), DrawConfig.iconResIds[DbC.getInt(2)],OPTION);
						candidate=DrawConfig.applyOpacity(candidate,DbC.getInt(19));
					}
					bufferCanvas.save();
					// Fixed-box rows scale the natural size by AutoZoomPercent, clip to the box
					// widened half a pixel on each side and centre the photo on MidX/MidY without
					// rotation. Example: 400 by 300 at 150 percent becomes 600 by 450, and a 200
					// by 200 box around 300, 300 clips from 199.5 to 400.5.
					if(DbC.getInt(17)==1){
						candidate=Bitmap.createScaledBitmap(candidate, (int)(DbC.getFloat(7)*DbC.getInt(18)/100), (int)(DbC.getFloat(13)*DbC.getInt(18)/100), true);
						bufferCanvas.clipRect((float)(DbC.getInt(5)-(DbC.getFloat(3)/2.0)-0.5), (float)(DbC.getInt(6)-(DbC.getFloat(4)/2.0)-0.5), (float)(DbC.getInt(5)+(DbC.getFloat(3)/2.0)+0.5), (float)(DbC.getInt(6)+(DbC.getFloat(4)/2.0)+0.5));
						bufferCanvas.drawBitmap(candidate, DbC.getInt(9)-candidate.getWidth()/2,DbC.getInt(10)-candidate.getHeight()/2, iconPaint);
					}else{
						// Other rows are scaled to their stored size and drawn with the canvas
						// rotated by Degree around their centre; the save and restore around this
						// keep later lines unrotated.
						candidate=Bitmap.createScaledBitmap(candidate, (int)DbC.getFloat(7), (int)DbC.getFloat(13), true);
						if(DbC.getInt(2)==1001&DrawConfig.freeBorderType==0)candidate=DrawConfig.addBorder(candidate, DrawConfig.defaultOffset, Color.WHITE,0);
						bufferCanvas.rotate(DbC.getFloat(12),DbC.getInt(9),DbC.getInt(10));
						bufferCanvas.drawBitmap(candidate, DbC.getInt(9)-DbC.getFloat(7)/2,DbC.getInt(10)-DbC.getFloat(13)/2, iconPaint);
					}
					// Only the icon marked in iconTag gets handles, and the key is cleared
					// so that later redraws do not select it again.
					if(DrawConfig.iconTag.equals(param[0])){//判斷是否為待選取的圖示，並畫出控制項
						hasSelection=true;
						DrawConfig.iconTag="";
						DrawConfig.moveIconType=DbC.getInt(2);
						opacity=DbC.getInt(19);
						drawHandles(bufferCanvas, DbC.getInt(9), DbC.getInt(10), candidate.getWidth(), candidate.getHeight());
					}
					bufferCanvas.restore();
					candidate.recycle();
					redrawPath.reset();
				}
				DbC.close();
  			}else if(param[0].equals("P")){
  				nx=(float)(Integer.valueOf(param[1])*DrawConfig.canvasWidth/1000.0);
  				ny=(float)(Integer.valueOf(param[2])*DrawConfig.canvasHeight/1000.0)+TouchState.rotation;
  				drawPenTip(bufferCanvas, nx, ny, replayPenMode, redrawBasePaint, backgroundColor);
  				redrawPath.reset();
  			}else if(param[0].equals("E")){
  				bufferCanvas.drawColor(Color.TRANSPARENT);
  			}
		}
		// Brings the log in line with the live pens: if basePaint's colour or width or penMode
		// differ from what the log last set, a C, W or B line is appended so the next stroke
		// replays as drawn. Example: the log last set C 255 0 0 255 but basePaint is 0xFFFF0000,
		// so C 255 255 0 0 is appended.
		if(redrawBasePaint.getColor()!=basePaint.getColor()){
			int[] cn=toArgbArray(basePaint.getColor());
			DrawConfig.drawCommands.append("C "+cn[0]+" "+cn[1]+" "+cn[2]+" "+cn[3]+"\n");
		}
		if(redrawBasePaint.getStrokeWidth()!=basePaint.getStrokeWidth()){
			DrawConfig.drawCommands.append("W "+((int)basePaint.getStrokeWidth())+"\n");
		}
		if(replayPenMode!=this.penMode){
			DrawConfig.drawCommands.append("B "+this.penMode+"\n");
		}
		invalidate();
	}
	/**
	 * Splits a packed colour into alpha, red, green and blue, the field order of C and f lines;
	 * shifts bind tighter than the mask. Example: 0xFF112233 gives 255, 17, 34, 51.
	 */
	public static int[] toArgbArray(int color){
        return new int[]{color >> 24 & 0xFF, color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF};
    }
	/**
	 * Inverse of toArgbArray for a command split on spaces, fields 1 to 4 being alpha, red, green
	 * and blue. Example: C 255 17 34 51 packs back to 0xFF112233.
	 */
	public static int parseColor(String[] param){
		int ca = Integer.valueOf(param[1]).intValue();
		int cr = Integer.valueOf(param[2]).intValue();
		int cg = Integer.valueOf(param[3]).intValue();
		int cb = Integer.valueOf(param[4]).intValue();
		return (cr<<16)|(cg<<8)|(cb)|(ca<<24);
	}
	/**
	 * Composes each frame: background colour or image, centred photo, frame, then the buffer.
	 * During an icon gesture the lifted icon is drawn on top from its live parameters; otherwise
	 * the live stroke is drawn, and the segment pens add nothing here because drawPathStyled has
	 * no case for their modes.
	 */
	@Override
	@SuppressLint({"DrawAllocation", "FloatMath"})
	protected void onDraw(Canvas canvas) {
		if(DrawConfig.backgroundIndex!=0)canvas.drawBitmap(DrawConfig.backgroundBitmap, 0,0,iconPaint);
		else canvas.drawColor(backgroundColor);
		if(DrawConfig.hasPhoto){
			int midx=(DrawConfig.canvasWidth-DrawConfig.photoBitmap.getWidth())/2;
			int midy=(DrawConfig.canvasHeight-DrawConfig.photoBitmap.getHeight())/2;
			canvas.drawBitmap(DrawConfig.photoBitmap,midx, midy, iconPaint);
		}
		if(DrawConfig.frameIndex!=0)canvas.drawBitmap(DrawConfig.frameBitmap, 0,0, iconPaint);
		canvas.drawBitmap(buffer, 0,0,iconPaint);
		Bitmap MoveBitmap;
		float bx,by;
		float dg;
		// Drag: the icon keeps its angle and follows the finger by the offset recorded at the
		// press.
		if(moveMode==1){
			try {
				MoveBitmap = loadIconBitmap(DrawConfig.moveIconType, false);
			} catch (IOException e) {
				MoveBitmap = null;
				e.printStackTrace();
			}
			bx=moveX-offsetX;
			by=moveY-offsetY;
			dg=iconDegree;
		}else if(moveMode==2||moveMode==3){
			// Corner gesture: the finger's distance from the centre becomes the half diagonal
			// loadIconBitmap sizes to, so radius is set before loading. Example: a 300 by 400 icon
			// has initialAngle about 53.13 degrees; a finger 250 pixels away gives 250 times cos
			// 53.13 times 2, 300 wide, and 400 high.
			radius=(float) Math.sqrt((moveX-anchorX)*(moveX-anchorX)+(moveY-anchorY)*(moveY-anchorY));
			try {
				MoveBitmap = loadIconBitmap(DrawConfig.moveIconType, false);
			} catch (IOException e) {
				MoveBitmap = null;
				e.printStackTrace();
			}
			// Rotation is the finger angle minus the diagonal angle; within 5 degrees either way
			// it snaps to 0 and is stored as 0. Zoom taps in a fixed box draw unrotated.
			iconDegree=angle(moveX, moveY, anchorX, anchorY)-initialAngle;
			if(moveMode==3)dg=0;
			else{
				if(Math.abs(iconDegree)<5){
					iconDegree=0;
					dg=0;
				}
				else dg=iconDegree;
			}
			bx=anchorX;by=anchorY;
		}else{
			Paint dp=null;
			if(penMode==6)dp=strokePaint;
			else dp=basePaint;
			drawPathStyled(canvas,currentPath,penMode,dp,backgroundColor);
			return;
		}
		drawIconBitmap(canvas,MoveBitmap,bx,by,dg);
	}
	/**
	 * Feeds each gesture to onPress, handleMove and onRelease and redraws after them. A swap step
	 * in onPress sets skipTouchUp, which suppresses moves and the release of that gesture;
	 * ACTION_UP clears it so the next gesture starts fresh. Every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float ex=event.getX();
		float ey=event.getY();
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				try {
					onPress(ex,ey);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(skipTouchUp)return true;
				break;
			case MotionEvent.ACTION_MOVE:
				if(skipTouchUp)return true;
				handleMove(ex,ey);
				break;
			case MotionEvent.ACTION_UP:
				if(!skipTouchUp){
					try {
						onRelease();
					} catch (IOException e) {
						e.printStackTrace();
					}
					invalidate();
				}
				skipTouchUp=false;
				return true;
			default:
				return true;
		}
		invalidate();
		return true;
	}
	/**
	 * Moves the lifted icon or extends the stroke; a gesture that hit the delete handle is
	 * ignored.
	 */
	private void handleMove(float ex,float ey){
		if(deleteRequested)return;
		if(moveMode>0){
			if(autoMode==1){
				Log.v("DrawMyView","keepx ="+anchorX+"， AutoMidX ="+autoMidX+"，X="+ex+"，Offset="+(ex-offsetX));
				
				// Snapping per axis: when the icon centre, finger minus offset, is within 30
				// pixels of the box centre, moveX/moveY are set so the centre sits exactly on it.
				// Example: autoMidX 200, offsetX 10, finger at 225 gives centre 215, within 30, so
				// moveX becomes 210.
				if(Math.abs(autoMidX-ex+offsetX)<30)this.moveX = autoMidX+offsetX;
				else this.moveX =ex;
				if(Math.abs(autoMidY-ey+offsetY)<30)this.moveY=autoMidY+offsetY;
				else this.moveY =ey;
			}else{
				moveX=ex;
				moveY=ey;
			}
			return;
		}
		// In icon-placement mode dragging does nothing; placement happens on release.
		if(penMode==9)return;
		float dx=Math.abs(ex-this.lastX);
		float dy=Math.abs(ey-this.lastY);
		// Example: from 100,100 a move to 105,109 passes the slop on y and adds a segment, while
		// 105,106 does not.
		if(dx>=touchSlop||dy>=touchSlop){
			// The first segment logs the press point as S. Positions are written in thousandths of
			// the canvas, rounded half up, with TouchState.rotation removed from y; on a 720-wide
			// canvas x 360 is written as 500.
			if(!pathDirty)DrawConfig.drawCommands.append("S "+(int)(this.lastX*1000.0/DrawConfig.canvasWidth+0.5)+" "+(int)((this.lastY-TouchState.rotation)*1000.0/DrawConfig.canvasHeight+0.5)+"\n");
			DrawConfig.drawCommands.append("M "+(int)(ex*1000.0/DrawConfig.canvasWidth+0.5)+" "+(int)((ey-TouchState.rotation)*1000.0/DrawConfig.canvasHeight+0.5)+"\n");
			// Smoothed by curving to the midpoint of the previous and current points, with the
			// previous point as control.
			currentPath.quadTo(lastX, lastY, (ex+lastX)/2,(ey+lastY)/2);
			// Erasing: the segment is drawn at once with DST_OUT, clearing the buffer under it,
			// and the path restarts at the midpoint so no segment is drawn twice; the xfermode is
			// removed after so other pens draw normally.
			if(penMode==7){
				strokePaint.setMaskFilter(null);
				strokePaint.setStrokeWidth(TouchState.offsetY*basePaint.getStrokeWidth());
				strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
				this.bufferCanvas.drawPath(this.currentPath, strokePaint);
				lastX=(lastX+ex)/2;;
				lastY=(lastY+ey)/2;;  
				currentPath.close();
				currentPath = new Path();
				currentPath.reset();
				currentPath.moveTo(lastX, lastY);
				strokePaint.setXfermode(null);
			}else if(penMode==10){
				strokePaint.setStrokeWidth(TouchState.offsetY*basePaint.getStrokeWidth());
				strokePaint.setColor(DrawConfig.penColorsC[colorIndex]);
				this.bufferCanvas.drawPath(this.currentPath, strokePaint);
				colorIndex=(colorIndex+1)%DrawConfig.penColorsC.length;
				lastX=(lastX+ex)/2;;
				lastY=(lastY+ey)/2;;  
				currentPath.close();
				currentPath = new Path();
				currentPath.reset();
				currentPath.moveTo(lastX, lastY);
			}else if(penMode==6){
				strokePaint.setStrokeWidth(TouchState.offsetY*basePaint.getStrokeWidth());
				strokePaint.setColor(DrawConfig.penColorsA[colorIndex]);
				this.bufferCanvas.drawPath(this.currentPath, strokePaint);
				colorIndex=(colorIndex+1)%DrawConfig.penColorsA.length;
				lastX=(lastX+ex)/2;;
				lastY=(lastY+ey)/2;;  
				currentPath.close();
				currentPath = new Path();
				currentPath.reset();
				currentPath.moveTo(lastX, lastY);
			}else if(penMode==8){
				strokePaint.setStrokeWidth(TouchState.offsetY*basePaint.getStrokeWidth());
				strokePaint.setColor(DrawConfig.penColorsB[colorIndex]);
				this.bufferCanvas.drawPath(this.currentPath, strokePaint);
				colorIndex=(colorIndex+1)%DrawConfig.penColorsB.length;
				lastX=(lastX+ex)/2;;
				lastY=(lastY+ey)/2;;  
				currentPath.close();
				currentPath = new Path();
				currentPath.reset();
				currentPath.moveTo(lastX, lastY);
			}else{
				// Accumulating pens keep the whole path for onRelease; the next curve's control
				// point is the raw finger position.
				lastX=ex;
				lastY=ey;
			}
			pathDirty=true;
		}
	}
	/**
	 * Draws an icon and its handles centred on drawX/drawY. A fixed-box photo is clipped to its
	 * box, unrotated, with handles framing the box rather than the bitmap; other icons are rotated
	 * by drawAngle around their centre, handles inside the same rotation. save and restore keep
	 * clip and rotation from leaking into later drawing.
	 */
	private void drawIconBitmap(Canvas targetCanvas, Bitmap targetBitmap, float drawX, float drawY, float drawAngle){
		Bitmap IconBitmap;
		targetCanvas.save();
		if(autoMode==1){
			IconBitmap=targetBitmap;
			targetCanvas.clipRect((float)(autoMidX-(autoSizeX/2.0)-0.5), (float)(autoMidY-(autoSizeY/2.0)-0.5), (float)(autoMidX+(autoSizeX/2.0)+0.5), (float)(autoMidY+(autoSizeY/2.0)+0.5));
		}else{
			// Type 1001 gets a white border from DrawConfig.addBorder when
			// DrawConfig.freeBorderType is 0, so the handles follow the bordered size.
			if(DrawConfig.moveIconType==1001&DrawConfig.freeBorderType==0)IconBitmap=DrawConfig.addBorder(targetBitmap, DrawConfig.defaultOffset, Color.WHITE, 0);
			else IconBitmap=targetBitmap;
			targetCanvas.rotate(drawAngle, drawX, drawY);
			Log.v("DrawMyView","Degree="+drawAngle);
			Log.v("DrawMyView","MoveIndex="+DrawConfig.moveIconType);
		}
		targetCanvas.drawBitmap(IconBitmap, drawX-IconBitmap.getWidth()/2,drawY-IconBitmap.getHeight()/2, iconPaint);
		float oriWidth;
		float oriHeight;
		if(autoMode!=1){
			oriWidth=IconBitmap.getWidth();
			oriHeight=IconBitmap.getHeight();
		}else{
			drawX=autoMidX;
			drawY=autoMidY;
			oriWidth=autoSizeX;
			oriHeight=autoSizeY;
		}
		drawHandles(targetCanvas,drawX,drawY,oriWidth,oriHeight);
		targetCanvas.restore();
	}
	/**
	 * Draws the outline and control images at the spots onPress hit-tests. Fixed box, inset 3
	 * pixels: swap top right, zoom out bottom right while zoomPercent exceeds zoomStep, zoom in
	 * top left while it is under 1000. Otherwise: delete top left, rotate and resize bottom right
	 * and, except for type 1001, the top-right opacity image while opacity is at most 90 and the
	 * bottom-left one while at least 10, matching the taps onPress reads as plus and minus 10.
	 */
	private void  drawHandles(Canvas handleCanvas ,float cx,float cy,float scaleWidth,float scaleHeight){
		// The draw filter stays set on this canvas, turning bitmap filtering on for later draws.
		handleCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
		Paint dp=new Paint();
		dp.setAntiAlias(true);
		dp.setDither(true);
		dp.setStyle(Paint.Style.STROKE);
		dp.setStrokeJoin(Paint.Join.ROUND);
		dp.setStrokeCap(Paint.Cap.ROUND);
		dp.setStrokeWidth(6);
		dp.setColor(0x77FF0000);
		BitmapFactory.Options OPTION=new BitmapFactory.Options();
		OPTION.inPreferredConfig=Bitmap.Config.ARGB_8888;
		Bitmap ResourceBitmap;
		if(autoMode==1){
			ResourceBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.photochange,OPTION);
			ResourceBitmap=DrawConfig.applyOpacity(ResourceBitmap,75);
			handleCanvas.drawBitmap(ResourceBitmap, cx+scaleWidth/2-ResourceBitmap.getWidth()-3, cy-scaleHeight/2+3, iconPaint);
			if(zoomPercent>zoomStep){
				ResourceBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.photo_zoom_out,OPTION);
				ResourceBitmap=DrawConfig.applyOpacity(ResourceBitmap,75);
				handleCanvas.drawBitmap(ResourceBitmap, cx+scaleWidth/2-ResourceBitmap.getWidth()-3, cy+scaleHeight/2-ResourceBitmap.getHeight()-3, iconPaint);
			}
			if(zoomPercent<1000){
				ResourceBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.photo_zoom_in,OPTION);
				ResourceBitmap=DrawConfig.applyOpacity(ResourceBitmap,75);
				handleCanvas.drawBitmap(ResourceBitmap, cx-scaleWidth/2+3, cy-scaleHeight/2+3, iconPaint);
			}
			handleCanvas.drawRect(cx-scaleWidth/2+3, cy-scaleHeight/2+3, cx+scaleWidth/2-3, cy+scaleHeight/2-3, dp);
		}else{
			handleCanvas.drawRect(cx-scaleWidth/2, cy-scaleHeight/2, cx+scaleWidth/2, cy+scaleHeight/2, dp);
			ResourceBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.rotate,OPTION);
			handleCanvas.drawBitmap(ResourceBitmap, cx+scaleWidth/2-ResourceBitmap.getWidth()/2, cy+scaleHeight/2-ResourceBitmap.getHeight()/2, iconPaint);
			ResourceBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.delete,OPTION);
			handleCanvas.drawBitmap(ResourceBitmap, cx-scaleWidth/2-ResourceBitmap.getWidth()/2, cy-scaleHeight/2-ResourceBitmap.getHeight()/2, iconPaint);
			if(DrawConfig.moveIconType!=1001){
				if(opacity<=90){
					ResourceBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.opacitya,OPTION);
					ResourceBitmap=DrawConfig.applyOpacity(ResourceBitmap,75);
					handleCanvas.drawBitmap(ResourceBitmap, cx+scaleWidth/2-ResourceBitmap.getWidth()/2, cy-scaleHeight/2-ResourceBitmap.getHeight()/2, iconPaint);
				}
				if(opacity>=10){
					ResourceBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.opacityb,OPTION);
					ResourceBitmap=DrawConfig.applyOpacity(ResourceBitmap,75);
					handleCanvas.drawBitmap(ResourceBitmap, cx-scaleWidth/2-ResourceBitmap.getWidth()/2, cy+scaleHeight/2-ResourceBitmap.getHeight()/2, iconPaint);
				}
			}
		}
	}
	/**
	 * Direction from origin to point in degrees, from -180 to 180; since screen y grows downward,
	 * positive angles turn clockwise. Example: point 10,10 from 0,0 gives 45.
	 */
	private float angle(float x, float y, float originX, float originY){
		return (float) (Math.toDegrees((float) Math.atan2(y-originY,x-originX)));
	}
	/**
	 * Rotates p by degrees around px,py and truncates to whole pixels; onPress rotates the touch
	 * by minus the icon angle so hit tests can use the unrotated box.
	 */
	public Point rotatePoint(float degrees, float px, float py, Point p){
		Matrix m=new Matrix();
		m.setRotate(degrees,px,py);
		float[] mappedPts=new float[]{p.x,p.y};
		m.mapPoints(mappedPts);
		return new Point((int)mappedPts[0],(int)mappedPts[1]);
	}
	/**
	 * Produces the bitmap for an icon type at the size the current gesture implies, updating
	 * iconWidth and iconHeight, and for a placed icon also radius and iconDegree, which drawIcon
	 * then stores. Text renders through DrawConfig.createTextBitmap with opacity, type 1001 loads
	 * or fetches a photo, other types decode iconResIds[targetIndex] with opacity.
	 */
	private Bitmap loadIconBitmap(int targetIndex,boolean isNewIcon)throws IOException{
		Bitmap iconBitmap=null;
		if(targetIndex==1000){
			String renderText;
			int renderTextColor;
			int renderTextFont;
			int renderTextAutoZoom;
			// isNewIcon takes the values of the icon just picked instead of the selected one's.
			// drawIcon passes its own flag here.
			if(isNewIcon){
				renderText=DrawConfig.typedText;
				renderTextColor=DrawConfig.colorIndex;
				renderTextFont=DrawConfig.fontIndex;
				renderTextAutoZoom=DrawConfig.textBorder;
			}else{
				renderText=DrawConfig.selectedText;
				renderTextColor=DrawConfig.selectedColor;
				renderTextFont=DrawConfig.selectedFont;
				renderTextAutoZoom=DrawConfig.selectedZoom;
			}
			iconBitmap=DrawConfig.createTextBitmap(renderText, 135, renderTextColor, renderTextFont, renderTextAutoZoom);
			iconBitmap=DrawConfig.applyOpacity(iconBitmap,opacity);
		}else if(targetIndex==1001){
			if(isNewIcon){
				// Loading a new photo also clears DrawConfig.labelText.
				iconBitmap = DrawConfig.loadPhoto(DrawConfig.pickedPhotoPath,true);
				DrawConfig.labelText="";
			}
			else iconBitmap=DrawConfig.getCachedBitmap(DrawConfig.selectedText);
		}else{
			BitmapFactory.Options OPTION=new BitmapFactory.Options();
			OPTION.inPreferredConfig=Bitmap.Config.ARGB_8888;
			iconBitmap=BitmapFactory.decodeResource(getResources(), DrawConfig.iconResIds[targetIndex], OPTION);
			iconBitmap=DrawConfig.applyOpacity(iconBitmap,opacity);
		}
		// Height over width, used to keep proportions: a 200 by 100 image gives 0.5.
		float oriRatio=(float)iconBitmap.getHeight()/(float)iconBitmap.getWidth();//高寬比
		// Fixed-box photos keep their natural size here; the zoom is applied at the end.
		if(autoMode==1){
			iconWidth=iconBitmap.getWidth();
			iconHeight=iconBitmap.getHeight();
		}
		else if(moveMode==0){
			if(targetIndex==1000){
				iconWidth=iconBitmap.getWidth()*10/15;
				iconHeight=iconBitmap.getHeight()*10/15;
			}else if(targetIndex==1001){
				int oriWidth=iconBitmap.getWidth();
				if(autoMode==1){
					iconWidth=oriWidth;
					iconHeight=iconBitmap.getHeight();
				}
				else{
					iconWidth=oriWidth>>1;
					iconHeight=iconBitmap.getHeight()>>1;
				}
			}else{
				iconWidth=DrawConfig.canvasWidth/4;
				iconHeight=oriRatio*iconWidth;
			}
			iconDegree=0;
			radius=(float) (Math.sqrt(iconWidth*iconWidth+iconHeight*iconHeight)/2);
		}else if(radius<handleRadius*2){
			iconWidth=2*handleRadius;
			iconHeight=oriRatio*iconWidth;
		}else{
			iconWidth=(int) (radius*Math.cos(Math.toRadians(initialAngle))*2);
			iconHeight=(int) (radius*Math.sin(Math.toRadians(initialAngle))*2);
		}
		int scaledWidth=(int)iconWidth;
		int scaledHeight=(int)iconHeight;
		// Example: a fixed-box photo of 400 by 300 at zoomPercent 150 is scaled to 600 by 450.
		if(autoMode==1){
			scaledWidth=(int)(iconWidth*zoomPercent/100f);
			scaledHeight=(int)(iconHeight*zoomPercent/100f);
		}
		return Bitmap.createScaledBitmap(iconBitmap,scaledWidth,scaledHeight, true);
	}
	/**
	 * Decides what a press touches. It starts a stroke at the press point, then walks the working
	 * rows newest first so the topmost icon wins, rotating the touch into each icon's unrotated
	 * frame and testing handles before the body. A hit takes the icon out of log and table and
	 * erases it from the buffer; onDraw then previews it until onRelease re-inserts it. A press on
	 * nothing while handles show replays the log to clear them.
	 */
	private void onPress(float startX,float startY)throws IOException{
		this.currentPath.reset();
		this.currentPath.moveTo(startX, startY);
		colorIndex=0;//重置編號
		this.lastX=startX;
		this.lastY=startY;
		pathDirty=false;
		Point pos1 = new Point();
		Cursor DbC=AlbumDatabaseHelper.sharedDatabase.rawQuery("SELECT * FROM IconPOS WHERE Filename = 'tmp' ORDER BY _id DESC", null);
		if(DbC.getCount()>0){
			DbC.moveToFirst();
			moveMode=0;
			for(int i=0;i<DbC.getCount();i++){//逐個檢查是否會影響到指定圖示
				// After drawIcon inserted a fixed-box photo, the first row tested triggers one
				// replay and clears the marker.
				if(pendingIndex>=0){
					pendingIndex=-1;
					Log.v("DrawMyView","1");
					redraw();
				}
				int tmpX=DbC.getInt(9);
				int tmpY=DbC.getInt(10);
				anchorX=tmpX;
				anchorY=tmpY;
				pos1.x = (int)startX;pos1.y = (int)startY;//觸控點
				// Offset from icon centre to finger, kept for the drag.
				offsetX=startX-tmpX;
				offsetY=startY-tmpY;
				iconDegree=DbC.getFloat(12);
				iconWidth=DbC.getFloat(7);
				iconHeight=DbC.getFloat(13);
				// From the stored size; 300 by 400 gives about 53.13 degrees.
				initialAngle=angle(iconWidth, iconHeight, 0, 0);
				pos1=rotatePoint(-iconDegree,anchorX,anchorY, pos1);
				autoMode=DbC.getInt(17);
				if(autoMode==1){
					autoSizeX=DbC.getFloat(3);
					autoSizeY=DbC.getFloat(4);
					autoMidX=DbC.getInt(5);
					autoMidY=DbC.getInt(6);
					zoomPercent=DbC.getInt(18);
					if(startX>=autoMidX-autoSizeX/2&&startX<=autoMidX+autoSizeX/2&&startY>=autoMidY-autoSizeY/2&&startY<=autoMidY+autoSizeY/2){
						//若不在圖示的範圍內，就不要觸發
						if(pendingReplace){
							skipTouchUp=true;
							pendingReplace=false;
							Bitmap DbBP=DrawConfig.getCachedBitmap(DbC.getString(14));
							int DbWidth=DbBP.getWidth();
							int DbHeight=DbBP.getHeight();
							Log.v("DrawMyView","UPDATE IconPOS SET MidX=AutoMidX,MidY=AutoMidY,Degree=0,AutoZoomPercent="+DrawConfig.zoomPercentOf(DbWidth, DbHeight, lastSizeX, lastSizeY)+",Text ='"+DbC.getString(14)+"',SizeX = "+DbWidth+",SizeY = "+DbHeight+" WHERE Filename = 'tmp' AND IconNum ='"+DrawConfig.activeIconKey+"'");
							AlbumDatabaseHelper.sharedDatabase.execSQL("UPDATE IconPOS SET MidX=AutoMidX,MidY=AutoMidY,Degree=0,AutoZoomPercent="+DrawConfig.zoomPercentOf(DbWidth, DbHeight, lastSizeX, lastSizeY)+",Text ="+DatabaseUtils.sqlEscapeString(String.valueOf(DbC.getString(14)))+",SizeX = "+DbWidth+",SizeY = "+DbHeight+" WHERE Filename = 'tmp' AND IconNum ='"+DrawConfig.activeIconKey+"'");
							Bitmap DrawBP=DrawConfig.getCachedBitmap(DrawConfig.selectedText);
							int DrawWidth=DrawBP.getWidth();
							int DrawHeight=DrawBP.getHeight();
							AlbumDatabaseHelper.sharedDatabase.execSQL("UPDATE IconPOS SET MidX=AutoMidX,MidY=AutoMidY,Degree=0,AutoZoomPercent="+DrawConfig.zoomPercentOf(DrawWidth, DrawHeight, autoSizeX, autoSizeY)+",Text ="+DatabaseUtils.sqlEscapeString(String.valueOf(DrawConfig.selectedText))+",SizeX = "+DrawWidth+",SizeY = "+DrawHeight+" WHERE Filename = 'tmp' AND IconNum ='"+DbC.getString(8)+"'");
							Log.v("DrawMyView","UPDATE IconPOS SET MidX=AutoMidX,MidY=AutoMidY,Degree=0,AutoZoomPercent="+DrawConfig.zoomPercentOf(DrawWidth, DrawHeight, lastSizeX, lastSizeY)+",Text ='"+DrawConfig.selectedText+"',SizeX = "+DrawWidth+",SizeY = "+DrawHeight+" WHERE Filename = 'tmp' AND IconNum ='"+DbC.getString(8)+"'");
							DrawConfig.swapCacheSlots(DbC.getString(14), DrawConfig.selectedText);
							((Vibrator)appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
							pendingIndex=-1;
							Log.v("DrawMyView","2");
							redraw();
							break;
						}else if(hasSelection&&startY<=autoMidY-autoSizeY/2+handleOffset+3&&startX>=autoMidX+autoSizeX/2-handleOffset-3){//檢查開始更換
							((Vibrator)appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
							pendingReplace=true;
							skipTouchUp=true;
							toast = Toast.makeText(appContext, getResources().getString(R.string.str_exchange), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0); 
					        toast.show(); 
					        lastSizeX=autoSizeX;
					        lastSizeY=autoSizeY;
							strokePaint.setStrokeWidth(3);
							strokePaint.setColor(Color.GREEN);
							bufferCanvas.drawRect(autoMidX-autoSizeX/2 +3, autoMidY-autoSizeY/2 +3, autoMidX+autoSizeX/2 -3, autoMidY+autoSizeY/2 -3, strokePaint);
							hasSelection=false;
							invalidate();
							break;
						}else if(hasSelection&&startY<=autoMidY-autoSizeY/2+handleOffset+3&&startX<=autoMidX-autoSizeX/2+handleOffset+3){//檢查放大
							if(zoomPercent<1000){
								((Vibrator)appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
								zoomPercent+=zoomStep;
							}
							moveMode=3;
						}else if(hasSelection&&startY>=autoMidY+autoSizeY/2-handleOffset-3&&startX>=autoMidX+autoSizeX/2-handleOffset-3){//檢查縮小
							if(zoomPercent>zoomStep){
								((Vibrator)appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
								zoomPercent-=zoomStep;
							}
							moveMode=3;
						}else if(pos1.x>=tmpX-iconWidth/2&&pos1.x<=tmpX+iconWidth/2&&pos1.y>=tmpY-iconHeight/2&&pos1.y<=tmpY+iconHeight/2)moveMode=1;
					}
				}else{
					// Other icons: corners are squares of side 2*handleRadius tested against the
					// rotated touch, delete top left, opacity down bottom left, up top right,
					// resize and rotate bottom right, then the body. Each handle test requires
					// hasSelection, so handles act only on a selected icon.
					opacity=DbC.getInt(19);
					if(hasSelection&&pos1.y>=tmpY-iconHeight/2-handleRadius && pos1.y<=tmpY-iconHeight/2+handleRadius&&pos1.x>=tmpX-iconWidth/2-handleRadius&&pos1.x<=tmpX-iconWidth/2+handleRadius){//是否挑選刪除
						deleteRequested=true;
					}else if(hasSelection&&pos1.y>=tmpY+iconHeight/2-handleRadius && pos1.y<=tmpY+iconHeight/2+handleRadius&&pos1.x>=tmpX-iconWidth/2-handleRadius&&pos1.x<=tmpX-iconWidth/2+handleRadius){
						// Opacity moves by 10 for non-photo icons, and the tap also lifts the icon
						// so release re-inserts it with the new value.
						if(DbC.getInt(2)!=1001&&opacity>0){
							((Vibrator)appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
							opacity-=10;
						}
						moveMode=1;
					}else if(hasSelection&&pos1.y>=tmpY-iconHeight/2-handleRadius && pos1.y<=tmpY-iconHeight/2+handleRadius&&pos1.x>=tmpX+iconWidth/2-handleRadius&&pos1.x<=tmpX+iconWidth/2+handleRadius){
						if(DbC.getInt(2)!=1001&&opacity<100){
							((Vibrator)appContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
							opacity+=10;
						}
						moveMode=1;
					}else if(hasSelection&&pos1.y>=tmpY+iconHeight/2-handleRadius && pos1.y<=tmpY+iconHeight/2+handleRadius&&pos1.x>=tmpX+iconWidth/2-handleRadius&&pos1.x<=tmpX+iconWidth/2+handleRadius){//是否挑選伸縮
						moveMode=2;
					}else if(pos1.x>=tmpX-iconWidth/2&&pos1.x<=tmpX+iconWidth/2&&pos1.y>=tmpY-iconHeight/2&&pos1.y<=tmpY+iconHeight/2)moveMode=1;
				}
				// An icon was taken: its type, key and, for text, its properties are kept for the
				// preview and the re-insert; a deleted photo frees its cached bitmap.
				if(moveMode>0||deleteRequested){
					DrawConfig.moveIconType=DbC.getInt(2);
					DrawConfig.activeIconKey=DbC.getString(8);//儲存目前最新圖示
					if(DrawConfig.moveIconType==1000){
						DrawConfig.selectedText=DbC.getString(14);//儲存目前圖示的文字
						DrawConfig.selectedColor=DbC.getInt(15);
						DrawConfig.selectedFont=DbC.getInt(16);
						DrawConfig.selectedZoom=DbC.getInt(18);
					}else if(DrawConfig.moveIconType==1001){
						DrawConfig.selectedText=DbC.getString(14);//儲存目前圖示的文字
						if(deleteRequested)DrawConfig.recycleByKey(DrawConfig.selectedText);
					}
					// Radius from the row sizes the icon in loadIconBitmap while it is dragged or
					// resized.
					radius=DbC.getFloat(11);
					int Pos1,Pos2;
					// The key is matched as a whole line, so I1 does not find the line of I12.
					Pos1=DrawConfig.drawCommands.indexOf("\n"+DrawConfig.activeIconKey+"\n", 0)+1;
					Pos2=DrawConfig.drawCommands.indexOf("\n",Pos1+1);
					// Pos1 is at the key and Pos2 at the newline after it, so the delete removes
					// exactly that line: in T, I3, S only I3 and its newline go.
					DrawConfig.drawCommands.delete(Pos1, Pos2+1);
					// Without its row the icon lives only in the preview until onRelease inserts
					// it again under a new key, or never after a delete.
					if(!skipTouchUp)AlbumDatabaseHelper.sharedDatabase.execSQL("DELETE FROM IconPOS WHERE Filename = 'tmp' AND IconNum ='"+DrawConfig.activeIconKey+"'");
					// A fixed-box photo is cut out by filling its box with DST_OUT, leaving
					// strokes elsewhere without a full replay; other icons are removed by
					// replaying the log without them.
					if(autoMode==1){
						strokePaint.setStyle(Paint.Style.FILL);
						strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
						bufferCanvas.drawRect(autoMidX-autoSizeX/2, autoMidY-autoSizeY/2, autoMidX+autoSizeX/2, autoMidY+autoSizeY/2, strokePaint);
						strokePaint.setStyle(Paint.Style.STROKE);
						strokePaint.setXfermode(null);
					}else{
						Log.v("DrawMyView","3");
						redraw();//清除舊物件
					}
					moveX=startX;
					moveY=startY;
					break;
				}
				DbC.moveToNext();
			}
			if(moveMode==0&&hasSelection&&!deleteRequested){//重繪點以外的圖示
				Log.v("DrawMyView","4");
				redraw();
				hasSelection=false;
			}
		}else if(hasSelection){
			Log.v("DrawMyView","5");
			redraw();
			hasSelection=false;
		}
		// A press that takes no icon leaves no fixed box from the rows it tested for the next icon.
		if(moveMode==0&&!deleteRequested&&!skipTouchUp)autoMode=0;
		Log.v("MoveMode",""+moveMode);
		DbC.close();
	}
	/**
	 * Completes the gesture. A delete needs nothing more. A dragged icon is re-inserted at finger
	 * minus offset, a resized or zoomed one at its original centre. A moved stroke is drawn in its
	 * pattern and logged as T. A tap in icon mode places DrawConfig.pickedIcon when it is 0 or
	 * more, else only replays; any other tap stamps a pen tip and logs P in thousandths.
	 */
	private void onRelease() throws IOException{
		if(deleteRequested){
			deleteRequested=false;
			return;
		}
		float drawX,drawY;
		if(moveMode==1){
			drawX=moveX-offsetX;
			drawY=moveY-offsetY;
			drawIcon(drawX,drawY,DrawConfig.moveIconType,false);
			moveMode=0;
		}else if(moveMode==2||moveMode==3){//重繪圖示
			drawX=anchorX;
			drawY=anchorY;
			drawIcon(drawX,drawY,DrawConfig.moveIconType,false);
			moveMode=0;
		}else if(pathDirty){//加入路徑
			// Modes that drew segment by segment add nothing here, as drawPathStyled has no case
			// for them.
			drawPathStyled(bufferCanvas,currentPath,penMode,basePaint,backgroundColor);
			this.currentPath.reset();
			DrawConfig.drawCommands.append("T\n");
		}else if(penMode==9){//添加圖示
			if(DrawConfig.pickedIcon>=0)drawIcon(lastX,lastY,DrawConfig.pickedIcon,true);
			else redraw();
		}else if(penMode!=9){//存入位置和筆刷種類
			drawPenTip(bufferCanvas,lastX,lastY,penMode,basePaint,backgroundColor);
			int cx=(int)(lastX*1000.0/DrawConfig.canvasWidth+0.5);
			int cy=(int)((lastY-TouchState.rotation)*1000.0/DrawConfig.canvasHeight+0.5);
			DrawConfig.drawCommands.append("P "+cx+" "+cy+"\n");
		}
		pathDirty=false;
	}
	/**
	 * Renders the icon with handles into the buffer, then records it as the line I<n> in the log
	 * and an IconPOS row in 'tmp' with centre, size, radius, angle and the fields of its type:
	 * text properties and opacity for text, box and zoom with angle 0 for a fixed-box photo, the
	 * path for a free photo, opacity for others. Centres are truncated to whole pixels; the new
	 * icon stays selected.
	 */
	private void drawIcon(float startX,float startY,int iconType,boolean isNewIcon)throws IOException{//生成圖示的位圖檔
		Bitmap bitmap = loadIconBitmap(iconType, isNewIcon);
		drawIconBitmap(bufferCanvas, bitmap, startX, startY, iconDegree);
		bitmap.recycle();
		// The log line and the row share the key I<iconIndex>. iconIndex then takes the count from
		// DrawConfig.nextIconId for the next icon.
		DrawConfig.drawCommands.append("I"+iconIndex+"\n");
		String InsertString="";
		if(iconType==1000) {//圖示是文字時加入編輯時的各屬性
			String repText;
			int repColor,repFont,repZoom;
			if(isNewIcon){
				repText=DrawConfig.typedText;
				repColor=DrawConfig.colorIndex;
				repFont=DrawConfig.fontIndex;
				repZoom=DrawConfig.textBorder;
			}else{
				repText=DrawConfig.selectedText;
				repColor=DrawConfig.selectedColor;
				repFont=DrawConfig.selectedFont;
				repZoom=DrawConfig.selectedZoom;
			}
			InsertString="INSERT INTO IconPOS(Filename,IconID,SizeX,SizeY,MidX,MidY,Radius,Degree,IconNum,Text,TextColor,TextFont,AutoZoomPercent,Opacity) values('tmp',"+iconType+","+iconWidth+","+iconHeight+","+((int)startX)+","+((int)startY)+","+radius+","+iconDegree+",'I"+iconIndex+"',"+DatabaseUtils.sqlEscapeString(String.valueOf(repText))+","+repColor+","+repFont+","+repZoom+","+opacity+")";
		}
		else if(iconType==1001) {
			String repText;
			if(isNewIcon)repText=DrawConfig.pickedPhotoPath;
			else repText=DrawConfig.selectedText;
			if(autoMode==1){
				InsertString="INSERT INTO IconPOS(Filename,IconID,SizeX,SizeY,MidX,MidY,Radius,Degree,IconNum,Text,AutoFlag,AutoSizeX,AutoSizeY,AutoMidX,AutoMidY,AutoZoomPercent) values('tmp',1001,"+iconWidth+","+iconHeight+","+((int)startX)+","+((int)startY)+","+radius+",0,'I"+iconIndex+"',"+DatabaseUtils.sqlEscapeString(String.valueOf(repText))+",1,"+autoSizeX+","+autoSizeY+","+autoMidX+","+autoMidY+","+zoomPercent+")";
				pendingIndex=iconIndex;
			}else InsertString="INSERT INTO IconPOS(Filename,IconID,SizeX,SizeY,MidX,MidY,Radius,Degree,IconNum,Text) values('tmp',"+iconType+","+iconWidth+","+iconHeight+","+((int)startX)+","+((int)startY)+","+radius+","+iconDegree+",'I"+iconIndex+"',"+DatabaseUtils.sqlEscapeString(String.valueOf(repText))+")";
		} else {
			InsertString="INSERT INTO IconPOS(Filename,IconID,SizeX,SizeY,MidX,MidY,Radius,Degree,IconNum,Opacity) values('tmp',"+iconType+","+iconWidth+","+iconHeight+","+((int)startX)+","+((int)startY)+","+radius+","+iconDegree+",'I"+iconIndex+"',"+opacity+")";
		}
		AlbumDatabaseHelper.sharedDatabase.execSQL(InsertString);
		DrawConfig.activeIconKey="I"+iconIndex;
		iconIndex=DrawConfig.nextIconId();
		hasSelection=true;
	}
	/**
	 * Builds the stamp for one lane of a PathDashPathEffect. The width is split into 2*totalLines
	 * steps and lanes sit 0, +2, -2, +4 and -4 steps from the centre line: type 0 a circle of
	 * radius one step, others a 2-pixel bar two steps tall. Example: width 30 with 3 lanes gives
	 * step 5 and circles at 0, 10 and -10, spanning 30 pixels; 5 lanes give step 3 and bars
	 * centred 0, 6, -6, 12, -12.
	 */
	private static Path createDashPath(int penType,float baseWidth,int lineOrder,int totalLines){
		float step=baseWidth/(2*totalLines);
		Path r=new Path();
		switch(lineOrder){
			case 1:
				if(penType==0){
					r.addCircle(0, 2*step, step, Direction.CCW);break;
				}
				r.moveTo(0,3*step);
				r.lineTo(2,3*step);
				r.lineTo(2,1*step);
				r.lineTo(0,1*step);
				break;
			case 0:
				if(penType==0){
					r.addCircle(0, -0, step, Direction.CCW);
				}else{
					r.moveTo(0,0+1*step);
					r.lineTo(2,0+1*step);
					r.lineTo(2,0-1*step);
					r.lineTo(0,0-1*step);
				}
				break;
			case 2:
				if(penType==0){
					r.addCircle(0,-2*step,step, Direction.CCW);
				}else{
					r.moveTo(0,-3*step);
					r.lineTo(2,-3*step);
					r.lineTo(2,-step);
					r.lineTo(0,-step);
				}
				break;
			case 3:
				if(penType==0){
					r.addCircle(0,4*step,step, Direction.CCW);
				}else{
					r.moveTo(0,5*step);
					r.lineTo(2,5*step);
					r.lineTo(2,3*step);
					r.lineTo(0,3*step);
				}
				break;
			case 4:
				if(penType==0){
					r.addCircle(0,-4*step,step, Direction.CCW);
				}else{
					r.moveTo(0,-5*step);
					r.lineTo(2,-5*step);
					r.lineTo(2,-3*step);
					r.lineTo(0,-3*step);
				}
				break;
		}
		return r;
	}
	/**
	 * Draws a multi-lane pattern, one pass per lane in colors[i], so colors needs an entry per
	 * lane. Type 1 uses 5 lanes stamped every pixel, merging into solid stripes; other types use 3
	 * lanes of dots advanced by a third of the width, so dots of diameter width/3 just touch. dp
	 * keeps the last colour and path effect for the caller to reset.
	 */
	private void drawDashed(int type, int[] colors, float centerX, float centerY, Canvas targetCanvas, Path sourcePath, Paint dp, float strokeWidth, int drawStyle){
		int length=3;
		float step=strokeWidth/3;
		if(type==1){
			length=5;
			step=1;
		}
		for(int i=0;i<length;i++){
			dp.setColor(colors[i]);
			dp.setPathEffect(new PathDashPathEffect(createDashPath(type,strokeWidth,i,length), step, 0, PathDashPathEffect.Style.ROTATE));
			// drawStyle 0 draws along the path. Any other value stamps a single circle at
			// centerX/centerY for a tap.
			if(drawStyle==0)targetCanvas.drawPath(sourcePath, dp);
			else targetCanvas.drawCircle(centerX, centerY, strokeWidth/2, dp);
		}
	}
	/**
	 * Draws a whole stroke in its style with dp's width multiplied by TouchState.offsetY: 0 to 2
	 * striped with stripeColorsA to C, 3 to 5 dotted with dotColorsA to C, 11 a plain line in dp's
	 * colour, anything else nothing. Width, colour, path effect and xfermode are put back so dp
	 * can be reused. Example: width 12 and offsetY 1.5 draw at 18.
	 */
	private void drawPathStyled(Canvas targetCanvas, Path sourcePath, int style, Paint dp, int canvasColor) {
		if(TouchState.offsetY==0)return;
		int tempColor = dp.getColor();
		float baseSize = dp.getStrokeWidth();
		dp.setStrokeWidth(TouchState.offsetY * baseSize);
		float styledSize = dp.getStrokeWidth();
		switch (style) {
		case 0:
			dp.setMaskFilter(null);
			drawDashed(1, DrawConfig.stripeColorsA, 0, 0, targetCanvas, sourcePath, dp, styledSize, 0);
			break;
		case 1:
			dp.setMaskFilter(null);
			drawDashed(1, DrawConfig.stripeColorsB, 0, 0, targetCanvas, sourcePath, dp, styledSize, 0);
			break;
		case 2:
			dp.setMaskFilter(null);
			drawDashed(1, DrawConfig.stripeColorsC, 0, 0, targetCanvas, sourcePath, dp, styledSize, 0);
			break;
		case 3:
			dp.setMaskFilter(null);
			drawDashed(0, DrawConfig.dotColorsA, 0, 0, targetCanvas, sourcePath, dp, styledSize, 0);
			break;
		case 4:
			dp.setMaskFilter(null);
			drawDashed(0, DrawConfig.dotColorsB, 0, 0, targetCanvas, sourcePath, dp, styledSize, 0);
			break;
		case 5:
			dp.setMaskFilter(null);
			drawDashed(0, DrawConfig.dotColorsC, 0, 0, targetCanvas, sourcePath, dp, styledSize, 0);
			break;
		case 11:
			targetCanvas.drawPath(sourcePath, dp);
			break;
		default:
			dp.setMaskFilter(null);
			break;
		}
		dp.setXfermode(null);
		dp.setPathEffect(null);
		dp.setStrokeWidth(baseSize);
		dp.setColor(tempColor);
	}
	/**
	 * Stamps one dot of diameter width times TouchState.offsetY for a tap, in the drawPathStyled
	 * pattern for modes 0 to 5. Mode 7 clears a disc with DST_OUT, 6, 8 and 10 use the first
	 * colour of their palette, 11 dp's colour. dp switches to FILL for the dot and gets its width
	 * and colour back afterwards.
	 */
	private void drawPenTip(Canvas targetCanvas,float targetX,float targetY,int brushType,Paint dp,int canvasColor){
		if(TouchState.offsetY==0)return;
		int tempColor = dp.getColor();
		float baseSize = dp.getStrokeWidth();
		float styledSize=baseSize * TouchState.offsetY;
		dp.setStyle(Paint.Style.FILL);//默認試充滿
		switch (brushType) {
		case 0:
			dp.setMaskFilter(null);
			drawDashed(1, DrawConfig.stripeColorsA, targetX, targetY, targetCanvas, null, dp, styledSize, 1);
			break;
		case 1:
			dp.setMaskFilter(null);
			drawDashed(1, DrawConfig.stripeColorsB, targetX, targetY, targetCanvas, null, dp, styledSize, 1);
			break;
		case 2:
			dp.setMaskFilter(null);
			drawDashed(1, DrawConfig.stripeColorsC, targetX, targetY, targetCanvas, null, dp, styledSize, 1);
			break;
		case 3:
			dp.setMaskFilter(null);
			drawDashed(0, DrawConfig.dotColorsA, targetX, targetY, targetCanvas, null, dp, styledSize, 1);
			break;
		case 4:
			dp.setMaskFilter(null);
			drawDashed(0, DrawConfig.dotColorsB, targetX, targetY, targetCanvas, null, dp, styledSize, 1);
			break;
		case 5:
			dp.setMaskFilter(null);
			drawDashed(0, DrawConfig.dotColorsC, targetX, targetY, targetCanvas, null, dp, styledSize, 1);
			break;
		case 7:
			dp.setMaskFilter(null);
			dp.setColor(canvasColor);
			dp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			targetCanvas.drawCircle(targetX, targetY, styledSize/2, dp);
			dp.setXfermode(null);
			break;
		case 10:
			dp.setColor(DrawConfig.penColorsC[0]);
			targetCanvas.drawCircle(targetX, targetY, styledSize/2, dp);
			break;
		case 8:
			dp.setColor(DrawConfig.penColorsB[0]);
			targetCanvas.drawCircle(targetX, targetY, styledSize/2, dp);
			break;
		case 6:
			dp.setColor(DrawConfig.penColorsA[0]);
			targetCanvas.drawCircle(targetX, targetY, styledSize/2, dp);
			break;
		case 11:
			targetCanvas.drawCircle(targetX, targetY, styledSize/2, dp);
			break;
		default:
			dp.setMaskFilter(null);
			break;
		}
		dp.setPathEffect(null);
		dp.setStyle(Paint.Style.STROKE);//必須恢復原狀，否則無法筆刷。
		dp.setStrokeWidth(baseSize);
		dp.setColor(tempColor);
	}
}
