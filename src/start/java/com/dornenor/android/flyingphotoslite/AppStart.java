/*
 * Runs the launcher and then the live wallpaper under Robolectric against a local photo server,
 * with both settings files set to a camera folder plus the online sources. Each run draws frames
 * until the online photos have arrived and all 60 faces have been loaded since, then prints each
 * of the 10 cubes' face colours; the run also prints the feed URLs, GL call counts and the cache
 * contents. PhotoFeed's static state carries over from the launcher to the wallpaper, so
 * loadFinished is cleared and the GL counters reset before the wallpaper starts.
 */
package com.dornenor.android.flyingphotoslite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.wallpaper.WallpaperService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.PhotoServer;
import standin.StandInGL;

/**
 * Starts the app under Robolectric the way Android would, with the stand-in photo server on a
 * folder of images (-Dphotos, by default photos/), and prints what it loaded. Not a test: run it
 * with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		File photos = new File(System.getProperty("photos", "photos")).getAbsoluteFile();
		PhotoServer server = new PhotoServer(photos);
		server.pointAppHere();
		System.out.println("photo server " + server.url() + " on " + photos);
		Context context = RuntimeEnvironment.getApplication();
		// Gives the app an active, connected Wi-Fi network, so code that checks connectivity sees
		// it online.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The user's choices: the camera folder for the wallpaper, online photos for both.
		for (String settings : new String[] { "sampleappscubewallpapersettings",
				"sampleappsflyingphotoswallpapersettingsfullscreen" }) {
			// Written to both files because the launcher's renderer reads the full-screen file and
			// the wallpaper's reads the cube file.
			context.getSharedPreferences(settings, 0).edit().putString("pref_folders", new File(photos, "camera").getPath())
					.putBoolean("picasaEnabled", true).putBoolean("pref_OnlyFeaturedFotos", true)
					.putBoolean("instagramEnabled", true).commit();
		}

		FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
		GL10 gl = StandInGL.create();
		activity.renderer.onSurfaceCreated(gl, null);
		activity.renderer.onSurfaceChanged(gl, 1080, 1920);
		// The 2000-frame cap ends the loop even when loading never completes; the output then
		// shows whatever had loaded.
		for (int frame = 0; frame < 2000 && !loaded(activity.renderer); frame++) {
			activity.renderer.onDrawFrame(gl);
		}
		System.out.println("launcher " + activity.getLocalClassName() + ": cubes " + cubes(activity.renderer));
		System.out.println("feed photos " + PhotoFeed.photoUrls);

		// Without this the wallpaper's wait would pass on the launcher's finished fetch.
		PhotoFeed.loadFinished = false;
		StandInGL.reset();
		CubeWallpaperService service = Robolectric.buildService(CubeWallpaperService.class).create().get();
		WallpaperService.Engine engine = service.onCreateEngine();
		// Drives the engine through the surface calls Android would make; each redraw request
		// draws one frame.
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
		for (int frame = 0; frame < 2000 && !loaded(service.renderer); frame++) {
			engine.onSurfaceRedrawNeeded(engine.getSurfaceHolder());
		}
		System.out.println("wallpaper: cubes " + cubes(service.renderer));
		System.out.println("wallpaper GL: " + StandInGL.count("glGenTextures") + " cubes built, "
				+ StandInGL.count("glDrawElements") + " triangles drawn");
		// A PhotoFeed with no bitmap list and a count of 0 is made only to reach getCachePath.
		String[] cache = new File(new PhotoFeed(context, null, 0, 0, 0).getCachePath()).list();
		Arrays.sort(cache);
		System.out.println("cache " + Arrays.asList(cache));
		server.stop();
	}

	/** Whether the online photos have come and every cube has been rebuilt since. */
	private static boolean loaded(FlyingPhotosRenderer renderer) {
		// loadedCount reaches 60 when all 10 cubes of 6 faces have been loaded in the current
		// pass.
		return PhotoFeed.loadFinished && !renderer.refreshRequested && !renderer.loading && renderer.loadedCount == 60;
	}

	/** The colours of each cube's faces, as #rrggbb. */
	private static ArrayList cubes(FlyingPhotosRenderer renderer) {
		ArrayList cubes = new ArrayList();
		for (int cube = 0; cube < 10; cube++) {
			// The set sorts and merges equal colours, so a cube showing one photo on every face
			// prints a single colour.
			TreeSet<String> faces = new TreeSet<>();
			for (int face = 0; face < 6; face++) {
				int[] pixels = renderer.frames[cube * 6 + face].pixels;
				// Takes the centre of a square frame: for 64 by 64, 4096 / 2 + 64 / 2 = 2080, row
				// 32, column 32. Red sits in the low byte, so the bytes are swapped to print
				// #rrggbb.
				int bgr = pixels[pixels.length / 2 + (int) Math.sqrt(pixels.length) / 2];
				faces.add(String.format("#%02x%02x%02x", bgr & 0xff, (bgr >> 8) & 0xff, (bgr >> 16) & 0xff));
			}
			cubes.add(faces);
		}
		return cubes;
	}
}
