/*
 * Drives the settings screens under Robolectric and checks that what they write to the shared
 * preferences file reaches a running wallpaper's renderer or the full-screen renderer. Each test
 * builds a wallpaper service through Photos, opens a preferences activity, and fires preference
 * clicks through their registered listeners. It then reads back the stored preferences, the
 * renderer's fields or the colours on its faces. PhotoFeed keeps its state in static fields, so
 * reset empties it before every test.
 */
package com.dornenor.android.flyingphotoslite;

import static com.dornenor.android.flyingphotoslite.Photos.BLUE;
import static com.dornenor.android.flyingphotoslite.Photos.GREEN;
import static com.dornenor.android.flyingphotoslite.Photos.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInGL;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The same file that WallpaperTest writes before building a wallpaper; the assertions read the
	 * stored values straight from it.
	 */
	final SharedPreferences settings = Photos.context().getSharedPreferences("sampleappscubewallpapersettings", 0);
	/**
	 * Robolectric's external storage directory; the folder chooser test writes its images below
	 * it.
	 */
	final File storage = Environment.getExternalStorageDirectory();

	@Before
	public void reset() {
		Photos.resetFeed();
	}

	static void click(PreferenceActivity activity, String key) {
		// Calls the listener that the activity registered instead of simulating a tap, so the
		// click runs at once and any activity it starts is queued for Photos.next.
		activity.findPreference(key).getOnPreferenceClickListener().onPreferenceClick(activity.findPreference(key));
	}

	private MyPreferencesActivity open() {
		// setup runs the activity through its lifecycle up to visible, so its preferences and
		// their listeners exist before any click.
		return Robolectric.buildActivity(MyPreferencesActivity.class).setup().get();
	}

	@Test
	public void chooserListsTheImageFoldersAndBothViewsShowOnlyTheCheckedOnes() throws Exception {
		Photos.png(new File(storage, "DCIM/Camera/red.png"), RED);
		Photos.png(new File(storage, "Pictures/Trip/green.png"), GREEN);
		Photos.png(new File(storage, "Android/data/other/cache/blue.png"), BLUE);
		// The cache folder holds an image but also .nomedia; the count of two rows below shows
		// that the chooser leaves it out.
		new File(storage, "Android/data/other/cache/.nomedia").createNewFile();
		CubeWallpaperService service = Photos.wallpaper();
		WallpaperService.Engine engine = Photos.start(service);
		click(open(), "folders");
		assertEquals(ChooseFolders.class.getName(), Photos.next().getComponent().getClassName());
		// The full-screen settings must open the same chooser as the wallpaper settings.
		click(Robolectric.buildActivity(FullScreenPreferencesActivity.class).setup().get(), "folders");
		assertEquals(ChooseFolders.class.getName(), Photos.next().getComponent().getClassName());

		ListView list = Robolectric.buildActivity(ChooseFolders.class).setup().get().getListView();
		assertEquals(2, list.getCount());
		assertEquals(new File(storage, "DCIM/Camera").getPath(), list.getItemAtPosition(0).toString());
		// Picking the second row stores its path as pref_folders, and that change is what starts
		// the refresh awaited next.
		shadowOf(list).performItemClick(1);
		assertEquals(new File(storage, "Pictures/Trip").getPath(), settings.getString("pref_folders", ""));
		// Waits for all 60 faces to be rebuilt from the new load, so no red from the first folder
		// is left on any face.
		Photos.refreshed(service, engine);
		// Cubes 0 to 9 are all 60 faces; GREEN is unchanged by the red and blue swap, so every
		// face shows exactly one value.
		assertEquals(Photos.uploaded(GREEN), Photos.faces(service.renderer, 0, 9));
		// A newly built chooser reads pref_folders back to decide which row is checked.
		list = Robolectric.buildActivity(ChooseFolders.class).setup().get().getListView();
		assertTrue(list.isItemChecked(1));
		assertFalse(list.isItemChecked(0));

		FlyingPhotosRenderer launcher = Robolectric.buildActivity(FullScreenActivity.class).setup().get().renderer;
		GL10 gl = StandInGL.create();
		launcher.onSurfaceCreated(gl, null);
		launcher.onSurfaceChanged(gl, 1080, 1920);
		Photos.refreshed(launcher, () -> launcher.onDrawFrame(gl));
		assertEquals(Photos.uploaded(GREEN), Photos.faces(launcher, 0, 9));
	}

	@Test
	public void sourceSettingsReachTheRenderer() {
		CubeWallpaperService service = Photos.wallpaper();
		// Only the engine is created, with no surface and no draw, since just the renderer's
		// fields are checked.
		service.onCreateEngine();
		MyPreferencesActivity activity = open();
		((CheckBoxPreference) activity.findPreference("localFoldersEnabled")).setChecked(false);
		((CheckBoxPreference) activity.findPreference("picasaEnabled")).setChecked(true);
		((CheckBoxPreference) activity.findPreference("pref_OnlyFeaturedFotos")).setChecked(false);
		((CheckBoxPreference) activity.findPreference("pref_UseTags")).setChecked(true);
		((CheckBoxPreference) activity.findPreference("instagramEnabled")).setChecked(true);
		((EditTextPreference) activity.findPreference("picasaTags")).setText("cats");
		// The assertions follow the setters with no draw in between, so the new values must
		// already be on the renderer.
		FlyingPhotosRenderer renderer = service.renderer;
		assertFalse(renderer.localFoldersEnabled);
		assertTrue(renderer.picasaEnabled && renderer.useTags && renderer.instagramEnabled);
		assertFalse(renderer.onlyFeatured);
		assertEquals("cats", renderer.picasaTags);
	}

	@Test
	public void pickedImageBecomesTheBackgroundAndClearDropsIt() throws Exception {
		CubeWallpaperService service = Photos.wallpaper();
		WallpaperService.Engine engine = Photos.start(service);
		MyPreferencesActivity activity = open();
		click(activity, "image");
		// The image preference must start a pick for a result; the answer comes back through
		// receiveResult.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Lets the content resolver open the picked URI as the bytes of a blue PNG.
		shadowOf(activity.getContentResolver()).registerInputStream(picked,
				new FileInputStream(Photos.png(new File(storage, "blue.png"), BLUE)));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked.toString(), settings.getString("pref_imageURI", ""));
		FlyingPhotosRenderer renderer = service.renderer;
		// The background is uploaded during a frame, so frames are drawn until textureUploaded is
		// set; frames[60] is the slot after the 60 cube faces.
		Photos.until("the background", () -> renderer.textureUploaded, () -> Photos.draw(engine));
		assertEquals(Photos.uploaded(BLUE).first().intValue(), Photos.center(renderer.frames[60]));

		click(activity, "clear");
		// Clear stores an empty string; a removed key would come back as the null default.
		assertEquals("", settings.getString("pref_imageURI", null));
		// The texture flag drops at once, with no frame drawn in between.
		assertFalse(renderer.textureUploaded);
	}

	@Test
	public void resetPutsTheDefaultsBackAndShareOpensTheChooser() {
		// Non-default values are stored first so that reset has something to undo.
		settings.edit().putBoolean("picasaEnabled", true).putString("pref_imageURI", "content://x/1").commit();
		MyPreferencesActivity activity = open();
		click(activity, "reset");
		// Runs any tasks that the reset posted to the main looper before the preferences are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The default here is true, so false means picasaEnabled was stored back as false.
		assertFalse(settings.getBoolean("picasaEnabled", true));
		assertFalse(settings.contains("pref_imageURI"));
		click(activity, "share");
		// Photos.shared returns the chooser's action followed by the shared text.
		assertTrue(Photos.shared().startsWith(Intent.ACTION_CHOOSER));
	}
}
