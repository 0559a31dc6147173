/*
 * Robolectric tests for the support screen, AboutBox, checking its texts, buttons, stored counters
 * and analytics calls. `open()` reaches the screen the way a user does: it launches the main
 * activity, presses Support, and builds AboutBox from the intent that press started, so the `url`
 * and `flurryID` extras are present. It clears the log just before building, so
 * `analytics().get(0)` is always the support screen's own session start. Preferences written by
 * one opening are read by the next, which the rating test relies on.
 */
package com.quarotro.aboutbox;

import static com.quarotro.reboot.Start.analytics;
import static com.quarotro.reboot.Start.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.quarotro.reboot.Start;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AboutBoxTest {

	/** Opens the support screen the way the main screen's Support button does. */
	private static ActivityController<AboutBox> open() throws Exception {
		Activity main = Start.launch().get();
		main.findViewById(com.quarotro.reboot.R.id.buttonVersion).performClick();
		// Drops the main screen's analytics lines; without this, index 0 of `analytics()` would be
		// the main screen's session start, not AboutBox's.
		ShadowLog.clear();
		// `getNextStartedActivity()` hands over the intent the Support button started, with its
		// extras; `setup()` then runs the screen through create, start and resume.
		return Robolectric.buildActivity(AboutBox.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static SharedPreferences prefs(Activity activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	@Test
	public void freeVersionShowsProButtonSupportTextsAndUrlAndCountsAStart() throws Exception {
		AboutBox about = open().get();
		assertEquals(View.VISIBLE, about.findViewById(R.id.ProButton).getVisibility());
		assertEquals(about.getString(R.string.support_heading), text(about, R.id.about_heading));
		assertEquals(about.getString(R.string.support_list) + about.getString(R.string.support_list_free),
			text(about, R.id.about_support_list));
		assertEquals("Rate 5 stars", text(about, R.id.RateButton));
		assertEquals(about.getString(R.string.about_copyright) + about.getString(com.quarotro.reboot.R.string.url),
			text(about, R.id.about_copyright));
		// Two starts are counted: one when the main screen launched and one when the support
		// screen opened.
		assertEquals(2, prefs(about).getLong("numAppStarts", 0));
		assertEquals("onStartSession " + about.getString(com.quarotro.reboot.R.string.flurryID), analytics().get(0));
	}

	@Test
	public void withoutExtrasTheDefaultSiteIsShown() {
		// Built with no intent extras, so there is no `url` and the screen falls back to a
		// built-in site instead of `R.string.url`.
		AboutBox about = Robolectric.buildActivity(AboutBox.class).setup().get();
		assertEquals(about.getString(R.string.about_copyright) + "http://www.apps-publisher.example",
			text(about, R.id.about_copyright));
	}

	@Test
	public void rateStoresTheFlagOpensTheMarketAndRelabelsOnTheNextOpening() throws Exception {
		AboutBox about = open().get();
		about.findViewById(R.id.RateButton).performClick();
		assertTrue(prefs(about).getBoolean("hasRated", false));
		assertEquals("market://details?id=com.quarotro.reboot", started(about));
		assertTrue(analytics().contains("onEvent Rate"));
		// The label on the screen already shown keeps its old text; only a new opening reads
		// `hasRated` and shows "Go to Market".
		assertEquals("Rate 5 stars", text(about, R.id.RateButton));
		assertEquals("Go to Market", text(open().get(), R.id.RateButton));
	}

	@Test
	public void buyProOpensThePaidPackage() throws Exception {
		AboutBox about = open().get();
		about.findViewById(R.id.ProButton).performClick();
		assertEquals("market://details?id=com.quarotro.rebootpro", started(about));
		assertTrue(analytics().contains("onEvent Buy Pro"));
	}

	@Test
	public void closeReportsWholeSecondsOnTheScreenAndFinishes() throws Exception {
		long beforeOpen = System.currentTimeMillis();
		AboutBox about = open().get();
		long opened = System.currentTimeMillis();
		// At least one whole second must pass on the screen, so the reported number can be told
		// apart from zero.
		Thread.sleep(1200);
		long beforeClose = System.currentTimeMillis();
		about.findViewById(R.id.CloseButton).performClick();
		long closed = System.currentTimeMillis();
		Matcher m = Pattern.compile("onEvent TimeOnAboutPage \\{Time taken=(\\d+)\\}").matcher(
			analytics().get(analytics().size() - 1));
		assertTrue(m.matches());
		long seconds = Long.parseLong(m.group(1));
		// The reported time must lie between the shortest and the longest span the screen could
		// have measured. For example, opened at 0 ms, closing at 1205 ms and finished by 1210 ms
		// gives bounds 1205/1000 = 1 and 1210/1000 = 1, so `seconds` must be 1.
		assertTrue((beforeClose - opened) / 1000 <= seconds && seconds <= (closed - beforeOpen) / 1000);
		assertTrue(about.isFinishing());
	}

	@Test
	public void urlAndFlurryIdSurviveARecreation() throws Exception {
		Bundle state = new Bundle();
		// Saves the state of a screen built with the extras. The recreated screen below has no
		// extras, so its url and Flurry id can only come from this bundle.
		open().saveInstanceState(state);
		// Clears the first screen's log lines so that index 0 below belongs to the recreated
		// screen.
		ShadowLog.clear();
		AboutBox recreated = Robolectric.buildActivity(AboutBox.class).setup(state).get();
		assertEquals(recreated.getString(R.string.about_copyright)
			+ recreated.getString(com.quarotro.reboot.R.string.url), text(recreated, R.id.about_copyright));
		assertEquals("onStartSession " + recreated.getString(com.quarotro.reboot.R.string.flurryID), analytics().get(0));
	}
}
