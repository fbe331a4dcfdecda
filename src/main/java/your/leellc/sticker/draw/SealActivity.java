/*
 * Full-screen grid picker for icons, frames or backgrounds, chosen by DrawConfig.pickerMode, which
 * the caller sets before starting it. onCreate records the screen size and sets itemCount from the
 * matching resource array, and the adapter reads both to size and fill each cell. A tap writes the
 * choice into DrawConfig, decodes frames and backgrounds at canvas size, and closes the screen, so
 * the caller reads the result from DrawConfig afterwards. For frames and backgrounds, index 0
 * leaves the bitmap null.
 */
package your.leellc.sticker.draw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class SealActivity extends Activity  {
	GridView gridView;
    /**
     * Set in onCreate before setAdapter, so getCount sees the final value.
     */
    int itemCount;
    ImageAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {		
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sealayout);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stored for getView, which sizes the cells from these values.
        DrawConfig.screenWidth = dm.widthPixels;  
        DrawConfig.screenHeight = dm.heightPixels;
        
        adapter = new ImageAdapter(this);
    
        gridView = (GridView) findViewById(R.id.gridViewi);
        gridView.setOnItemClickListener(itemClickListener);
               
        if (DrawConfig.pickerMode == 0) {
        	// -1 means no icon was picked. It stays so when the screen is left without a tap.
        	DrawConfig.pickedIcon = -1;        	
        	itemCount = DrawConfig.iconResIds.length;
        }
        else if (DrawConfig.pickerMode == 1) {
            itemCount = DrawConfig.frameThumbResIds.length;
            gridView.setNumColumns(3);
        }
        else  {
            itemCount = DrawConfig.backgroundResIds.length;
            gridView.setNumColumns(3);
        }
        gridView.setAdapter(adapter);
    }
    public class ImageAdapter extends BaseAdapter {
        private Context context;

        public ImageAdapter(Context c) {
            context = c;
        }


        public int getCount()    {
            return itemCount;
        }

        public Object getItem(int position)    {
            // Items are identified by position alone. getView reads the resource arrays directly.
            return position;
        }

        public long getItemId(int position)    {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)   {
        	int resID;
        	
        	ImageView	imageView;
        	
        	// Reuses a recycled cell when the grid offers one. Size, scale type and image are all
        	// set again below, so nothing carries over from the old item.
        	if (convertView == null) {
        		imageView = new ImageView(context);
        	} else {
        		imageView = (ImageView) convertView;
        	}
        	
        	
            if (DrawConfig.pickerMode == 0)  {
            	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            	// Square icon cells a quarter of the screen wide, less 9. On a 720 wide screen
            	// that is 171 pixels.
            	imageView.setLayoutParams(new AbsListView.LayoutParams(DrawConfig.screenWidth/4 - 9, DrawConfig.screenWidth/4 - 9));
            	imageView.setBackgroundColor(0xffdcdcdc);
        		resID = DrawConfig.iconResIds[position];
            }
            else if (DrawConfig.pickerMode == 1) {
            	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            	// Cells take a third of the screen each way, less 9, keeping the screen's shape.
            	// On 720 by 1280 that gives 231 by 417.
            	imageView.setLayoutParams(new AbsListView.LayoutParams(DrawConfig.screenWidth/3 - 9, DrawConfig.screenHeight/3 - 9));
            	imageView.setBackgroundColor(0xffffffff);
        		resID = DrawConfig.frameThumbResIds[position];
        	}
        	else {
        		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        		imageView.setLayoutParams(new AbsListView.LayoutParams(DrawConfig.screenWidth/3 - 9, DrawConfig.screenHeight/3 - 9));
        		imageView.setBackgroundColor(0xffffffff);
        		resID = DrawConfig.backgroundResIds[position];        		
        	}
            imageView.setImageResource(resID);
            return imageView;
        }

    }
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // mode 0 picks an icon, mode 1 a frame, otherwise a background
            if (DrawConfig.pickerMode == 0) {
            	DrawConfig.pickedIcon = position;
            }
            else if (DrawConfig.pickerMode == 1) {
            	DrawConfig.frameIndex = position;
				// The previous frame is recycled before being replaced or cleared.
				if (DrawConfig.frameBitmap != null) {
					DrawConfig.frameBitmap.recycle();
					DrawConfig.frameBitmap = null;
				}
				if(DrawConfig.frameIndex != 0) {
					DrawConfig.frameBitmap = BitmapFactory.decodeResource(getResources(), DrawConfig.frameResIds[position], null);
					// Scaled to the canvas size so MyView can draw it at 0,0 over the whole
					// canvas.
					DrawConfig.frameBitmap = Bitmap.createScaledBitmap(DrawConfig.frameBitmap, DrawConfig.canvasWidth, DrawConfig.canvasHeight, true);
				}
            }
            else {
                DrawConfig.backgroundIndex = position;
				if (DrawConfig.backgroundBitmap != null) {
					DrawConfig.backgroundBitmap.recycle();
					DrawConfig.backgroundBitmap = null;
				}
				// Index 0 leaves backgroundBitmap null, and MyView.onSizeChanged then loads its
				// default picture.
				if(DrawConfig.backgroundIndex != 0) {
					DrawConfig.backgroundBitmap = BitmapFactory.decodeResource(getResources(), DrawConfig.backgroundResIds[position], null);
					DrawConfig.backgroundBitmap = Bitmap.createScaledBitmap(DrawConfig.backgroundBitmap, DrawConfig.canvasWidth, DrawConfig.canvasHeight, true);
				}
            }
            // Returns to the caller as soon as a choice is stored, whatever the mode.
            finish();
        }
    };
    
}
