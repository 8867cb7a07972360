package com.dornenor.android.flyingphotoslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.service.wallpaper.WallpaperService;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInGL;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		StandInGL.reset();
		PhotoFeed.photoIndex = 0;
	}

	@Test
	public void wallpaperShowsFolderPhotosOnTenCubesAndRefreshesCubeByCube() throws Exception {
		File folder = tmp.newFolder("camera");
		int[] colors = { 0xffff0000, 0xff00ff00, 0xff0000ff };
		for (int color : colors) {
			Photos.png(new File(folder, Integer.toHexString(color) + ".png"), color);
		}
		context.getSharedPreferences("sampleappscubewallpapersettings", 0).edit()
				.putString("pref_folders", folder.getPath()).putBoolean("pref_OnlyFeaturedFotos", true).commit();
		CubeWallpaperService service = Photos.wallpaper();
		WallpaperService.Engine engine = Photos.start(service);
		FlyingPhotosRenderer renderer = service.renderer;
		assertEquals(10, StandInGL.count("glGenTextures"));
		TreeSet<Integer> photos = new TreeSet<>();
		for (int color : colors) {
			photos.add(Photos.uploaded(color));
		}
		System.out.println("CUBE " + Photos.cube(renderer, 9).iterator().next().toHexString(Photos.cube(renderer, 9).first()) + " " + photos);
		assertEquals(1, Photos.cube(renderer, 9).size());
		assertTrue(photos.containsAll(Photos.cube(renderer, 9)));
		Photos.until("ten cubes refreshed", () -> renderer.loadedCount == 60 && !renderer.loading,
				() -> engine.onSurfaceRedrawNeeded(engine.getSurfaceHolder()));
		engine.onSurfaceRedrawNeeded(engine.getSurfaceHolder());
		assertEquals(photos, Photos.cube(renderer, 9));
		System.out.println(StandInGL.count("glDrawElements") + " " + StandInGL.count("glGenTextures"));
	}
}
