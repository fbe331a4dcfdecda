/*
 * Shows a horizontal strip of 48dp icons for one picker, chosen by the static iconMode:
 * backgrounds (0), frames (1), grid layouts (3), border types (5) or aspect ratios (6).
 * updateSelectedIndex must run before icons are added, so createIconView can outline the current
 * choice and clicks have a preferences editor. addIcon appends a resource id to the static
 * iconResIds and adds its view. An icon's index is its position in that list and is used directly
 * against DrawConfig's resource arrays and indexes. A click stores the choice in DrawConfig, saves
 * some choices to preferences, reloads the icon set through FingerDrawActivity.loadIconSet and
 * redraws or re-templates the canvas.
 */
package your.leellc.sticker.draw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;

public class HorizontalLayoutIcon extends LinearLayout {
	
	/**
	 * Used for dp conversion and view creation; the aspect picker casts it to FingerDrawActivity,
	 * so that mode only works inside that activity.
	 */
	Context context;

    /**
     * Index that receives the green border, taken from DrawConfig by updateSelectedIndex.
     */
    private int selectedIndex = 0;
    /**
     * Static, so every strip acts as the same kind of picker at a time.
     */
    public static int iconMode = 0;
	
	/**
	 * Static list shared by all strips; an icon's tag is its position here.
	 */
	public static ArrayList<Integer> iconResIds = new ArrayList<Integer>();
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * densityDpi/160 is the pixels-per-dp factor; at 480 dpi, 48dp becomes 144px.
	 */
	public static float dpToPx(float dp, Context context){

		return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
	}

	/**
	 * Also creates prefsEditor, which the click handlers use, so it must run before any icon is
	 * clicked; modes with no case select 0.
	 */
	public void updateSelectedIndex(){

		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		prefsEditor = prefs.edit();

	    switch (iconMode) {
	    
	    case 0: selectedIndex = DrawConfig.backgroundIndex; break;
	    case 1: selectedIndex = DrawConfig.frameIndex; break;
	    case 3: selectedIndex = DrawConfig.autoLayoutIndex; break;
	    // Border types are kept separately for free and auto mode, so the current mode decides
	    // which one is highlighted.
	    case 5: selectedIndex = DrawConfig.isFreeMode ? DrawConfig.freeBorderType : DrawConfig.autoBorderType; break;
	    case 6: selectedIndex = DrawConfig.aspectRatioIndex; break;
	    default: selectedIndex = 0; break;
	    }	    
	}
	
	void addIcon(int resId){

	    // The size before the add is the index the new id receives.
	    int baseIndex = iconResIds.size();
	    iconResIds.add(resId);

	    addView(createIconView(baseIndex));
	}	
	
