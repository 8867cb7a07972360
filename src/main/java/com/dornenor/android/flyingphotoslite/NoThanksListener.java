/*
 * Handles the no-thanks button on the rate dialog. It sets "dontshowagain" so that
 * AppRater.showRateDialog returns early from then on, then logs the choice and closes the dialog.
 */
package com.dornenor.android.flyingphotoslite;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import com.dornenor.utils.EventLogger;

final class NoThanksListener implements android.view.View.OnClickListener {
	final SharedPreferences.Editor editor;
	final Dialog dialog;

	NoThanksListener(SharedPreferences.Editor editor, Dialog dialog) {
		this.editor = editor;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (editor != null) {
			editor.putBoolean("dontshowagain", true);
			editor.commit();
		}
		EventLogger.log("Rate nothanks");
		dialog.dismiss();
	}
}
