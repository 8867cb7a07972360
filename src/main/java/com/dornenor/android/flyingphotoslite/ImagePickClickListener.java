/*
 * Starts the system image picker over external media images when its preference is tapped.
 */
package com.dornenor.android.flyingphotoslite;

import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

final class ImagePickClickListener implements Preference.OnPreferenceClickListener{
	final MyPreferencesActivity activity;

	ImagePickClickListener(MyPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try 
		{
			
			Intent intent = new Intent(Intent.ACTION_PICK,
                	android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			
			// Request code 0 tags the picked image when the result returns to the activity's
			// onActivityResult. A failure to launch, such as no app handling ACTION_PICK, becomes
			// a toast.
			activity.startActivityForResult(intent,0);
		} 
		catch (Exception e) 
		{
			Toast.makeText(activity.getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		return true;
	}
}
