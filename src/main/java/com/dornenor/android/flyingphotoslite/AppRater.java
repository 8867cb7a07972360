/*
 * Decides on each call whether to show a rate prompt, and builds that prompt in code.
 * showRateDialog counts calls and stores the first-call time in the "apprater" preferences. When
 * enough calls and time have passed, and a random draw allows it, it shows a dialog with rate,
 * remind-later, no-thanks and share buttons. The first three buttons share its editor and write
 * the keys that later calls read. shareApp builds the chooser that the share button opens.
 */
package com.dornenor.android.flyingphotoslite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornenor.utils.EventLogger;

import java.util.Random;

public final class AppRater {
	
	/**
	 * Each call counts as one launch. It returns at once after the rate or no-thanks button has
	 * set "dontshowagain".
	 */
	public static void showRateDialog(final Context context) {
	     final SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
	     if (prefs.getBoolean("dontshowagain", false)) { return ; }
	     
	     // This one editor holds this call's writes and is also handed to the button listeners,
	     // which commit through it later.
	     SharedPreferences.Editor editor = prefs.edit();
	     
	     // Increment launch counter
	     long launch_count = prefs.getLong("launch_count", 0) + 1;
	     editor.putLong("launch_count", launch_count);
	     // Zero means no start time is stored yet, so the current time becomes the start of the
	     // waiting period.
	     Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
	     if (date_firstLaunch == 0) {
	         date_firstLaunch = System.currentTimeMillis();
	         editor.putLong("date_firstlaunch", date_firstLaunch);
	     }
	     
	     // Wait at least n days and n launches before opening
	     if (launch_count >= 10) {
	        // The window is 7 days in milliseconds, 604,800,000, which fits in an int before it is
	        // added to the long.
	        if (System.currentTimeMillis() >= date_firstLaunch + 
	                    (7 * 24 * 60 * 60 * 1000)) {
	        	
	        	Random rand = new Random();
	        	rand.setSeed(System.currentTimeMillis());
	        	// Only values from 250 to 350 pass, which is 101 of 500, about one eligible call
	        	// in five. For example, rr 300 shows the dialog and rr 120 skips it.
	        	int rr = rand.nextInt(500);
	        	if (rr > 350 || rr < 250) {
	        		// Commit before returning so that the new launch count is kept even when the
	        		// dialog is skipped.
	        		editor.commit();
	        	 	return;
	        	}
	        	EventLogger.log("Show rate dialog");
	        	
	            final Dialog dialog = new Dialog(context);
	            dialog.setTitle(context.getString(R.string.rate) + " Flying Photos Wallpaper");
	            
	            LinearLayout ll = new LinearLayout(context);
	            ll.setOrientation(LinearLayout.VERTICAL);
	            
	            TextView tv = new TextView(context);
	            tv.setText(context.getString(R.string.ifyouenjoy) + " Flying Photos Wallpaper" + 
	            context.getString(R.string.pleaserate) + "\n" + 
	            context.getString(R.string.pleasegoogleplus) + "\n" +
	            context.getString(R.string.thanksforsupport));
	            tv.setWidth(240);
	            tv.setPadding(4, 0, 4, 10);
	            ll.addView(tv);
	            
	            Button b1 = new Button(context);
	            b1.setText(context.getString(R.string.rate) + " Flying Photos Wallpaper");
	            b1.setOnClickListener(new RateClickListener(editor, context, dialog));        
	            ll.addView(b1);
	            
	            Button b2 = new Button(context);
	            b2.setText(R.string.remindlater);
	            b2.setOnClickListener(new RemindLaterListener(editor, dialog));
	            ll.addView(b2);
	            
	            Button b3 = new Button(context);
	            b3.setText(R.string.nothanks);
	            b3.setOnClickListener(new NoThanksListener(editor, dialog));
	            ll.addView(b3);
	            
	            Button b4 = new Button(context);
	            b4.setText(R.string.str_sharebutton);
	            b4.setOnClickListener(new ShareListener(context, dialog));
	            ll.addView(b4);
	            
	            dialog.setContentView(ll);        
	            dialog.show();        
	        }
	     }
	     
	     // Saves the count and start time on every path past the opt-out check, including when the
	     // dialog is shown.
	     editor.commit();
	}
	
	/**
	 * Opens a chooser for a plain-text share. The subject is the app name and the text is the
	 * share message followed by a store link built from this package's name.
	 */
	public static void shareApp(Context context){

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));

		String packageName = context.getPackageName();
		shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.str_sharetext) + "\n\nhttps://play.google.com/store/apps/details?id=" + packageName);

		context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.str_sharetype)));
	}
}
