/*
 * Replays a text drawing script into an offscreen stroke layer and stacks that layer over a
 * background for display or export. onSizeChanged builds the bitmap and its canvas, then
 * parseCommands reads the script line by line, with the pen point, open path, brush number and
 * pathPaint carried from one line to the next. Finished strokes go to drawPathWithBrush and single
 * dots to drawPenTip, and both use drawStyledStroke and makeDashPath for the layered stripe and
 * dot brushes. onDraw and renderToBitmap stack background or picture, photo, frame and strokes in
 * the same order. clear and parseCommands need drawCanvas, so they work only after onSizeChanged.
 */
package your.leellc.sticker.draw;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Canvas view that replays a text command script from DrawConfig.drawCommands into an offscreen
 * bitmap and shows it over a picture or plain background color.
 */
public class MyView extends View {
	/**
	 * Index into the current multicolor palette for brushes 6, 8 and 10. It is reset by each S
	 * command and moves on by one, wrapping, for every segment drawn.
	 */
	public int colorIndex = 0;
    public Paint bitmapPaint;
    /**
     * Paint that the script controls through the C and W commands, and that finished strokes and
     * dots use.
     */
    public Paint pathPaint;
    /**
     * Paint for the per-segment brushes 6, 8 and 10 and the eraser brush 7. It takes its width
     * from pathPaint just before each segment is drawn.
     */
    public Paint strokePaint;
    public Canvas drawCanvas;
    
    int brushType = 0;
    /**
     * Transparent stroke layer that drawCanvas draws into. Backgrounds are never painted here, so
     * clearing or erasing it lets the background show through.
     */
    public Bitmap paintBitmap;
    
