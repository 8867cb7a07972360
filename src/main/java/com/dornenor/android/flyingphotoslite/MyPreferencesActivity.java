package com.dornenor.android.flyingphotoslite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The live wallpaper's settings, in the file that FlyingPhotosRenderer(CubeWallpaperService)
 * reads.
 */
public class MyPreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before the resources are added, so that the preferences use this file.
		getPreferenceManager().setSharedPreferencesName("sampleappscubewallpapersettings");
		addPreferencesFromResource(R.xml.sources);
		addPreferencesFromResource(R.xml.settings);
		findPreference("folders").setOnPreferenceClickListener(new FolderPickClickListener(this));
		findPreference("image").setOnPreferenceClickListener(new ImagePickClickListener(this));
		findPreference("clear").setOnPreferenceClickListener(new ClearClickListener(this));
		findPreference("reset").setOnPreferenceClickListener(new ResetClickListener(this));
		findPreference("share").setOnPreferenceClickListener(new ShareClickListener(this));
	}

	/**
	 * Each call opens a new editor; commit writes before it returns.
	 */
	private SharedPreferences.Editor edit() {
		return getPreferenceManager().getSharedPreferences().edit();
	}

	/**
	 * Request 0 is the image picker: its image becomes the background.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a result without data keeps the stored image.
		if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			edit().putString("pref_imageURI", data.getData().toString()).commit();
		}
	}

	/** Drops the background image. */
	void onClearClicked() {
		// Stores an empty URI rather than removing the key.
		edit().putString("pref_imageURI", "").commit();
	}

	/** Puts every setting back to its default and shows the screen again. */
	void onResetClicked() {
		// clear removes every key so each one reads its default; recreate shows those defaults.
		edit().clear().commit();
		recreate();
	}
}
