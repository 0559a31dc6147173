/*
 * Shows a root reboot menu as the main screen, with buttons for an about dialog, the menu itself,
 * the support screen, a store search and exit. onCreate wires the buttons, runs a time-limit check
 * through LicenceManager, may offer a one-time cross-sell dialog, may open the support screen, and
 * then opens the reboot menu. Choosing a menu item first runs sync in a root shell and waits for
 * it; only when that shell does not exit with 255 does a second root shell receive the chosen
 * command. Flurry sessions follow onStart and onStop, and the preference key CrossSellAsked
 * records whether the cross-sell was declined.
 */
package com.quarotro.reboot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quarotro.aboutbox.AboutBox;
import com.quarotro.lm.LicenceManager;
import com.flurry.android.FlurryAgent;

import java.io.DataOutputStream;

public class Reboot extends Activity {

	/**
	 * When false, the about text gets the upsell, the time limit gets no 30-day extension, and the
	 * periodic support screen can open.
	 */
	private boolean						proVersion	= false;
	private LicenceManager				lm;
	/**
	 * Shared by onCreate and the cross-sell No handler; each re-fetches them before use.
	 */
	private SharedPreferences			myPrefs;
	private SharedPreferences.Editor	editor;

	private final View.OnClickListener	listenButtonAbout		= new View.OnClickListener() {
																	public final void onClick(View view) {
																		showAboutBox();
																	}
																};
	private final View.OnClickListener	listenButtonReboot		= new View.OnClickListener() {
																	public final void onClick(View view) {
																		showRebootDialog();
																	}
																};
	private final View.OnClickListener	listenButtonMoreApps	= new View.OnClickListener() {
																	public final void onClick(View view) {

																		// Any failure, such as no app handling market: URIs,
																		// is swallowed, so the tap then does nothing.
																		try {
																			startActivity(new Intent(
																				Intent.ACTION_VIEW,
																				Uri.parse("market://search?q=pub:QuaroTro")));
																		} catch (Exception e) {
																		}

																	}
																};
	private final View.OnClickListener	listenButtonVersion		= new View.OnClickListener() {
																	public final void onClick(View view) {
																		showSupportScreen();
																	}
																};
	private final View.OnClickListener	listenButtonExit		= new View.OnClickListener() {
																	public final void onClick(View view) {
																		finish();
																	}
																};

	@Override
	public void onStart() {
		super.onStart();
		// Opening the session here and closing it in onStop makes each visible period one
		// analytics session.
		FlurryAgent.onStartSession(this, getString(R.string.flurryID));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private final void showAboutBox() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Getting version name
		String version = "unknown";
		// If the lookup fails, the title shows "vunknown".
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		String s = getString(R.string.about_msg);

		if (!proVersion)
			s += getString(R.string.pro_upsell);

		// Not cancelable, so only OK dismisses it.
		builder.setMessage(s).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle("About " + getString(R.string.app_name) + " (v" + version + ")");
		alert.setIcon(R.drawable.icon);
		alert.show();
	}

