/*
 * Runs AppRater's app-sharing action from the settings activity when tapped. An exception becomes
 * a long toast of its message, and returning true marks the click handled.
 */
package com.dornenor.android.flyingphotoslite;

import android.preference.Preference;
import android.widget.Toast;

final class ShareClickListener implements Preference.OnPreferenceClickListener{
	final MyPreferencesActivity activity;

	ShareClickListener(MyPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try 
		{
			AppRater.shareApp(activity);

		} 
		catch (Exception e) 
		{
			Toast.makeText(activity.getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return true;
	}
}
