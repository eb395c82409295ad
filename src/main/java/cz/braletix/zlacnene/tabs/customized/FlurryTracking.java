/*
 * Static wrappers that start and end a Flurry analytics session for a context, doing nothing when
 * tracking is disabled or the context is null.
 */
package cz.braletix.zlacnene.tabs.customized;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class FlurryTracking {

    static boolean enabled = true;
    static String APIKey = "YOUR_FLURRY_API_KEY";


    public static void startSession(Context context) {
        if(enabled && context != null) {
            FlurryAgent.onStartSession(context, APIKey);
        }
    }


    public static void stopSession(Context context) {
        if(enabled && context != null) {
            FlurryAgent.onEndSession(context);
        }
    }
}
