/*
 * Forwards a preference tap to the settings activity's reset action. Any exception becomes a long
 * toast of its message, and returning true marks the click handled.
 */
package com.dornenor.android.flyingphotoslite;

import android.preference.Preference;
import android.widget.Toast;

final class ResetClickListener implements Preference.OnPreferenceClickListener{
	final MyPreferencesActivity activity;

	ResetClickListener(MyPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try 
		{
			activity.onResetClicked();
			
		} 
		catch (Exception e) 
		{
			Toast.makeText(activity.getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return true;
	}
}