    public Path currentPath;
    public int backgroundColor;

    

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(6);
 
        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);
        pathPaint.setFilterBitmap(true);
        pathPaint.setColor(Color.RED);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(6);
       

        currentPath = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layer matches the view size, and a new one replaces the old one on each resize,
        // after which the whole script is replayed.
        paintBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(paintBitmap);
        clear();

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);

        // Set before the replay so that an f command in the script can override it.
        backgroundColor = Color.WHITE;

        // The default picture is decoded only when no background has been chosen yet, and it is
        // scaled to the view size so onDraw can draw it at 0,0.
        if (DrawConfig.backgroundBitmap == null)
        {
        	DrawConfig.backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.picbg, null);
        	DrawConfig.backgroundBitmap = Bitmap.createScaledBitmap(DrawConfig.backgroundBitmap, w, h, true);
        }
        parseCommands();
    }

    /**
     * Reads tokens 1 to 4 as alpha, red, green and blue and packs them as ARGB. For example "C 255
     * 255 0 0" gives 0xFFFF0000. The parts are ORed without masking, so each must lie in 0..255,
     * and a missing or non-numeric token throws.
     */
    public static int parseColor(String[] line) {
        int r = Integer.valueOf(line[2]);
        r = r << 16;
        r = r | (Integer.valueOf(line[3]) << 8);
        r = r | Integer.valueOf(line[4]);
        r = r | (Integer.valueOf(line[1]) << 24);

        return r;
    }

    public void parseCommands() {
        float px = 0;
        float py = 0;
        float x, y;
        
        if (DrawConfig.drawCommands.toString().length() == 0)
        {
        	return;
        }
        String commands[] = DrawConfig.drawCommands.toString().split("\n");
        Log.v("try", "drawCommands=" + DrawConfig.drawCommands.toString());
        
        Cursor        pos;
        Bitmap 	  b0, b1;

        for (int k = 0; k < commands.length; k++) {
            String line[] = commands[k].split(" ");
            if (line[0].equals("f")) {
                backgroundColor = parseColor(line);
                // Wipes every stroke and icon drawn so far, so an f line in effect restarts the
                // picture on a new color.
                clear();
            } else if (line[0].equals("C")) {
                pathPaint.setColor(parseColor(line));
            }
            else if (line[0].equals("W")) {
                // Width from the script, scaled by TouchState.offsetX.
                pathPaint.setStrokeWidth(Integer.valueOf(line[1]) * TouchState.offsetX);
            }
            else if (line[0].equals("B")) {
            	brushType = Integer.valueOf(line[1]);
            }
            else if (line[0].equals("S")) {
            	colorIndex = 0;
                currentPath.reset();
                // Script points run from 0 to 1000 on each axis. With canvasWidth 720, x 500 maps
                // to 360, and TouchState.scale is then added to y.
                px = (float)(Integer.valueOf(line[1]) * DrawConfig.canvasWidth /1000.0);
                py = (float)(Integer.valueOf(line[2]) * DrawConfig.canvasHeight /1000.0) + TouchState.scale;
                
                currentPath.moveTo(px, py);
            } else if (line[0].equals("M")) {
                x = (float)(Integer.valueOf(line[1]) * DrawConfig.canvasWidth / 1000.0);
                y = (float)(Integer.valueOf(line[2]) * DrawConfig.canvasHeight /1000.0) + TouchState.scale;

                // The previous point is the control point and the curve stops at the midpoint.
                // From (100,100) toward (200,100) the curve ends at (150,100), which becomes the
                // new pen point.
                currentPath.quadTo(px, py, (x + px) / 2, (y + py) / 2);
                px = (x+px)/2;
                py = (y+py)/2;
                
                if(brushType  == 7) {
                	strokePaint.setMaskFilter(null);
              	  	strokePaint.setStrokeWidth(pathPaint.getStrokeWidth());
              	  	
                	// DST_OUT clears stroke-layer pixels under the segment. The path is then
                	// restarted at the midpoint, so each M step erases only its new piece.
                	strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
              		drawCanvas.drawPath(currentPath, strokePaint);
              		currentPath.close();
              		currentPath = new Path();
              		currentPath.reset();
              		currentPath.moveTo(px, py);
              		strokePaint.setXfermode(null);
              		
                }                
                if(brushType  == 6) {
              	  strokePaint.setStrokeWidth(pathPaint.getStrokeWidth());
              	  // Each segment is drawn on its own in the next palette color. With a 3-color
              	  // palette the segments run 0, 1, 2, 0 and so on, and the modulo keeps the index
              	  // in range.
              	  strokePaint.setColor(DrawConfig.penColorsA[colorIndex]);
              	  drawCanvas.drawPath(currentPath, strokePaint);
              	  colorIndex = (colorIndex + 1) % DrawConfig.penColorsA.length;
              	  currentPath.close();
              	  currentPath = new Path();
              	  currentPath.reset();
              	  currentPath.moveTo(px, py);
                }
                if(brushType  == 8) {
              	  strokePaint.setStrokeWidth(pathPaint.getStrokeWidth());
              	  strokePaint.setColor(DrawConfig.penColorsB[colorIndex]);
              	  drawCanvas.drawPath(currentPath, strokePaint);
              	  colorIndex = (colorIndex + 1) % DrawConfig.penColorsB.length;
              	  currentPath.close();
              	  currentPath = new Path();
              	  currentPath.reset();
              	  currentPath.moveTo(px, py);
                }
                if(brushType  == 10) {
              	  strokePaint.setStrokeWidth(pathPaint.getStrokeWidth());
              	  strokePaint.setColor(DrawConfig.penColorsC[colorIndex]);
              	  drawCanvas.drawPath(currentPath, strokePaint);
              	  colorIndex = (colorIndex + 1) % DrawConfig.penColorsC.length;
              	  currentPath.close();
              	  currentPath = new Path();
              	  currentPath.reset();
              	  currentPath.moveTo(px, py);
                }
                // segmented brushes continue from the midpoint, the others from the raw point
                if (brushType != 6 && brushType != 7 && brushType != 8 && brushType != 10) {
                    // The raw point becomes the next control point, so successive quadTo calls
                    // join midpoint to midpoint smoothly.
                    px = x;
                    py = y;
                }
                 
            }
            else if (line[0].equals("T")) {
                if (!currentPath.isEmpty()) {
                    // Extends the curve to the last midpoint and commits the stroke. For brushes
                    // 6, 7, 8 and 10 the segments are already on the layer, so drawPathWithBrush
                    // adds nothing.
                    currentPath.lineTo(px, py);

                    drawPathWithBrush(drawCanvas, currentPath, brushType, pathPaint, backgroundColor);
                    currentPath.reset();
                }
            }
            else if (line[0].substring(0,1).equals("I")) 
            {          	
            	pos = AlbumDatabaseHelper.sharedDatabase.rawQuery("SELECT * FROM IconPOS WHERE Filename = ? AND IconNum = ?",
            			new String[] { String.valueOf(DrawConfig.fileName), line[0] });

            	if(pos.getCount() > 0) {
            		pos.moveToFirst();
            		// When column 2 holds 1000 the icon is rendered from the row's text fields.
            		// Otherwise column 2 is used as an index into iconResIds.
            		if (pos.getInt(2) == 1000)
            			b0 = DrawConfig.createTextBitmap(pos.getString(14), 135, pos.getInt(15), pos.getInt(16), pos.getInt(18));
            		else
            		{
            			BitmapFactory.Options o = new BitmapFactory.Options();
    	        		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	        		b0 = BitmapFactory.decodeResource(getResources(), DrawConfig.iconResIds[pos.getInt(2)], o);
            		}
    	        	b0 = DrawConfig.applyOpacity(b0, pos.getInt(19));
    	            // Columns 7 and 13 give the drawn width and height, columns 9 and 10 the
    	            // center, and column 12 the rotation in degrees about that center.
    	            b1 = Bitmap.createScaledBitmap(b0, (int)pos.getFloat(7), (int)pos.getFloat(13), true);
    	            // save and restore keep the rotation from affecting anything drawn after the
    	            // icon.
    	            drawCanvas.save();
    	            drawCanvas.rotate(pos.getFloat(12), pos.getInt(9), pos.getInt(10));
    	            drawCanvas.drawBitmap(b1, pos.getInt(9) - pos.getFloat(7) / 2, pos.getInt(10) - pos.getFloat(13) / 2, bitmapPaint);
    	            drawCanvas.restore();                
    	            b1.recycle();
                    currentPath.reset();
            	}
            	// The cursor is closed whether or not a row was found.
            	pos.close();
            }
            else if (line[0].equals("P")) {

                x = (float)(Integer.valueOf(line[1]) * DrawConfig.canvasWidth/ 1000.0);
                y = (float)(Integer.valueOf(line[2]) * DrawConfig.canvasHeight /1000.0) + TouchState.scale;
                // Draws a single dot, then makes it the pen point, so that a following M curves on
                // from here.
                drawPenTip(drawCanvas, x, y, brushType, pathPaint, backgroundColor);
                px = x; py = y;
                currentPath.reset();
            }
        }
    }

    /**
     * Flattens background, picture, frame and strokes into a new bitmap sized like the stroke
     * layer, in the order onDraw shows them.
     */
    public Bitmap renderToBitmap() {
        // Sized from the stroke layer, so it matches the view's last size.
        Bitmap finalBitmap = Bitmap.createBitmap(paintBitmap.getWidth(), paintBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        int px, py;
        
        Canvas finalCanvas = new Canvas(finalBitmap);

        if (DrawConfig.hasPhoto) {
            finalCanvas.drawBitmap(DrawConfig.backgroundBitmap, 0, 0, bitmapPaint);
            // Centers the photo on the canvas. With a 720 wide canvas and a 600 wide photo, px is
            // 60.
            px = (DrawConfig.canvasWidth - DrawConfig.photoBitmap.getWidth())/2;
            py = (DrawConfig.canvasHeight - DrawConfig.photoBitmap.getHeight())/2;
            finalCanvas.drawBitmap(DrawConfig.photoBitmap, px, py, bitmapPaint);
            
        } else {
            finalCanvas.drawColor(backgroundColor);
        }
        if (DrawConfig.frameIndex != 0) finalCanvas.drawBitmap(DrawConfig.frameBitmap, 0, 0, bitmapPaint);
        finalCanvas.drawBitmap(paintBitmap, 0, 0, bitmapPaint);

        return finalBitmap;
    }

    /**
     * Draws a path with the layered dash effect of brushes 0 to 5, or with the plain paint for
     * brush 11. Any other brush draws nothing here, since those strokes are drawn during replay.
     * The color and width of the paint passed
     * in are restored afterwards.
     */
    void drawPathWithBrush(Canvas canvas, Path currentPath, int brush, Paint bitmapPaint, int backgroundColor)    {
        // Saved because the stripe and dot brushes overwrite the color and path effect on the
        // paint. Note that the parameter bitmapPaint shadows the field of that name.
        int prevColor = bitmapPaint.getColor();
        float prevStrokeWidth = bitmapPaint.getStrokeWidth();

        switch (brush)    {
        case 0:
            bitmapPaint.setMaskFilter(null);
            drawStyledStroke(1, DrawConfig.stripeColorsA, 0, 0, canvas, currentPath, bitmapPaint, prevStrokeWidth, 0);
            break;
        case 1:
            bitmapPaint.setMaskFilter(null);
            drawStyledStroke(1, DrawConfig.stripeColorsB, 0, 0, canvas, currentPath, bitmapPaint, prevStrokeWidth, 0);
            break;
        case 2:
            bitmapPaint.setMaskFilter(null);
            drawStyledStroke(1, DrawConfig.stripeColorsC, 0, 0, canvas, currentPath, bitmapPaint, prevStrokeWidth, 0);
            break;
        case 3:
            bitmapPaint.setMaskFilter(null);
            drawStyledStroke(0, DrawConfig.dotColorsA, 0, 0, canvas, currentPath, bitmapPaint, prevStrokeWidth, 0);
            break;
        case 4:
            bitmapPaint.setMaskFilter(null);
			drawStyledStroke(0, DrawConfig.dotColorsB, 0, 0, canvas, currentPath, bitmapPaint, prevStrokeWidth, 0);
            break;
        case 5:
            bitmapPaint.setMaskFilter(null); 
			drawStyledStroke(0, DrawConfig.dotColorsC, 0, 0, canvas, currentPath, bitmapPaint, prevStrokeWidth, 0);
            break;
        case 11:
            canvas.drawPath(currentPath, bitmapPaint);
            break;
        default:
            bitmapPaint.setMaskFilter(null);
            break;
        }

        // Resets the field pathPaint, not necessarily the paint passed in.
        pathPaint.setXfermode(null);

        // Restore the paint to its prev state after drawing the path
        bitmapPaint.setPathEffect(null);
        bitmapPaint.setColor(prevColor);
        bitmapPaint.setStrokeWidth(prevStrokeWidth);
    }

    /**
     * Builds the stamp shape for layer i of a stripe or dot brush, placed across the path
     * direction. width is stride divided by 2 × layout. With stride 6 and layout 3, width is 1,
     * and the circles of radius 1 at y 0, 2 and -2 together cover -3..3, the full stroke width.
     * Style 1 makes rectangles 2 units long and 2 × width tall at 0, ±2w and ±4w, which for layout
     * 5 span ±5w, also the full width. An i above 4 gives an empty path.
     */
    private static Path makeDashPath(int style, float stride, int i, int layout) {
        float width = stride/(float)(layout * 2);
        Path dash = new Path();
        
        switch(i) {
        case 0:
        	if(style == 0) dash.addCircle(0.f, 0.f, width, Path.Direction.CCW);
        	else {
        		dash.moveTo(0,0 + width);dash.lineTo(2,0 + width);dash.lineTo(2,0 - width);dash.lineTo(0, 0 - width);        			
        	}
        	break;
        case 1:
        	if(style == 0) dash.addCircle(0.f, 2f * width, width, Path.Direction.CCW);
        	else {
        		dash.moveTo(0,3f * width);dash.lineTo(2,3f * width);dash.lineTo(2, width);dash.lineTo(0, width);        			
        	}
        	break;
        case 2:
        	if(style == 0) dash.addCircle(0.f, -2f * width, width, Path.Direction.CCW);
        	else {
        		dash.moveTo(0,-3f * width);dash.lineTo(2,-3f * width);dash.lineTo(2, -width);dash.lineTo(0, -width);        			
        	}
        	break;
        case 3:
        	if(style == 0) dash.addCircle(0.f, 4f * width, width, Path.Direction.CCW);
        	else {
        		dash.moveTo(0,5f * width);dash.lineTo(2,5f * width);dash.lineTo(2, 3f * width);dash.lineTo(0, 3f * width);        			
        	}
        	break;
        case 4:
        	if(style == 0) dash.addCircle(0.f, -4f * width, width, Path.Direction.CCW);
        	else {
        		dash.moveTo(0,-5f * width);dash.lineTo(2,-5f * width);dash.lineTo(2, -3f * width);dash.lineTo(0, -3f * width);        			
        	}
        	break;        	
        
        }
        
        return dash;

    }
    
    /**
     * Stamps the path once per layer in the matching color. Type 0 uses 3 layers and type 1
     * uses 5, so colors must hold at least that many entries. Drawstyle 0 draws along currentPath;
     * any other value draws a plain circle at px, py, and currentPath may then be null.
     */
    private void drawStyledStroke(int type, int colors[], float px, float py, Canvas canvas, Path currentPath, Paint bitmapPaint, float prevStrokeWidth, int drawstyle) {

    	int size;
    	float phase;
    	// phase is passed as the advance between stamps. For dots it equals the circle diameter:
    	// width 6 gives 6/3 = 2, so the dots touch. For stripes the 2-unit rectangles advance by
    	// 1, so they overlap into solid bands.
    	if (type == 0) {
    		phase = prevStrokeWidth/3f; size = 3;
    	}
    	else {
    		phase = 1; size=5;
    	}
        for (int i = 0; i < size; i++)	{
            PathEffect effect = new PathDashPathEffect(makeDashPath(type, prevStrokeWidth, i, size), phase,
                    0, PathDashPathEffect.Style.ROTATE);
            bitmapPaint.setPathEffect(effect);
            bitmapPaint.setColor(colors[i]);
            if (drawstyle == 0)
            	canvas.drawPath(currentPath, bitmapPaint);
            else
            	canvas.drawCircle(px, py, prevStrokeWidth/2f, bitmapPaint);        		
        }       	
    }
    
	/**
	 * Draws a filled mark at one point with the brush's look, and restores the paint's style,
	 * width and color afterwards. Brushes 0 to 5 draw layered circles through drawStyledStroke.
	 * Brushes 6, 8 and 10 use the first color of their palette, brush 7 clears a round spot with
	 * DST_OUT, and brush 11 uses the paint as it is. Any other brush draws nothing.
	 */
	public void drawPenTip(Canvas canvas, float px, float py, int brush, Paint pathPaint, int backgroundColor) {
		int			prevColor;
		float		prevStrokeWidth;
		
		prevColor = pathPaint.getColor();
		prevStrokeWidth = pathPaint.getStrokeWidth();
		
		pathPaint.setStyle(Paint.Style.FILL);
		
		switch(brush) {
		case 0:
        	pathPaint.setMaskFilter(null);
        	drawStyledStroke(1, DrawConfig.stripeColorsA, px, py, canvas, null, pathPaint, prevStrokeWidth, 1);
			break;
			
		case 1:
        	pathPaint.setMaskFilter(null);
        	drawStyledStroke(1, DrawConfig.stripeColorsB, px, py, canvas, null, pathPaint, prevStrokeWidth, 1);			
			break;
		case 2:
        	pathPaint.setMaskFilter(null);
			drawStyledStroke(1, DrawConfig.stripeColorsC, px, py, canvas, null, pathPaint, prevStrokeWidth, 1);
			break;
			
		case 3:
        	pathPaint.setMaskFilter(null);
			drawStyledStroke(0, DrawConfig.dotColorsA, px, py, canvas, null, pathPaint, prevStrokeWidth, 1);
			break;
		case 4:
        	pathPaint.setMaskFilter(null);
			drawStyledStroke(0, DrawConfig.dotColorsB, px, py, canvas, null, pathPaint, prevStrokeWidth, 1);	
			break;
		case 5:
			pathPaint.setMaskFilter(null);
			drawStyledStroke(0, DrawConfig.dotColorsC, px, py, canvas, null, pathPaint, prevStrokeWidth, 1);	
			break;
        case 6:
        	pathPaint.setColor(DrawConfig.penColorsA[0]);
            canvas.drawCircle(px, py, prevStrokeWidth/2.f, pathPaint);
            break;
        case 7:
        	pathPaint.setMaskFilter(null);
   		 	pathPaint.setColor(backgroundColor);
    		pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawCircle(px, py, prevStrokeWidth/2.f, pathPaint);
    		pathPaint.setXfermode(null);
    		break;
        case 8:
        	pathPaint.setColor(DrawConfig.penColorsB[0]);
            canvas.drawCircle(px, py, prevStrokeWidth/2.f, pathPaint);
            break;
        case 10:
        	pathPaint.setColor(DrawConfig.penColorsC[0]);
            canvas.drawCircle(px,py, prevStrokeWidth/2.f, pathPaint);            
            break;
        case 11:
            canvas.drawCircle(px, py, prevStrokeWidth/2.f, pathPaint);
            break;
        default:
        	pathPaint.setMaskFilter(null);
			break;
		}		
		
	    pathPaint.setPathEffect(null);
	    pathPaint.setStyle(Paint.Style.STROKE);
	    pathPaint.setStrokeWidth(prevStrokeWidth);
	    pathPaint.setColor(prevColor);
	}	
	
    @Override
    protected void onDraw(Canvas canvas) {
        if (DrawConfig.hasPhoto) {
            canvas.drawBitmap(DrawConfig.backgroundBitmap, 0, 0, bitmapPaint);
            
            int px, py;
            px = (DrawConfig.canvasWidth - DrawConfig.photoBitmap.getWidth())/2;
            py = (DrawConfig.canvasHeight - DrawConfig.photoBitmap.getHeight())/2;
            canvas.drawBitmap(DrawConfig.photoBitmap, px, py, bitmapPaint);
        } else {
            canvas.drawColor(backgroundColor);
        }
        // Frame index 0 means no frame, and frameBitmap is then left null.
        if (DrawConfig.frameIndex != 0)	canvas.drawBitmap(DrawConfig.frameBitmap, 0, 0, bitmapPaint);

        canvas.drawBitmap(paintBitmap, 0, 0, bitmapPaint);
        // Draws any stroke left open in currentPath on top each frame without adding it to the
        // layer. After a T command the path is empty, so nothing shows.
        drawPathWithBrush(canvas, currentPath, brushType, pathPaint, backgroundColor);
    }
    
    public void clear()    {
        // CLEAR sets every pixel to fully transparent instead of blending over it. invalidate asks
        // for a redraw so the change shows.
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }
}
