/*
 * Abstract Activity base that gives every subclass the shared ImageLoader singleton as a field.
 */
package your.leellc.sticker.draw;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

}
