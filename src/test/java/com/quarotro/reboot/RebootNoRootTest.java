/*
 * Checks that choosing the first reboot menu item, with no su to run, ends in the "IO Exception:
 * not root?" toast and a dismissed progress dialog.
 */
package com.quarotro.reboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs in its own JVM (the build's no-root execution), with no su anywhere on PATH. */
@RunWith(RobolectricTestRunner.class)
public class RebootNoRootTest {

	@Test
	public void rebootWithoutSuShowsNotRoot() throws Exception {
		// Guards the premise: if any su were found here, a shell could start and the toast would
		// not appear.
		for (String dir : System.getenv("PATH").split(File.pathSeparator))
			assertFalse("no su may be on PATH here", new File(dir, "su").exists());
		Start.launch();
		// The reboot menu is shown at launch, so the latest alert is that menu, and item 0 is its
		// first choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("IO Exception: not root?", ShadowToast.getTextOfLatestToast());
		assertFalse("the progress dialog goes away", ShadowDialog.getLatestDialog().isShowing());
	}
}
