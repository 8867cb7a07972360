/*
 * Shows a GLSurfaceView drawn by a FlyingPhotosRenderer built on this activity, and passes pause
 * and resume on to the view so its GL thread follows the activity. Each creation also records a
 * launch and lets AppRater decide on the rate prompt. The single options item opens the
 * full-screen settings.
 */
package com.dornenor.android.flyingphotoslite;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher: the flying cubes full screen, with the settings in the options menu.
 */
public class FullScreenActivity extends Activity {

	private GLSurfaceView view;
	/**
	 * Package-visible; AppStart and AppTest read it to drive and check the renderer.
	 */
	FlyingPhotosRenderer renderer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new GLSurfaceView(this);
		renderer = new FlyingPhotosRenderer(this);
		view.setRenderer(renderer);
		setContentView(view);
		LaunchTracker.recordLaunch(this);
		AppRater.showRateDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.str_Settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item opens the settings, since the menu only ever has the one item added above.
		startActivity(new Intent(this, FullScreenPreferencesActivity.class));
		return true;
	}
}
