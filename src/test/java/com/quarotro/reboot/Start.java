/*
 * Shared helpers for the app's tests, plus one runnable test that prints what the launched app
 * shows. `launch()` starts whatever activity the package manager reports as launcher.
 * `analytics()` reads back the lines that the FlurryAgent class in stubs writes under its log tag.
 * `started()` takes the next intent an activity started.
 */
package com.quarotro.reboot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start. A phone's launcher starts the activity that the manifest marks MAIN/LAUNCHER; here
 * Robolectric is the host, and this class does the launcher's part and prints what a person sees.
 * It is not in the default test run: mvn -q test-compile surefire:test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** Starts the app's launcher activity, as the package manager names it, through onResume. */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Context app = RuntimeEnvironment.getApplication();
		// Null when the manifest marks no launcher activity; the next line would then throw.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the launch intent, so tests follow whatever activity the manifest
		// marks, not a fixed class.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(
			Activity.class);
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** What the app has sent to analytics, one call a line. */
	public static List<String> analytics() {
		List<String> calls = new ArrayList<String>();
		// Covers every call logged since the last `ShadowLog.clear()` in the current test, oldest
		// first.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			calls.add(item.msg);
		return calls;
	}

	/** The address of the next activity that the given one started, or null. */
	public static String started(Activity activity) {
		// Each call takes one intent off the queue, so a second call gives the following one, or
		// null when none is left.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// A started intent with no data gives the string "null", not null; only an empty queue
		// gives null.
		return intent == null ? null : String.valueOf(intent.getData());
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch().get();
		System.out.println("Screen " + activity.getLocalClassName() + ":");
		printButtons(activity.findViewById(android.R.id.content));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The cast assumes every shown dialog is an AlertDialog; `ProgressDialog` extends
			// AlertDialog, so it passes.
			AlertDialog alert = (AlertDialog) dialog;
			ShadowAlertDialog shown = shadowOf(alert);
			System.out.println("\nDialog: " + shown.getTitle());
			if (shown.getMessage() != null && shown.getMessage().length() > 0) System.out.println(shown.getMessage());
			if (alert.getListView() != null) System.out.println("Items: " + Arrays.toString(shown.getItems()));
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL,
				AlertDialog.BUTTON_NEGATIVE }) {
				Button button = alert.getButton(which);
				// AlertDialog hides buttons it was given no text for, so only buttons the app set
				// are printed.
				if (button != null && button.getVisibility() == View.VISIBLE)
					System.out.println("[ " + button.getText() + " ]");
			}
		}
		System.out.println();
		for (String call : analytics())
			System.out.println("Analytics: " + call);
	}

	private static void printButtons(View view) {
		// Walks the view tree depth first, so buttons print in layout order.
		if (view instanceof Button) System.out.println("[ " + ((Button) view).getText() + " ]");
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printButtons(((ViewGroup) view).getChildAt(i));
	}
}
