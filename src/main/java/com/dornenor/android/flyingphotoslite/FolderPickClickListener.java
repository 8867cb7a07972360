/*
 * Opens the ChooseFolders screen when its preference is tapped and works with any
 * PreferenceActivity. A failure to start the screen becomes a long toast of the exception's
 * message, and the click is always reported handled.
 */
package com.dornenor.android.flyingphotoslite;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

final class FolderPickClickListener implements Preference.OnPreferenceClickListener{
	final PreferenceActivity activity;

	FolderPickClickListener(PreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try 
		{
			activity.startActivity(new Intent(activity, ChooseFolders.class));
		} 
		catch (Exception e) 
		{
			Toast.makeText(activity.getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return true;
	}
}
