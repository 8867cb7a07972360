/*
 * Forwards a preference tap on the full-screen settings screen to its connect action. Any
 * exception is shown as a long toast of its message, and returning true marks the click handled.
 */
package com.dornenor.android.flyingphotoslite;

import android.preference.Preference;
import android.widget.Toast;

final class ConnectClickListener implements Preference.OnPreferenceClickListener {
	final FullScreenPreferencesActivity activity;

	ConnectClickListener(FullScreenPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try 
		{		
			activity.onConnectClicked();
		
		} 
		catch (Exception e) 
		{
			Toast.makeText(activity.getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return true;
	}
}
