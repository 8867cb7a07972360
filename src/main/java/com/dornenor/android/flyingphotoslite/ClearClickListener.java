/*
 * Forwards a preference tap to the settings activity's clear action. Any exception it throws is
 * shown as a long toast of its message, and returning true marks the click handled.
 */
package com.dornenor.android.flyingphotoslite;

import android.preference.Preference;
import android.widget.Toast;

final class ClearClickListener implements Preference.OnPreferenceClickListener{
	final MyPreferencesActivity activity;

	ClearClickListener(MyPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try 
		{
			activity.onClearClicked();
		} 
		catch (Exception e) 
		{
			Toast.makeText(activity.getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return true;
	}
}
