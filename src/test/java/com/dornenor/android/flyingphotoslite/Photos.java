package com.dornenor.android.flyingphotoslite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.service.wallpaper.WallpaperService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Test photos, and the steps that Android's host takes. */
final class Photos {
	/**
	 * GRAY has equal red and blue bytes, so uploaded(GRAY) holds GRAY itself and tests may compare
	 * it either way.
	 */
	static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, GRAY = 0xff7b7d7b;

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences.Editor settings(String file) {
		return context().getSharedPreferences(file, 0).edit();
	}

	/** Writes a 200 by 150 PNG of one colour. */
	static File png(File file, int color) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The colours as the renderer uploads them: red and blue swapped. */
	static TreeSet<Integer> uploaded(int... colors) {
		TreeSet<Integer> uploaded = new TreeSet<>();
		for (int color : colors) {
			// Keeps alpha and green and swaps the low and high bytes. For example, RED 0xffff0000
			// becomes 0xff0000ff and GREEN stays as it is.
			uploaded.add((color & 0xff00ff00) | ((color >> 16) & 0xff) | ((color & 0xff) << 16));
		}
		return uploaded;
	}

	static int center(TexturePixels face) {
		// Assumes a square face. For size 64 the index is 2048 + 32, which is row 32, column 32.
		int size = (int) Math.sqrt(face.pixels.length);
		return face.pixels[size * size / 2 + size / 2];
	}

	/** The colours on the faces of the given cubes. */
	static TreeSet<Integer> faces(FlyingPhotosRenderer renderer, int firstCube, int lastCube) {
		TreeSet<Integer> colors = new TreeSet<>();
		// Cube n owns frames n*6 to n*6+5, and lastCube is inclusive. Cubes 0 to 9 cover frames 0
		// to 59.
		for (int i = firstCube * 6; i < lastCube * 6 + 6; i++) {
			colors.add(center(renderer.frames[i]));
		}
		return colors;
	}

	static void until(String what, BooleanSupplier done, Runnable step) throws Exception {
		// Checks every 2 ms for up to 20 s. A condition already met on entry runs no step.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(2)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			step.run();
		}
	}

	/** Starts the wallpaper as Android's wallpaper host does: created, surface created and sized. */
	static WallpaperService.Engine start(CubeWallpaperService service) {
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// Format 0 and a 1080 by 1920 portrait surface, the size the GL tests also pass.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
		return engine;
	}

	static CubeWallpaperService wallpaper() {
		return Robolectric.buildService(CubeWallpaperService.class).create().get();
	}

	static void draw(WallpaperService.Engine engine) {
		engine.onSurfaceRedrawNeeded(engine.getSurfaceHolder());
	}

	static void refreshed(CubeWallpaperService service, WallpaperService.Engine engine) throws Exception {
		refreshed(service.renderer, () -> draw(engine));
	}

	/** Draws until every cube has been rebuilt from a load that the last change asked for. */
	static void refreshed(FlyingPhotosRenderer r, Runnable draw) throws Exception {
		// 60 is ten cubes of six faces. Without the last three checks, a load still running or a
		// refresh still pending would pass.
		until("the cubes to be rebuilt", () -> r.loadedCount == 60 && !r.loading && !r.refreshRequested
				&& r.bitmaps.isEmpty(), draw);
	}

	static void online(boolean connected) {
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED
								: NetworkInfo.State.DISCONNECTED));
	}

	/** Empties the feed state that the tests of one run share. */
	static void resetFeed() {
		// These fields are static, so they outlive a test within one run. Each test class calls
		// this before every test.
		PhotoFeed.photoUrls.clear();
		PhotoFeed.loadQueue.clear();
		PhotoFeed.cachedPhotos.clear();
		PhotoFeed.photoIndex = 0;
		PhotoFeed.feedOffset = 0;
		PhotoFeed.loadFinished = false;
		PhotoFeed.isFetching = false;
	}

	static Intent next() {
		// Each call takes one started intent off the list, so two starts need two calls.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The text that a started share chooser offers. */
	static String shared() {
		Intent chooser = next();
		// The chooser wraps the real intent in EXTRA_INTENT. The result is the chooser's action, a
		// space, then the shared text.
		return chooser.getAction() + " " + chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
				.getStringExtra(Intent.EXTRA_TEXT);
	}
}
