/*
 * Keeps per-install usage counters and flags in the app's default shared preferences and computes
 * day counts used for expiry checks. The constructor records the first-launch time once,
 * increments the stored start counter on every construction, and loads the use count and rated
 * flag into public fields. Every setter writes through the single editor and commits at once, so
 * values outlive the process. getDaysLeft is static and depends only on the clock and constants,
 * not on stored state.
 */
package com.quarotro.lm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LicenceManager {

	final static long		MARCH30_2011	= 1301488571540L;
	final static long		ts20110416		= 1302951506000L;
	final static long		ts20110424		= 1303647619000L;
	final static long		ts20110503		= 1304374128000L;
	final static long		ts20110531		= 1306870102000L;
	final static long		ts20110618		= 1308375179000L;
	final static long		ts20110714		= 1310661370000L;
	final static long		ts20110819		= 1313782781000L;
	final static long		ts20111231		= 1325375999000L;
	final static long		ts20120331		= 1333152000000L;
	final static long		ts20130131		= 1359590400000L;
	final static long		ts20131231		= 1388444400000L;
	final static long		ts20141231		= 1419980400000L;

	/**
	 * Adds 90 days in milliseconds (90 × 86,400,000 = 7,776,000,000) to the last constant;
	 * getDaysLeft counts down to this instant.
	 */
	final static long		NINETY_AHEAD	= ts20141231 + (90L * 24 * 60 * 60 * 1000);

	public SharedPreferences		myPrefs;
	private SharedPreferences.Editor	editor;
	final public static long		EXPIRY_DATE				= ts20141231;
	/**
	 * Milliseconds in one day, 86,400,000, which fits in int arithmetic before being widened to
	 * long.
	 */
	final public static long		DAY					= 1000 * 60 * 60 * 24;
	final public static int			LicenceManagerVersion	= 1;

	public long							numUses;
	public long							numAppStarts;
	public boolean						hasRated;

	public boolean						hasAcceptedEULA;
	public boolean						hasShownEULA;
	public boolean						hasAcceptedPrivacyPolicy;
	public boolean						hasShownPrivacyPolicy;

	public long							installDate;

	/**
	 * Every construction counts as one app start, and the first one ever also stores the install
	 * time.
	 */
	public LicenceManager(Context context) {

		myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = myPrefs.edit();
		setInstallDate();
		incrementNumAppStarts();
		numUses = myPrefs.getLong("numUses", 0);
		hasRated = myPrefs.getBoolean("hasRated", false);

	}

	public final static int getDaysLeft() {

		// Integer division truncates toward zero, so 1.9 days remaining reports 1, and once the
		// deadline has passed the result is zero or negative.
		int r = (int) ((NINETY_AHEAD - System.currentTimeMillis()) / LicenceManager.DAY);

		return (r);
	}

	public final void setInstallDate() {
		installDate = myPrefs.getLong("installDate", 0);

		// A stored 0 means no install time yet, so only the first call writes the current time;
		// later calls just reload it.
		if (installDate == 0) {
			installDate = System.currentTimeMillis();
			editor.putLong("installDate", installDate);
			editor.commit();
		}
	}

	public final void incrementNumUses() {
		// Reads the stored value instead of the field before incrementing, so the count stays
		// correct if another instance has written it since.
		numUses = myPrefs.getLong("numUses", 0);
		numUses++;
		editor.putLong("numUses", numUses);
		editor.commit();
	}

	public final void incrementNumAppStarts() {
		numAppStarts = myPrefs.getLong("numAppStarts", 0);
		numAppStarts++;
		editor.putLong("numAppStarts", numAppStarts);
		editor.commit();
	}

	public final int getDaysSinceInstall() {
		// Whole days since first launch, truncated: 10.9 days gives 10.
		int r = (int) ((System.currentTimeMillis() - installDate) / LicenceManager.DAY);
		return (r);
	}

	/**
	 * Only persists the flag; the hasRated field keeps the value loaded at construction.
	 */
	public final void setHasRated(boolean hr) {
		editor.putBoolean("hasRated", hr);
		editor.commit();
	}

}
