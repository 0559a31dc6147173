package com.quarotro.aboutbox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarotro.lm.LicenceManager;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

/**
 * Support screen. The url and flurryID values come from saved state if there is any, and otherwise
 * from the extras of the launching intent.
 */
public class AboutBox extends Activity {

	private String				url;
	private String				flurryID;
	private LicenceManager		lm;

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, flurryID);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the session started in onStart.
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		savedInstanceState.putString("url", url);
		savedInstanceState.putString("flurryID", flurryID);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		super.onRestoreInstanceState(savedInstanceState);
		url = savedInstanceState.getString("url");
		flurryID = savedInstanceState.getString("flurryID");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// With no saved state, both values start empty and are then filled from the intent extras.
		// With no extras at all, url falls back to the default site and flurryID stays empty.
		url = (savedInstanceState != null) ? savedInstanceState.getString("url") : "";
		flurryID = (savedInstanceState != null) ? savedInstanceState.getString("flurryID") : "";
		if (url == "") {
			Bundle extras = getIntent().getExtras();
			url = (extras != null) ? extras.getString("url") : "http://www.apps-publisher.example";
		}
		if (flurryID == "") {
			Bundle extras = getIntent().getExtras();
			flurryID = (extras != null) ? extras.getString("flurryID") : "";
		}

		// Creating a LicenceManager also counts an app start, so each opening of this screen
		// raises numAppStarts by one.
		lm = new LicenceManager(getBaseContext());

		final String packageName = getPackageName();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);
		TextView tv = findViewById(R.id.about_copyright);
		tv.setText(tv.getText() + url);

		Button myButton;
		// For the free version, show the upgrade button and adjust the text
		if (!getPackageName().matches(".*pro$")) {
			// Pro button only shows for FREE version
			myButton = findViewById(R.id.ProButton);
			myButton.setVisibility(View.VISIBLE);

			// Only prompt to rate if user hasn't clicked rate already
			myButton = findViewById(R.id.RateButton);
			// hasRated is read only when lm is constructed, so a click on Rate changes this label
			// only the next time the screen is created.
			if (!lm.hasRated) {
				myButton.setText("Rate 5 stars");
			} else {
				myButton.setText("Go to Market");
			}

			TextView headingTV = findViewById(R.id.about_heading);
			headingTV.setText(R.string.support_heading);

			TextView tvList = findViewById(R.id.about_support_list);
			tvList.setText(tvList.getText().toString() + getString(R.string.support_list_free));

		}

		// Start time of the visit, reported when Close is pressed.
		final long start = System.currentTimeMillis();
		final Button rateMe = findViewById(R.id.RateButton);
		final Button buyPro = findViewById(R.id.ProButton);
		final Button closeButton = findViewById(R.id.CloseButton);

		// Rate 5 Stars button handler
		rateMe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String url = "market://details?id=" + packageName;
				// The flag is stored before launching, so it is kept even when no app can open the
				// market link.
				lm.setHasRated(true);
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
				}
				FlurryAgent.onEvent("Rate");
			}
		});

		// Buy Pro button handler
		buyPro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// The paid package name is this package name plus "pro", which is the same
					// suffix the ".*pro$" test looks for.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName
							+ "pro")));
				} catch (Exception e) {
				}
				FlurryAgent.onEvent("Buy Pro");
			}
		});

		// Close button handler
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				long end = System.currentTimeMillis();
				// Integer division truncates, so 4500 ms is reported as "4".
				long lengthOfTime = end - start;

				// Times are reported in whole seconds
				String timeTaken = String.valueOf(lengthOfTime / 1000L);

				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("Time taken", timeTaken);
				// Only Close reports the time; leaving the screen any other way sends no
				// TimeOnAboutPage event.
				FlurryAgent.onEvent("TimeOnAboutPage", parameters);
				finish();

			}
		});

	}
}
