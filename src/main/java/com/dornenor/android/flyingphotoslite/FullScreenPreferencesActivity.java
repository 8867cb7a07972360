/*
 * Shows the sources and full-screen settings screens backed by the full-screen settings file, and
 * hooks four preferences to click listeners built on this activity. onConnectClicked stores the
 * first Google account's name under userName, or throws with the no-account text when the device
 * has none.
 */
package com.dornenor.android.flyingphotoslite;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The full-screen view's settings, in the file that FlyingPhotosRenderer(Context) reads.
 */
public class FullScreenPreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource, or the preferences would be read from and
		// saved to the default file.
		getPreferenceManager().setSharedPreferencesName("sampleappsflyingphotoswallpapersettingsfullscreen");
		addPreferencesFromResource(R.xml.sources);
		addPreferencesFromResource(R.xml.fullscreen_settings);
		findPreference("folders").setOnPreferenceClickListener(new FolderPickClickListener(this));
		findPreference("liveWallpaper").setOnPreferenceClickListener(new LiveWallpaperClickListener(this));
		findPreference("share").setOnPreferenceClickListener(new FullScreenShareClickListener(this));
		findPreference("connect").setOnPreferenceClickListener(new ConnectClickListener(this));
	}

	/**
	 * Links the user's own photos: stores the Google account's name, which PhotoFeed reads.
	 */
	void onConnectClicked() {
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		// FullScreenSettingsTest expects this text as a toast when connect is clicked with no
		// account.
		if (accounts.length == 0) {
			throw new IllegalStateException(getString(R.string.str_NoAccount));
		}
		// When several Google accounts exist, only the first is linked.
		getPreferenceManager().getSharedPreferences().edit().putString("userName", accounts[0].name).commit();
	}
}
