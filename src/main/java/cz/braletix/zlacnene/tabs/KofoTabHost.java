package cz.braletix.zlacnene.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cz.braletix.zlacnene.R;

import java.util.HashMap;

/**
 * Screen with a row of tabs; the fragment of the current tab is shown in R.id.realtabcontent.
 * Subclasses set their content, call initialize() and then add their tabs.
 */
public class KofoTabHost extends FragmentActivity implements TabHost.OnTabChangeListener {

	public TabHost mKofoTabHost;
	/** Cleared by a subclass before super.onCreate when the screen works offline. */
	public boolean requiresConnections = true;
	private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
	private TabInfo mLastTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (requiresConnections) checkConnection(this);
	}

	public void initialize() {
		mKofoTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mKofoTabHost.setup();
		mKofoTabHost.setOnTabChangedListener(this);
	}

	/**
	 * A tab that is not visible gets no indicator: its fragment is only registered under the tag.
	 */
	public void addTab(String title, Class clss, String tag, Bundle savedState, boolean visible) {
		mTabs.put(tag, new TabInfo(tag, clss, savedState));
		if (!visible) return;
		View indicator = LayoutInflater.from(this).inflate(R.layout.tabs_bg, mKofoTabHost.getTabWidget(), false);
		((TextView) indicator.findViewById(R.id.tabsText)).setText(title);
		mKofoTabHost.addTab(mKofoTabHost.newTabSpec(tag).setIndicator(indicator).setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return new View(KofoTabHost.this);
			}
		}));
	}

	public void showTabs(String tag) {
		mKofoTabHost.setCurrentTabByTag(tag);
		onTabChanged(tag);
	}

	public void onTabChanged(String tag) {
		TabInfo newTab = mTabs.get(tag);
		if (newTab == null || newTab == mLastTab) return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mLastTab != null && mLastTab.fragment != null) ft.detach(mLastTab.fragment);
		if (newTab.fragment == null) {
			newTab.fragment = Fragment.instantiate(this, newTab.clss.getName(), newTab.args);
			ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
		} else {
			ft.attach(newTab.fragment);
		}
		mLastTab = newTab;
		ft.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	public static boolean isOnline(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Tells the user when there is no connection. */
	public static void checkConnection(Activity activity) {
		if (!isOnline(activity)) {
			new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.download))
					.setMessage(activity.getString(R.string.no_conncetion))
					.setPositiveButton("OK", null).show();
		}
	}
}
