package your.leellc.sticker.draw;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts Menu1Activity under Robolectric and prints the words of the
 * controls it shows. Not a test; surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// setupActivity runs create, start and resume, so the printed controls are those of a
		// resumed screen.
		Menu1Activity menu = Robolectric.setupActivity(Menu1Activity.class);
		System.out.println("Menu1Activity shows:");
		print(menu.getWindow().getDecorView());
	}

	private void print(View view) {
		// A hidden group hides its children too, so they are skipped along with it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
