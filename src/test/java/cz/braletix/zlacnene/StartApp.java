package cz.braletix.zlacnene;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does: the offers stand-in, then TopMenu under Robolectric, and writes
 * what the screen shows to target/screen.png. With -Dopen=leaflets, products, stores, starred,
 * info or archived it first taps that home button and shows the section it opens. Its name does
 * not end in Test, so only the README's start command runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHost {
	private static final String[] SECTIONS = { "leaflets", "products", "stores", "starred", "info", "archived" };
	private static final int[] BUTTONS = { R.id.buttonLeaflets, R.id.buttonProducts, R.id.buttonStores,
			R.id.buttonStarred, R.id.buttonInfo, R.id.buttonArchived };

	@Test
	public void start() throws Exception {
		Activity shown = Robolectric.buildActivity(TopMenu.class).setup().get();
		String open = System.getProperty("open", "");
		for (int i = 0; i < SECTIONS.length; i++) {
			if (SECTIONS[i].equals(open)) {
				shown.findViewById(BUTTONS[i]).performClick();
				Intent next = shadowOf(shown).getNextStartedActivity();
				Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				shown = Robolectric.buildActivity(screen, next).setup().get();
			}
		}
		settle();
		View screen = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to " + png);
	}
}