	private final void showRebootDialog() {

		// The order matters: the item handler maps positions 0 to 4 to shell commands.
		final CharSequence[] items = {
			"Reboot", "Reboot recovery", "Reboot bootloader", "Re-start UI", "Power-off"
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("QuaroTro Reboot");
		builder.setCancelable(true);
		builder.setPositiveButton("Main Menu", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.setNeutralButton("Go Pro!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Go pro
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ "com.quarotro.rebootpro")));
				} catch (Exception e) {
				}
				FlurryAgent.onEvent("Buy Pro Main");
				dialog.cancel();
			}
		});
		builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				finish();
			}
		});
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// These defaults serve item 0; only items 1 to 4 override them, e.g. item 4 sends
				// "reboot -p" with the message "Powering off...".
				String command = "reboot";
				String waitDialog = "Rebooting...";

				if (item == 1) {
					command = "reboot recovery";
				} else if (item == 2) {
					command = "reboot bootloader";
				} else if (item == 3) {
					command = "busybox pkill system_server";
				} else if (item == 4) {
					command = "reboot -p";
					waitDialog = "Powering off...";
				}

				// The sync below runs on the UI thread and waitFor blocks it, so this dialog stays
				// up until the shell exits.
				ProgressDialog pd = ProgressDialog.show(Reboot.this, "", "Flushing file cache...", true);
				Process p;
				try {
					// If su cannot be started, the exception reaches the outer catch, which
					// dismisses the dialog and shows a toast.
					p = Runtime.getRuntime().exec("su");
					DataOutputStream os = new DataOutputStream(p.getOutputStream());
					// sync flushes pending file-system writes before any reboot; exit ends the
					// shell so waitFor can return.
					os.writeBytes("sync\n");
					os.writeBytes("exit\n");
					os.flush();
					try {
						p.waitFor();
						pd.dismiss();
						// The shell has ended: this closes its streams, and its exit value stays.
						p.destroy();
						// An exit value of 255 counts as failure: no wait dialog, no command sent
						// and no message shown.
						if (p.exitValue() != 255) {
							// SUCCESS
							// This dialog stays up unless the command cannot be sent.
							pd = ProgressDialog.show(Reboot.this, "", waitDialog, true);
							// A fresh root shell runs the chosen command, and it is not waited
							// for. Closing its input ends it once the command is done.
							p = Runtime.getRuntime().exec("su");
							os = new DataOutputStream(p.getOutputStream());
							os.writeBytes(command + "\n");
							os.flush();
							os.close();
						}
					} catch (InterruptedException e) {
						pd.dismiss();
						toastMessage("Interrupted Exception: not root?");
					}
				} catch (Exception e) {
					// Also catches failures starting or writing to the second shell; pd then
					// refers to the wait dialog, so that one is dismissed.
					pd.dismiss();
					toastMessage("IO Exception: not root?");
				}

			}
		});

		AlertDialog alert = builder.create();

		alert.show();

	}

	/**
	 * The offer shows only when neither targetPackage nor targetPackage plus "pro" is installed; a
	 * missing package makes getPackageInfo throw NameNotFoundException, which marks it absent.
	 */
	public void showCrossSell(final String targetPackage, final String targetName,
		final String crossSellMessage, int icon) {

		boolean targetInstalled = false;
		boolean targetProInstalled = false;
		PackageManager mPm = getBaseContext().getPackageManager();
		try {
			PackageInfo pInfo = mPm.getPackageInfo(targetPackage, 0);
			if (pInfo != null)
				targetInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			targetInstalled = false;
		}
		try {
			PackageInfo pInfo = mPm.getPackageInfo(targetPackage + "pro", 0);
			if (pInfo != null)
				targetProInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			targetProInstalled = false;
		}

		// cross-sell not shown if already installed
		if (!targetInstalled && !targetProInstalled) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setMessage(crossSellMessage);
			alert.setIcon(icon);
			alert.setTitle(targetName);

			// Opens the target's store page and logs an event; the stored counter is left
			// unchanged.
			alert.setPositiveButton("Yes (recommended)", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int buttonId) {

					// Take to app in Market

					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
								+ targetPackage)));
					} catch (Exception e) {
					}
					FlurryAgent.onEvent("CrossSellBBYes");
				}
			});

			alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int buttonId) {

					myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					editor = myPrefs.edit();
					// Increments the counter and logs an event keyed by the new value, e.g. the
					// first No logs "CrossSellBBNo1"; once the counter is 1, the check in onCreate
					// no longer shows the offer.
					int CrossSellAsked = myPrefs.getInt("CrossSellAsked", 0);
					CrossSellAsked++;
					editor.putInt("CrossSellAsked", CrossSellAsked);
					editor.commit();
					String key = "CrossSellBBNo" + Integer.toString(CrossSellAsked);
					FlurryAgent.onEvent(key);
					dialog.cancel();

				}
			});
			alert.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		Button aboutButton = findViewById(R.id.buttonAbout);
		aboutButton.setOnClickListener(listenButtonAbout);

		Button rebootButton = findViewById(R.id.buttonReboot);
		rebootButton.setOnClickListener(listenButtonReboot);

		Button versionButton = findViewById(R.id.buttonVersion);
		versionButton.setOnClickListener(listenButtonVersion);

		Button moreAppsButton = findViewById(R.id.buttonMoreApps);
		moreAppsButton.setOnClickListener(listenButtonMoreApps);

		Button exitButton = findViewById(R.id.buttonExit);
		exitButton.setOnClickListener(listenButtonExit);

		// Setup timebomb
		lm = new LicenceManager(getBaseContext());
		// Whole days left before the fixed deadline; the pro flag would add 30 more.
		int timeLeft = LicenceManager.getDaysLeft();
		if (proVersion) timeLeft += 30;

		// Under one day, both the closing expiry dialog and the store prompt are shown; from 1 to
		// 29 days only the update prompt shows, e.g. 12 gives "in the next 12 days".
		if (timeLeft < 1) {
			expireAndClose("App expired", "Press OK to close App.");
			takeToPro(
				"App expired",
				"This App has expired. "
					+ "To continue using the app, please download the latest version from the Android Market (new version may take a few days to appear) or support this app by buying and registering the PRO version.\n\nPress OK to go to the Android Market.");

		} else if (timeLeft < 30) {
			takeToPro(
				"Check for updates?",
				"This app will be updated in the next "
					+ Integer.toString(timeLeft)
					+ " days. Check for new version on the Android Market now (new version may take a few days to appear) or support this app by buying and registering the PRO version.\n\nPress OK to go to the Android Market.");
			FlurryAgent.onEvent("Expire warning");
		}

		// Show cross-sell message?
		myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		int CrossSellAsked = myPrefs.getInt("CrossSellAsked", 0);
		// On first run this stores 0 so the key exists; the value itself is not changed.
		if (CrossSellAsked == 0) {
			editor = myPrefs.edit();
			editor.putInt("CrossSellAsked", CrossSellAsked);
			editor.commit();
		}
		// Only a count below 1 shows the offer, so any recorded No suppresses it.
		if (CrossSellAsked < 1) {
			showCrossSell(
				"com.quarotro.bladebuddy",
				"Blade Buddy",
				"QuaroTro Reboot is integrated into Blade Buddy, which is an app that allows you to customise your Android device settings.\n\nDownload Blade Buddy now for free? (this message will not be shown again)",
				R.drawable.bladebuddy);
		}

		// Free version: show the support page every fifth start once installed for more than 10 days
		if (!proVersion && lm.numAppStarts % 5 == 0 && lm.getDaysSinceInstall() > 10) showSupportScreen();

		// The reboot menu opens on every create, after any expiry, cross-sell or support prompts
		// have been started.
		showRebootDialog();
	}

	private void toastMessage(String s) {
		// Used for root failures; the application context keeps the toast independent of this
		// activity.
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
	}

	/**
	 * OK opens the Buy_Pro_url store link; Later or the back key only close the dialog.
	 */
	private void takeToPro(String s1, String s2) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(s2).setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

				// Take to app in Market
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.Buy_Pro_url))));
				} catch (Exception e) {
				}

			}
		}).setNegativeButton("Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(s1);
		alert.setIcon(R.drawable.icon);
		alert.show();

	}

	/**
	 * Not cancelable, so only OK dismisses it, which also finishes the activity; the Expired event
	 * is logged when it is shown.
	 */
	private void expireAndClose(String s1, String s2) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(s2).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.setTitle(s1);
		alert.setIcon(R.drawable.icon);
		alert.show();
		FlurryAgent.onEvent("Expired");

	}

	private void showSupportScreen() {
		try {
			Intent intent = new Intent(this, AboutBox.class);
			// AboutBox reads these extras when it starts with no saved state.
			intent.putExtra("url", getString(R.string.url));
			intent.putExtra("flurryID", getString(R.string.flurryID));
			startActivity(intent);
		} catch (Exception e) {
		}
	}
}
