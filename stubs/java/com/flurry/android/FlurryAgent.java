/*
 * Stand-in for the Flurry analytics SDK, whose versions on Maven Central (12.1.0 and later) lack
 * these calls: a plain replacement with only the calls this app makes. Nothing is sent anywhere;
 * each call is written to the Android log under the tag "FlurryAgent", with its arguments, so that
 * a run can see it.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	static final String	TAG	= "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession");
	}

	public static void onEvent(String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		// Parameters print through `Map.toString`, for example "{Time taken=3}", the form
		// AboutBoxTest matches.
		Log.i(TAG, "onEvent " + eventId + " " + parameters);
	}
}
