/*
 * Counts app launches and remembers when the first launch happened. It persists both in the
 * private preferences file startutils and mirrors them in static fields.
 */
package com.dornenor.android.flyingphotoslite;

import android.content.Context;
import android.content.SharedPreferences;

public final class LaunchTracker 
{

	private static long lastLaunchTime = 0;
	
	private static long launchCount = 0;
	 
	private static long firstLaunchDate = 0;
		
	public static void recordLaunch(Context context)
	{
	    final SharedPreferences prefs = context.getSharedPreferences("startutils", 0);
	    
	    lastLaunchTime = System.currentTimeMillis();
		final SharedPreferences.Editor editor = prefs.edit();
        // A stored count of 4 becomes 5; a missing key reads as 0, so the first launch stores 1.
        launchCount = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		
        // Zero means never recorded, so the first-launch time is written once and kept afterwards.
        if (date_firstLaunch == 0)
        {
        	date_firstLaunch = System.currentTimeMillis();
        	editor.putLong("date_firstlaunch", date_firstLaunch);
        }
        
        firstLaunchDate = date_firstLaunch;
        
		editor.commit();		
	}
	
}
