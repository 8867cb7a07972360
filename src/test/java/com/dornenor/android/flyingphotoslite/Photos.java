package com.dornenor.android.flyingphotoslite;

import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test photos and the steps a host takes. */
final class Photos {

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

	/** The colour of a face as the renderer uploads it: red and blue swapped. */
	static int uploaded(int color) {
		return (color & 0xff00ff00) | ((color >> 16) & 0xff) | ((color & 0xff) << 16);
	}

	static int center(TexturePixels face) {
		int size = (int) Math.sqrt(face.pixels.length);
		return face.pixels[size * size / 2 + size / 2];
	}

	/** The colours of the six faces of one cube. */
	static TreeSet<Integer> cube(FlyingPhotosRenderer renderer, int cube) {
		TreeSet<Integer> colors = new TreeSet<>();
		for (int i = 0; i < 6; i++) {
			colors.add(center(renderer.frames[cube * 6 + i]));
		}
		return colors;
	}

	static void until(String what, BooleanSupplier done, Runnable step) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(5)) {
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
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
		return engine;
	}

	static CubeWallpaperService wallpaper() {
		return Robolectric.buildService(CubeWallpaperService.class).create().get();
	}
}
