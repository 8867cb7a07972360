/*
 * Checks the launcher and the rate prompt under Robolectric. The launcher must read the
 * full-screen settings, and its menu must open the full-screen settings. Two launches must give a
 * count of 2 in both the startutils and apprater files, keeping the first-launch date. The prompt
 * must wait for ten launches and seven days, and each of its four buttons is checked for its
 * effect.
 */
package com.dornenor.android.flyingphotoslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	static final long DAY = 24 * 3600 * 1000L;
	final SharedPreferences rater = Photos.context().getSharedPreferences("apprater", 0);

	@Test
	public void launcherShowsTheCubesOfTheFullScreenSettingsAndOpensThem() {
		// Different tags in the two files show which file the launcher's renderer reads.
		Photos.settings("sampleappsflyingphotoswallpapersettingsfullscreen").putString("picasaTags", "cats").commit();
		Photos.settings("sampleappscubewallpapersettings").putString("picasaTags", "dogs").commit();
		FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
		assertTrue(shadowOf(activity).getContentView() instanceof GLSurfaceView);
		assertEquals("cats", activity.renderer.picasaTags);
		// Item 0 is the only menu item, Settings.
		shadowOf(activity).clickMenuItem(0);
		assertEquals(FullScreenPreferencesActivity.class.getName(), Photos.next().getComponent().getClassName());
	}

	@Test
	public void eachLaunchIsCounted() {
		Robolectric.buildActivity(FullScreenActivity.class).setup();
		SharedPreferences launches = Photos.context().getSharedPreferences("startutils", 0);
		long first = launches.getLong("date_firstlaunch", 0);
		Robolectric.buildActivity(FullScreenActivity.class).setup();
		assertEquals(2, launches.getLong("launch_count", 0));
		assertEquals(first, launches.getLong("date_firstlaunch", 0));
		assertTrue(first > 0);
		// The rater keeps its own launch count in the apprater file, which also reaches 2.
		assertEquals(2, rater.getLong("launch_count", 0));
	}

	/** Launches again and again with the given count stored before, until the prompt shows. */
	private Dialog prompt(long launches, long firstLaunch) throws Exception {
		FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
		Dialog before = ShadowDialog.getLatestDialog();
		// Each try restores the stored count, first-launch date and flag before showRateDialog, so
		// earlier tries leave no trace; after 100 tries, 1 ms apart, with no new dialog, prompt
		// returns null.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == before; i++, Thread.sleep(1)) {
			rater.edit().putLong("launch_count", launches).putLong("date_firstlaunch", firstLaunch)
					.putBoolean("dontshowagain", false).commit();
			AppRater.showRateDialog(activity);
		}
		return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
	}

	private static View click(Dialog dialog, int button) {
		// Button indexes count the children of the first view inside the dialog's content frame;
		// the click must close the dialog.
		View view = ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0))
				.getChildAt(button);
		view.performClick();
		assertFalse(dialog.isShowing());
		return view;
	}

	@Test
	public void ratePromptWaitsForTenLaunchesAndSevenDays() throws Exception {
		assertNull(prompt(8, System.currentTimeMillis() - 8 * DAY));
		assertNull(prompt(9, System.currentTimeMillis() - 6 * DAY));
	}

	@Test
	public void ratePromptShowsAndEachButtonDoesItsPart() throws Exception {
		long eightDaysAgo = System.currentTimeMillis() - 8 * DAY;
		// Button 1 stops further prompts and opens the store page.
		click(prompt(9, eightDaysAgo), 1);
		assertTrue(rater.getBoolean("dontshowagain", false));
		assertEquals("market://details?id=com.dornenor.android.flyingphotoslite", Photos.next().getDataString());

		// Button 2 restarts the wait: the count goes back to 0 and the first-launch date moves to
		// now.
		click(prompt(9, eightDaysAgo), 2);
		assertEquals(0, rater.getLong("launch_count", -1));
		assertTrue(rater.getLong("date_firstlaunch", 0) > eightDaysAgo + DAY);

		Dialog dialog = prompt(9, eightDaysAgo);
		// Button 3 stops further prompts, yet the next call still counts the launch, taking the
		// stored 9 to 10.
		click(dialog, 3);
		assertTrue(rater.getBoolean("dontshowagain", false));
		AppRater.showRateDialog(dialog.getContext());
		assertEquals(10, rater.getLong("launch_count", 0));
		// prompt clears the flag again, so the dialog comes back.
		assertNotNull(prompt(9, eightDaysAgo));
	}

	@Test
	public void ratePromptSharesTheApp() throws Exception {
		// Button 4 opens a chooser with the share text and the store link.
		click(prompt(9, System.currentTimeMillis() - 8 * DAY), 4);
		assertEquals("android.intent.action.CHOOSER " + Photos.context().getString(R.string.str_sharetext)
				+ "\n\nhttps://play.google.com/store/apps/details?id=com.dornenor.android.flyingphotoslite",
				Photos.shared());
	}
}
