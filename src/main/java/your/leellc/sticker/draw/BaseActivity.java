package your.leellc.sticker.draw;

import android.app.Activity;

/**
 * Gives subclasses one shared image loader instance.
 */
public abstract class BaseActivity extends Activity {

	protected b.b.a.b.d imageLoader = b.b.a.b.d.c();

}
