/*
 * Robolectric tests for LicenceManager's counters kept in default SharedPreferences. They cover
 * the install date written once, one start counted per construction, uses summed across instances,
 * the rated flag, and day arithmetic. Robolectric gives each test a fresh application, so every
 * test starts from empty preferences.
 */
package com.quarotro.lm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenceManagerTest {

	private final Context					context	= RuntimeEnvironment.getApplication();
	private final SharedPreferences	prefs		= PreferenceManager.getDefaultSharedPreferences(context);

	@Test
	public void constructionStoresTheInstallDateOnceAndCountsAStart() {
		LicenceManager first = new LicenceManager(context);
		LicenceManager second = new LicenceManager(context);
		assertEquals(first.installDate, prefs.getLong("installDate", 0));
		assertEquals(first.installDate, second.installDate);
		assertEquals(2, prefs.getLong("numAppStarts", 0));
		assertEquals(2, second.numAppStarts);
	}

	@Test
	public void usesAreCountedAcrossInstances() {
		LicenceManager first = new LicenceManager(context);
		LicenceManager second = new LicenceManager(context);
		first.incrementNumUses();
		second.incrementNumUses();
		assertEquals(2, prefs.getLong("numUses", 0));
	}

	@Test
	public void ratedFlagIsStoredAndReadAtTheNextConstruction() {
		LicenceManager lm = new LicenceManager(context);
		lm.setHasRated(true);
		assertTrue(prefs.getBoolean("hasRated", false));
		// The in-memory flag is read only at construction, so setting it changes the stored value
		// but not this instance's field.
		assertFalse(lm.hasRated);
		assertTrue(new LicenceManager(context).hasRated);
	}

	@Test
	public void daysAreWholeDays() {
		// Backdates the install by 5 × DAY / 2, that is two and a half days; whole days are
		// counted, so the result is 2.
		prefs.edit().putLong("installDate", System.currentTimeMillis() - 5 * LicenceManager.DAY / 2).commit();
		assertEquals(2, new LicenceManager(context).getDaysSinceInstall());
		// The cutoff, the end of March 2015, is long past: every start is expired.
		long past = ChronoUnit.DAYS.between(LocalDate.of(2015, 3, 31), LocalDate.now(ZoneOffset.UTC));
		// Allows one day either way between the code's count and this calendar arithmetic.
		assertEquals(-past, LicenceManager.getDaysLeft(), 1);
	}
}
