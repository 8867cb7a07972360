/*
 * Handles remind-later by restarting the wait. The start time becomes now and the count goes back
 * to zero, so the dialog can only appear again after ten more launches and seven more days.
 */
package com.dornenor.android.flyingphotoslite;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import com.dornenor.utils.EventLogger;

final class RemindLaterListener implements android.view.View.OnClickListener {
	final SharedPreferences.Editor editor;
	final Dialog dialog;

	RemindLaterListener(SharedPreferences.Editor editor, Dialog dialog) {
		this.editor = editor;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (editor != null) {
		    editor.putLong("date_firstlaunch", System.currentTimeMillis());
		    editor.putLong("launch_count", 0);
		    editor.commit(); 
		    EventLogger.log("Rate remind later");
		}
		dialog.dismiss();                
	}
}
