/*
 * Robolectric tests for the main Reboot activity, driven through `Start.launch()` as a launcher
 * would. They cover the main buttons, the reboot menu, the lines sent to root shells, market
 * links, the expiry and Pro dialogs and the cross-sell offer. Root shells go to the su found first
 * on PATH, which must be the one under stubs; it writes what it receives into the file named by
 * `SU_RECORD`. Dialogs shown during a test accumulate, so later launches add to what `shown()`
 * finds.
 */
package com.quarotro.reboot;

import static com.quarotro.reboot.Start.analytics;
import static com.quarotro.reboot.Start.launch;
import static com.quarotro.reboot.Start.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.quarotro.aboutbox.AboutBox;
import com.quarotro.lm.LicenceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RebootTest {

	private static List<AlertDialog> shown(String title) {
		List<AlertDialog> dialogs = new ArrayList<AlertDialog>();
		// Collects every alert shown so far in this test with the given title. `String.valueOf`
		// keeps a dialog with no title from throwing.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())))
				dialogs.add((AlertDialog) dialog);
		return dialogs;
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Runs work posted to the main looper, such as dismissals, so its effects are visible
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog openMenu(Activity activity) {
		activity.findViewById(R.id.buttonReboot).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void everyIdInTheRClassesNamesItsResource() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		// For every id in the three R classes, the resource it points to must have the same type
		// and name as its field. A stale or shifted id fails with both names in the message.
		for (Class<?> r : new Class<?>[] { R.class, com.quarotro.aboutbox.R.class, com.quarotro.lm.R.class })
			for (Class<?> type : r.getClasses())
				for (Field field : type.getFields())
					assertEquals(type.getSimpleName() + "/" + field.getName(),
						resources.getResourceTypeName(field.getInt(null)) + "/"
							+ resources.getResourceEntryName(field.getInt(null)));
	}

	@Test
	public void startShowsTheMainScreenAndTheRebootMenuAndOpensAnAnalyticsSession() throws Exception {
		ActivityController<? extends Activity> controller = launch();
		Activity activity = controller.get();
		assertTrue(activity instanceof Reboot);
		int[] buttons = { R.id.buttonAbout, R.id.buttonReboot, R.id.buttonVersion, R.id.buttonMoreApps,
			R.id.buttonExit };
		String[] labels = { "About", "Reboot", "Support", "More apps", "Exit" };
		for (int i = 0; i < buttons.length; i++)
			assertEquals(labels[i], ((Button) activity.findViewById(buttons[i])).getText().toString());

		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("QuaroTro Reboot", shadowOf(menu).getTitle());
		assertEquals(5, shadowOf(menu).getItems().length);
		assertEquals("Main Menu", menu.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Go Pro!", menu.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("Exit", menu.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertTrue(analytics().contains("onStartSession " + activity.getString(R.string.flurryID)));

		// Each press of Reboot builds a new menu dialog rather than showing the old one again.
		assertNotSame(menu, openMenu(activity));
		// Stopping the activity ends the analytics session, so `onEndSession` is the last call.
		controller.stop();
		assertEquals("onEndSession", analytics().get(analytics().size() - 1));
	}

	@Test
	public void rebootMenuItemsSendSyncThenTheirCommandToFreshRootShells() throws Exception {
		String firstSu = null;
		for (String dir : System.getenv("PATH").split(File.pathSeparator))
			if (firstSu == null && new File(dir, "su").canExecute()) firstSu = new File(dir, "su").getCanonicalPath();
		// Takes the first executable su on PATH, the one a shell lookup would run, and requires it
		// to be the recording su under stubs.
		assertEquals("su must resolve to the stand-in", new File("stubs/su").getCanonicalPath(), firstSu);
		File record = new File(System.getenv("SU_RECORD"));
		Activity activity = launch().get();

		// Each pick holds the menu index to click, the message of the second progress dialog, and
		// the command the second shell must receive.
		String[][] picks = { { "1", "Rebooting...", "reboot recovery" }, { "4", "Powering off...", "reboot -p" } };
		for (String[] pick : picks) {
			record.delete();
			int before = ShadowDialog.getShownDialogs().size();
			shadowOf(openMenu(activity)).clickOnItem(Integer.parseInt(pick[0]));
			// Index `before` is the menu just opened; the two progress dialogs follow it at
			// `before + 1` and `before + 2` (`subList`'s end is exclusive).
			List<Dialog> progress = ShadowDialog.getShownDialogs().subList(before + 1, before + 3);
			assertEquals("Flushing file cache...", shadowOf((ProgressDialog) progress.get(0)).getMessage());
			assertEquals(pick[1], shadowOf((ProgressDialog) progress.get(1)).getMessage());
			// Each "[su]" marks one start of su. The first shell gets `sync` and `exit`; the
			// second gets the reboot command only.
			String expected = "[su]\nsync\nexit\n[su]\n" + pick[2] + "\n";
			// The second root shell is not waited for: give it up to ten seconds to get its line.
			for (int i = 0; i < 100 && !(record.exists() && expected.equals(Files.readString(record.toPath()))); i++)
				Thread.sleep(100);
			assertEquals(expected, Files.readString(record.toPath()));
		}

		// Root refused: su exits 255, no command is sent and the progress dialog goes away.
		File deny = new File(System.getenv("SU_DENY"));
		// While this file exists, su refuses root.
		deny.createNewFile();
		record.delete();
		shadowOf(openMenu(activity)).clickOnItem(0);
		deny.delete();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The record still holds the sync shell's lines, but there is no second "[su]" and no
		// command.
		assertEquals("[su]\nsync\nexit\n", Files.readString(record.toPath()));
	}

	@Test
	public void menuButtonsCloseTheMenuOpenTheProPageOrExit() throws Exception {
		Activity activity = launch().get();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// "Main Menu" only closes the menu; the activity stays.
		click(menu, AlertDialog.BUTTON_POSITIVE);
		assertFalse(menu.isShowing());
		assertFalse(activity.isFinishing());

		// The neutral button opens the Pro package page and logs its event.
		click(openMenu(activity), AlertDialog.BUTTON_NEUTRAL);
		assertEquals("market://details?id=com.quarotro.rebootpro", started(activity));
		assertTrue(analytics().contains("onEvent Buy Pro Main"));

		click(openMenu(activity), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutButtonShowsVersionMessageAndIcon() throws Exception {
		Activity activity = launch().get();
		activity.findViewById(R.id.buttonAbout).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About QuaroTro Reboot (v1.0)", shadowOf(about).getTitle());
		assertEquals(activity.getString(R.string.about_msg) + activity.getString(R.string.pro_upsell),
			shadowOf(about).getMessage());
		assertEquals(R.drawable.icon, shadowOf(about).getIconId());
		click(about, AlertDialog.BUTTON_POSITIVE);
		assertFalse(about.isShowing());
	}

	@Test
	public void supportButtonOpensAboutBoxWithUrlAndFlurryId() throws Exception {
		Activity activity = launch().get();
		activity.findViewById(R.id.buttonVersion).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutBox.class.getName(), intent.getComponent().getClassName());
		assertEquals(activity.getString(R.string.url), intent.getStringExtra("url"));
		assertEquals(activity.getString(R.string.flurryID), intent.getStringExtra("flurryID"));
	}

	@Test
	public void supportScreenOpensAtStartOnlyOnEveryFifthStartOfAnInstallOverTenDaysOld() throws Exception {
		// A launch counts one more start. With stored starts 4, this launch makes 5, a fifth
		// start, and 11 days is over ten, so the support screen opens. With 5 stored, the launch
		// makes 6, so it does not open. With 4 stored and 9 days, the install is too young.
		long[][] cases = { { 4, 11, 1 }, { 5, 11, 0 }, { 4, 9, 0 } }; // stored starts, days installed, opened
		for (long[] c : cases) {
			prefs().edit().putLong("numAppStarts", c[0])
				.putLong("installDate", System.currentTimeMillis() - c[1] * LicenceManager.DAY).commit();
			// `getNextStartedActivity()` returns null when the launch started nothing.
			Intent intent = shadowOf(launch().get()).getNextStartedActivity();
			assertEquals(c[2] == 1,
				intent != null && AboutBox.class.getName().equals(intent.getComponent().getClassName()));
		}
	}

	@Test
	public void moreAppsOpensTheMarketSearch() throws Exception {
		Activity activity = launch().get();
		activity.findViewById(R.id.buttonMoreApps).performClick();
		assertEquals("market://search?q=pub:QuaroTro", started(activity));
	}

	@Test
	public void exitButtonFinishes() throws Exception {
		Activity activity = launch().get();
		activity.findViewById(R.id.buttonExit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void everyStartShowsTheExpiryDialogAndTheProPrompt() throws Exception {
		Activity activity = launch().get();
		// Both dialogs carry this title, in show order: first the close dialog, then the Pro
		// prompt.
		List<AlertDialog> expired = shown("App expired");
		assertEquals(2, expired.size());
		assertTrue(analytics().contains("onEvent Expired"));
		AlertDialog close = expired.get(0), pro = expired.get(1);
		assertEquals("Press OK to close App.", shadowOf(close).getMessage());
		assertFalse(shadowOf(close).isCancelable());

		// The negative button only dismisses, so nothing is started; showing the prompt again lets
		// the positive button be checked on the same dialog.
		click(pro, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(pro.isShowing());
		assertNull(started(activity));
		pro.show();
		click(pro, AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.Buy_Pro_url), started(activity));
		assertFalse(activity.isFinishing());
		// Only the close dialog finishes the activity; buying Pro leaves it running.
		click(close, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void crossSellYesOpensTheTargetAndAsksAgainNextStart() throws Exception {
		Activity activity = launch().get();
		AlertDialog offer = shown("Blade Buddy").get(0);
		assertEquals(R.drawable.bladebuddy, shadowOf(offer).getIconId());
		click(offer, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.quarotro.bladebuddy", started(activity));
		assertTrue(analytics().contains("onEvent CrossSellBBYes"));
		// Saying yes stores nothing, so the second launch shows the offer again. Shown dialogs
		// accumulate, so the count is 2.
		launch();
		assertEquals(2, shown("Blade Buddy").size());
	}

	@Test
	public void crossSellNoIsStoredAndNotShownAgain() throws Exception {
		launch();
		click(shown("Blade Buddy").get(0), AlertDialog.BUTTON_NEGATIVE);
		// Saying no stores `CrossSellAsked` = 1, and the event name ends in that count.
		assertEquals(1, prefs().getInt("CrossSellAsked", 0));
		assertTrue(analytics().contains("onEvent CrossSellBBNo1"));
		launch();
		// The next launch adds no offer, so only the first one is counted.
		assertEquals(1, shown("Blade Buddy").size());
	}

	@Test
	public void crossSellNotShownWhenTheTargetOrItsProIsInstalled() throws Exception {
		for (String installed : new String[] { "com.quarotro.bladebuddy", "com.quarotro.bladebuddypro" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = installed;
			// Either package alone suppresses the offer. It is removed at the end of each pass so
			// the next pass tests the other package on its own.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
			launch();
			assertEquals(0, shown("Blade Buddy").size());
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(installed);
		}
	}
}