	ImageView createIconView(int index){ 
		
		int maxIndex = iconResIds.size();
		Bitmap bitmapBackground = null;
		
		// An index past the list leaves the bitmap null, giving an empty icon.
		if (index < maxIndex){
		    
		    Integer resId = iconResIds.get(index);
		    bitmapBackground = BitmapFactory.decodeResource(getResources(), resId, null);

			int size48dp = (int) dpToPx(48, context);

			bitmapBackground = Bitmap.createScaledBitmap(bitmapBackground, size48dp, size48dp, true);

			if (index == selectedIndex) {

				int size3dp = (int) dpToPx(3, context);
				// Only the icon matching selectedIndex gets the 3dp green outline.
				bitmapBackground = DrawConfig.addBorder(bitmapBackground, size3dp, Color.rgb(51, 255, 51), 1);
			}
		}
		    
        // Create Imageview and add
        ImageView imageView = new ImageView(context); 
		int size48dp = (int) dpToPx(48, context);
		int size5dp = (int) dpToPx(5, context);

		LayoutParams params = new LayoutParams(size48dp, size48dp);
        imageView.setLayoutParams(params);
        params.setMargins(size5dp, size5dp, size5dp, size5dp);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);      
        imageView.setImageBitmap(bitmapBackground);
        // The index is stored as the tag and read back in onClick.
        imageView.setTag(index);
        imageView.setOnClickListener(new OnClickListener() {  

        	@Override
            public void onClick(View v) {    

                int clickIndex = (int) v.getTag();
                
                switch (iconMode) {

                    case 0:
                        // Clicking the current background does nothing.
                        if (DrawConfig.backgroundIndex == clickIndex)
                            return;

                        DrawConfig.backgroundIndex = clickIndex;
						// Free and auto mode each keep their own saved background.
						if (DrawConfig.isFreeMode)
							prefsEditor.putInt("FreeBackgroundIndex", clickIndex);
						else prefsEditor.putInt("AutoBackgroundIndex", clickIndex);
                        prefsEditor.commit();

                        FingerDrawActivity.loadIconSet(0xFF333333, 0);

                        if (DrawConfig.backgroundBitmap != null) {
                            DrawConfig.backgroundBitmap.recycle();
                            DrawConfig.backgroundBitmap = null;
                        }

                        // Index 0 means no background image. Others are scaled to canvasWidth x
                        // canvasHeight.
                        if (DrawConfig.backgroundIndex != 0) {
                            DrawConfig.backgroundBitmap = BitmapFactory.decodeResource(getResources(), DrawConfig.backgroundResIds[clickIndex], null);
                            DrawConfig.backgroundBitmap = Bitmap.createScaledBitmap(DrawConfig.backgroundBitmap, DrawConfig.canvasWidth, DrawConfig.canvasHeight, true);
                        }
                        HorizontalLayoutIcon.this.refreshDrawing();
                        break;
                        
                    case 1:
                        // The frame choice is kept only in DrawConfig; it is not saved to
                        // preferences.
                        if (DrawConfig.frameIndex == clickIndex)
                            return;

                        DrawConfig.frameIndex = clickIndex;
                        FingerDrawActivity.loadIconSet(Color.WHITE, 1);

                        if (DrawConfig.frameBitmap != null) {
                            DrawConfig.frameBitmap.recycle();
                            DrawConfig.frameBitmap = null;
                        }

                        if (DrawConfig.frameIndex != 0) {

                            DrawConfig.frameBitmap = BitmapFactory.decodeResource(getResources(), DrawConfig.frameResIds[clickIndex], null);
                            // The frame is stretched to the current canvas size, the same way
                            // GuessActivity.setDrawSize loads it.
                            DrawConfig.frameBitmap = Bitmap.createScaledBitmap(DrawConfig.frameBitmap, DrawConfig.canvasWidth, DrawConfig.canvasHeight, true);
                        }
                        HorizontalLayoutIcon.this.refreshDrawing();
                        break;
                    case 3:
                        if (DrawConfig.autoLayoutIndex == clickIndex)
                            return;

                        // The grid template is not written to preferences here.
                        DrawConfig.autoLayoutIndex = clickIndex;
                        FingerDrawActivity.loadIconSet(0xFF333333, 3);
                        DrawConfig.insertTemplate(DrawConfig.autoLayoutIndex, DrawConfig.autoBorderType);
                        break;

                    // A new border type is saved under the current mode's key; free mode redraws
                    // the strokes, while auto mode rebuilds the template with the new border.
                    case 5:
                        if (DrawConfig.isFreeMode){
                            if (DrawConfig.freeBorderType != clickIndex) {
                                DrawConfig.freeBorderType = clickIndex;
                                prefsEditor.putInt("Free_Border_Type", clickIndex);
                                HorizontalLayoutIcon.this.refreshDrawing();
                            }
						} else {
							if (DrawConfig.autoBorderType != clickIndex) {
								DrawConfig.autoBorderType = clickIndex;
								prefsEditor.putInt("Auto_Border_Type", clickIndex);
								DrawConfig.insertTemplate(DrawConfig.autoLayoutIndex, DrawConfig.autoBorderType);
							}
						}

                    	// Commit and reload run even when the current border is clicked again; in
                    	// that case nothing new has been put in the editor.
                    	prefsEditor.commit();
                    	FingerDrawActivity.loadIconSet(0xFFDDDDDD, 5);
                        break;

                    // Maps the index to the same width:height pairs as GuessActivity.fitDrawSize;
                    // index 3 and any unknown index pass 0,0.
                    case 6:

                    	if (DrawConfig.aspectRatioIndex == clickIndex)
                    		return;

						DrawConfig.aspectRatioIndex = clickIndex;
						if (DrawConfig.isFreeMode)
							prefsEditor.putInt("FreeAspectRatioIndex", clickIndex);
						else prefsEditor.putInt("AutoAspectRatioIndex", clickIndex);
                    	prefsEditor.commit();

                    	FingerDrawActivity.loadIconSet(0xFF333333, 6);

                    	if (clickIndex == 0)
							FingerDrawActivity.layoutCanvas(1, 1);
                    	else if (clickIndex == 1)
                        	FingerDrawActivity.layoutCanvas(4, 5);
                    	else if (clickIndex == 2)
                        	FingerDrawActivity.layoutCanvas(3, 4);
                    	else if (clickIndex == 3)
                        	FingerDrawActivity.layoutCanvas(0, 0);
						else if (clickIndex == 4)
							FingerDrawActivity.layoutCanvas(5, 4);
                    	else if (clickIndex == 5)
                        	FingerDrawActivity.layoutCanvas(4, 3);
                    	else if (clickIndex == 6)
                        	FingerDrawActivity.layoutCanvas(2, 3);
                    	else if (clickIndex == 7)
                        	FingerDrawActivity.layoutCanvas(3, 2);
                    	else if (clickIndex == 8)
                        	FingerDrawActivity.layoutCanvas(9, 16);
                    	else if (clickIndex == 9)
                        	FingerDrawActivity.layoutCanvas(16, 9);
						else if (clickIndex == 10)
							FingerDrawActivity.layoutCanvas(1, 2);
						else FingerDrawActivity.layoutCanvas(0, 0);

                    	
                        // Scales the current background afresh from its resource to the bitmap size
                        // set by layoutCanvas.
                        if (DrawConfig.backgroundIndex != 0) {
                            ((FingerDrawActivity) context).reloadBackground();

                        }
                        
                        // change canvas scale

						if (DrawConfig.isFreeMode) {
							// Free mode replays the drawing at the new size; auto mode rebuilds
							// the grid template instead.
							try {
								FingerDrawActivity.drawView.redraw();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							DrawConfig.insertTemplate(DrawConfig.autoLayoutIndex, DrawConfig.autoBorderType);
						}
                    	break;
                }


            }
        });

        return imageView;
	}

    /**
     * Redraws DrawConfig.drawView from the command log; an IOException is only printed.
     */
    void refreshDrawing () {

        // IOException from redraw is printed, so the strip keeps working if a redraw fails.
        try {
            DrawConfig.drawView.redraw();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Each constructor keeps the context that dpToPx and createIconView need.
	 */
	public HorizontalLayoutIcon(Context context, AttributeSet attrs) {
		
        super(context, attrs);		
        this.context = context;
     
	}
	
	public HorizontalLayoutIcon(Context context, AttributeSet attrs, int defStyle) {
    
		super(context, attrs, defStyle);
		this.context = context;
    
	}

	public HorizontalLayoutIcon(Context context) {
        super(context);
        this.context = context;
    }
	
	
}
