/*
 * Handles the rate button. It sets "dontshowagain" to stop later prompts, opens this app's store
 * page through a market URI, then closes the dialog and logs the event.
 */
package com.dornenor.android.flyingphotoslite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.dornenor.utils.EventLogger;

final class RateClickListener implements android.view.View.OnClickListener {
	final SharedPreferences.Editor editor;
	final Context context;
	final Dialog dialog;

	RateClickListener(SharedPreferences.Editor editor, Context context, Dialog dialog) {
		this.editor = editor;
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		// The flag is committed before the store is opened, so the opt-out is kept even if
		// startActivity throws.
		if (editor != null) {
		    editor.putBoolean("dontshowagain", true);
		    editor.commit();
		}
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.dornenor.android.flyingphotoslite"));
		context.startActivity(intent);
		dialog.dismiss();
		EventLogger.log("Rate");
	}
}
