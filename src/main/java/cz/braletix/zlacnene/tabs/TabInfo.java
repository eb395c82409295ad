/*
 * Holds one tab's tag, class and argument bundle, plus a fragment field that the constructor
 * leaves null.
 */
package cz.braletix.zlacnene.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class TabInfo {
	 public String tag;
	 public Class clss;
	 public Bundle args;
	 public Fragment fragment;
	 TabInfo(String tag, Class clazz, Bundle args) {
	     this.tag = tag;
	     this.clss = clazz;
	     this.args = args;
	     
	 }
}
