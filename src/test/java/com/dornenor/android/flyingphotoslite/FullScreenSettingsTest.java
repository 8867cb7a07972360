/*
 * Opens the full-screen settings under Robolectric and clicks its preferences. The live wallpaper
 * entry must open the system preview of CubeWallpaperService, share must end with the store link,
 * and connect must store the account name or show the no-account text. The connect case then
 * serves two users' photos from a temporary folder. A fetch must list only the connected user's
 * photo, and loadPhotos must decode it.
 */
package com.dornenor.android.flyingphotoslite;

import static com.dornenor.android.flyingphotoslite.Photos.GREEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class FullScreenSettingsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit makes a new instance for each test, so every test gets a freshly created activity.
	 */
	final FullScreenPreferencesActivity activity = Robolectric.buildActivity(FullScreenPreferencesActivity.class)
			.setup().get();

	@Test
	public void setAsLiveWallpaperOpensThePreviewOfTheCubeWallpaper() {
		SettingsTest.click(activity, "liveWallpaper");
		Intent intent = Photos.next();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		assertEquals(new ComponentName(activity, CubeWallpaperService.class),
				intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	@Test
	public void shareOffersTheStoreLink() {
		SettingsTest.click(activity, "share");
		assertTrue(Photos.shared().endsWith("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
	}

	@Test
	public void connectLinksTheAccountAndTheNextFetchBringsItsPhotos() throws Exception {
		// The later assertion expects photoUrls to hold only this fetch's URL, so the feed starts
		// reset.
		Photos.resetFeed();
		shadowOf(AccountManager.get(activity)).addAccount(new Account("alice@example.com", "com.google"));
		SettingsTest.click(activity, "connect");
		assertEquals("alice@example.com", activity.getPreferenceManager().getSharedPreferences().getString("userName", ""));

		Photos.png(new File(tmp.getRoot(), "user/alice@example.com/garden.png"), GREEN);
		// Another user's photo that must not be listed, showing that the request names the stored
		// account.
		Photos.png(new File(tmp.getRoot(), "user/bob/other.png"), GREEN);
		PhotoServer server = new PhotoServer(tmp.getRoot());
		server.pointAppHere();
		ArrayList bitmaps = new ArrayList();
		PhotoFeed feed = new PhotoFeed(activity, bitmaps, 1, 64, 64);
		feed.online = true;
		// run() is called on this thread, not a worker, so the URLs and downloads are there when
		// it returns; no callback is needed.
		new FeedFetchTask(feed, null).run();
		server.stop();
		assertEquals(Arrays.asList(server.url() + "/photos/user/alice@example.com/garden.png"), PhotoFeed.photoUrls);
		// With local folders off and an online source on, loadPhotos takes only the downloaded
		// files, so the first bitmap must be the green photo.
		feed.localFoldersEnabled = false;
		feed.picasaEnabled = true;
		feed.loadPhotos();
		assertEquals(GREEN, ((Bitmap) bitmaps.get(0)).getPixel(0, 0));
	}

	@Test
	public void connectWithoutAnAccountSaysSo() {
		SettingsTest.click(activity, "connect");
		assertEquals(activity.getString(R.string.str_NoAccount), ShadowToast.getTextOfLatestToast());
	}
}
