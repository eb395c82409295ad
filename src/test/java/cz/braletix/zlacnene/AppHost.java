package cz.braletix.zlacnene;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import cz.braletix.zlacnene.tabs.customized.AkcniCenyTabHost;

import cz.braletix.zlacnene.db.CSqlConnecter;
import cz.braletix.zlacnene.db.CSqlConnectorSingleton;
import cz.braletix.zlacnene.gallery.ImageDownloadDispatcher;

import java.lang.reflect.Field;

import offers.OffersServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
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
		CSqlConnecter previous = CSqlConnectorSingleton.getInstance(RuntimeEnvironment.getApplication());
		if (previous != null) previous.close();
		reset(CSqlConnectorSingleton.class, "instance");
		reset(ImageDownloadDispatcher.class, "instance");
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	private static void reset(Class<?> singleton, String field) throws Exception {
		Field f = singleton.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Starts an activity as the app does, with the section title, and lets it load. */
	protected <T extends Activity> T open(Class<T> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra(AkcniCenyTabHost.TAB_NAME, "");
		return open(screen, intent);
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** The fragment on top of a section's content. */
	protected static Fragment shown(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	/** Taps row n of a list (headers count) and lets what it opens load. */
	protected void tapRow(ListFragment fragment, int n) {
		fragment.getListView().getChildAt(n).performClick();
		settle();
	}

	protected void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Lets the app's worker loopers (a service's, a list filter's) finish what they were given. */
	protected void idleWorkers() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
		}
		settle();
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
