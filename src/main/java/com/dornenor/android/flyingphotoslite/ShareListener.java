/*
 * Handles the share button on the rate dialog. It opens the chooser built by AppRater.shareApp,
 * logs the event and closes the dialog.
 */
package com.dornenor.android.flyingphotoslite;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dornenor.utils.EventLogger;

final class ShareListener implements android.view.View.OnClickListener {

	final Context context;
	final Dialog dialog;

	ShareListener(Context context, Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		AppRater.shareApp(context);
		EventLogger.log("Rate share");
		dialog.dismiss(); 
	}
}
