package cz.braletix.zlacnene;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cz.braletix.zlacnene.db.CSqlConnectorSingleton;
import cz.braletix.zlacnene.gallery.ImageDownloadDispatcher;

import java.lang.reflect.Field;

import offers.OffersServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the tests: one offers stand-in for the whole run, the app pointed at it, a fresh
 * database and image queue for each test, and background work run on demand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	private static OffersServer server;
	protected OffersServer offers;
	protected final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void startApp() throws Exception {
		synchronized (AppHost.class) {
			if (server == null) server = OffersServer.start();
		}
		offers = server;
		System.setProperty("zlacnene.czResourceUrl", offers.url());
		System.setProperty("zlacnene.skResourceUrl", offers.url());
		reset(CSqlConnectorSingleton.class, "instance");
		reset(ImageDownloadDispatcher.class, "instance");
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	private static void reset(Class<?> singleton, String field) throws Exception {
		Field f = singleton.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the queued background tasks and the main looper until nothing is left. */
	protected void settle() {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (background.runAll() == 0) break;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
