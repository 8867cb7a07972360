/*
 * Sends the user to set this app's live wallpaper when its preference is tapped.
 */
package com.dornenor.android.flyingphotoslite;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

final class LiveWallpaperClickListener implements Preference.OnPreferenceClickListener {
	final FullScreenPreferencesActivity activity;

	LiveWallpaperClickListener(FullScreenPreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try 
		{		
			
			// Jelly Bean and later can open the system preview for one wallpaper service directly,
			// named by the package plus .CubeWallpaperService. Older versions show a hint toast
			// and open the general live wallpaper chooser with request code 1.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
			{
				ComponentName componentName = 
						new ComponentName(activity.getBaseContext().getPackageName(),

								activity.getBaseContext().getPackageName()+".CubeWallpaperService");
				
			
				Intent intent = new Intent(
				    WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra(
				    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
				    componentName);
				activity.startActivity(intent);
				
				
				
			}
			else
			{
				Toast.makeText(activity.getBaseContext(), R.string.str_FindWallpaper, Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				activity.startActivityForResult(intent, 1);
				
			}
			
			
			
		} 
		catch (Exception e) 
		{
			// Covers failures such as no activity handling the intent; the message is shown and
			// the click still counts as handled.
			Toast.makeText(activity.getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return true;
	}
	
}
