/*
 * Exercises the wallpaper renderer and the photo feed against folders of single-colour PNGs,
 * counting GL calls through StandInGL. Most tests build a service with wallpaper(folder), start it
 * as the wallpaper host does, then drive frames with Photos.draw and wait with Photos.until or
 * Photos.refreshed. The tests show one load filling one cube, six faces, which is rebuilt with a
 * new texture on a later frame; loadedCount counts the faces loaded so far. StandInGL's counters
 * and the static feed are shared, so both are reset before each test.
 */
package com.dornenor.android.flyingphotoslite;

import static com.dornenor.android.flyingphotoslite.Photos.BLUE;
import static com.dornenor.android.flyingphotoslite.Photos.GRAY;
import static com.dornenor.android.flyingphotoslite.Photos.GREEN;
import static com.dornenor.android.flyingphotoslite.Photos.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInGL;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void reset() {
		StandInGL.reset();
		Photos.resetFeed();
	}

	private File folder(String name, int... colors) throws Exception {
		// TemporaryFolder gives each test its own folder; files are named after their colour in
		// hex, so each name is distinct.
		File folder = tmp.newFolder(name);
		for (int color : colors) {
			Photos.png(new File(folder, Integer.toHexString(color) + ".png"), color);
		}
		return folder;
	}

	private CubeWallpaperService wallpaper(File folder) {
		// Written before the service is created, so the renderer sees the folder from its first
		// frame.
		Photos.settings("sampleappscubewallpapersettings").putString("pref_folders", folder.getPath())
				.putBoolean("pref_OnlyFeaturedFotos", true).commit();
		return Photos.wallpaper();
	}

	@Test
	public void wallpaperShowsFolderPhotosOnTenCubesAndRefreshesCubeByCube() throws Exception {
		CubeWallpaperService service = wallpaper(folder("camera", RED, GREEN, BLUE));
		WallpaperService.Engine engine = Photos.start(service);
		FlyingPhotosRenderer renderer = service.renderer;
		// At start each of the ten cubes gets one texture, and every face shows the same one of
		// the three photos.
		assertEquals(10, StandInGL.count("glGenTextures"));
		assertEquals(1, Photos.faces(renderer, 0, 9).size());
		assertTrue(Photos.uploaded(RED, GREEN, BLUE).containsAll(Photos.faces(renderer, 0, 9)));
		Photos.draw(engine);
		// One frame issues 12 glDrawElements per cube: 10 times 12 is 120.
		assertEquals(10 * 12, StandInGL.count("glDrawElements"));

		// No frame is drawn while waiting: the load finishes on its own once six faces are loaded
		// and loading is false.
		Photos.until("the first cube's photos", () -> renderer.loadedCount == 6 && !renderer.loading, () -> { });
		assertEquals(Photos.uploaded(RED, GREEN, BLUE), Photos.faces(renderer, 0, 0));
		assertEquals(1, Photos.faces(renderer, 1, 9).size());
		Photos.draw(engine);
		// The frame that builds cube 0 from the load generates one texture (10 + 1 = 11) and
		// deletes six.
		assertEquals(11, StandInGL.count("glGenTextures"));
		assertEquals(6, StandInGL.count("glDeleteTextures"));

		Photos.refreshed(service, engine);
		// Rebuilding cubes 1 to 9 adds one texture each: 11 + 9 = 20.
		assertEquals(20, StandInGL.count("glGenTextures"));
		assertEquals(Photos.uploaded(RED, GREEN, BLUE), Photos.faces(renderer, 9, 9));
		// No background image is set, so glDrawTexiOES is never called.
		assertEquals(0, StandInGL.count("glDrawTexiOES"));
	}

	@Test
	public void pickedBackgroundImageIsUploadedAndDrawnBehindTheCubesOnEverySurface() throws Exception {
		File image = Photos.png(tmp.newFile("background.png"), BLUE);
		Photos.settings("sampleappscubewallpapersettings").putString("pref_imageURI", Uri.fromFile(image).toString())
				.commit();
		CubeWallpaperService service = wallpaper(folder("camera", RED));
		WallpaperService.Engine engine = Photos.start(service);
		Photos.refreshed(service, engine);
		Photos.draw(engine);
		assertTrue(service.renderer.textureUploaded);
		// frames[60] holds the background; uploaded swaps red and blue, so BLUE is checked in that
		// order.
		assertEquals(Photos.uploaded(BLUE).first().intValue(), Photos.center(service.renderer.frames[60]));
		assertTrue(StandInGL.count("glDrawTexiOES") > 0);

		// A new surface has a new GL context: all 60 faces and the background are uploaded again.
		StandInGL.reset();
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 1080, 1920);
		Photos.draw(engine);
		assertEquals(61, StandInGL.count("glTexImage2D"));
	}

	@Test
	public void folderWithoutImagesGivesGrayCubes() throws Exception {
		File folder = folder("empty");
		// A .jpg that does not decode, so the folder offers no usable photo.
		new FileOutputStream(new File(folder, "broken.jpg")).write("not a photo".getBytes());
		CubeWallpaperService service = wallpaper(folder);
		WallpaperService.Engine engine = Photos.start(service);
		Photos.refreshed(service, engine);
		// Every face falls back to GRAY, and since its red and blue bytes are both 0x7b, the swap
		// leaves it unchanged.
		assertEquals(Arrays.asList(GRAY), new ArrayList<>(Photos.faces(service.renderer, 0, 9)));
	}

	@Test
	public void loadPhotosFillsEveryEntryGoingRoundThePhotosOfEachSource() throws Exception {
		File first = folder("first", RED);
		new FileOutputStream(new File(first, "broken.jpg")).write("not a photo".getBytes());
		new FileOutputStream(new File(first, "notes.txt")).write("not a photo".getBytes());
		ArrayList bitmaps = new ArrayList();
		// Four entries are asked for; the size check below shows decoded photos come out with 64 ×
		// 48 pixels.
		PhotoFeed feed = new PhotoFeed(Photos.context(), bitmaps, 4, 64, 48);
		// Two folders joined with the path separator form one source list.
		feed.folders = first + File.pathSeparator + folder("second", GREEN);
		feed.loadPhotos();
		// Only entries 1 and 2 hold photos, red from the first folder and green from the second;
		// entries 0 and 3 are null, with the broken .jpg and the .txt giving no photo.
		assertEquals(4, bitmaps.size());
		assertNull(bitmaps.get(0));
		Bitmap red = (Bitmap) bitmaps.get(1);
		// The pixel 32, 24 is the centre of a 64 by 48 photo.
		assertEquals(RED, red.getPixel(32, 24));
		assertEquals(64 * 48, red.getWidth() * red.getHeight());
		assertEquals(GREEN, ((Bitmap) bitmaps.get(2)).getPixel(0, 0));
		assertNull(bitmaps.get(3));

		bitmaps.clear();
		feed.localFoldersEnabled = false;
		// A file path placed on the static loadQueue.
		PhotoFeed.loadQueue.add(Photos.png(tmp.newFile("downloaded.jpg"), BLUE).getPath());
		feed.loadPhotos();
		// With local folders off and Instagram off, the queued path is not used and all four
		// entries are null.
		assertEquals(Arrays.asList(null, null, null, null), bitmaps);
		bitmaps.clear();
		feed.instagramEnabled = true;
		feed.loadPhotos();
		// Once instagramEnabled is set, the queued file fills entry 0.
		assertEquals(BLUE, ((Bitmap) bitmaps.get(0)).getPixel(0, 0));
	}

	/** Runs a load on bitmaps that the last cube's build has emptied, as onDrawFrame leaves them. */
	private static void load(FlyingPhotosRenderer renderer) {
		renderer.bitmaps.clear();
		renderer.loading = true;
		new LoadStarter(renderer).run();
		// run works to the end on this thread and must clear loading before it returns.
		assertFalse(renderer.loading);
	}

	@Test
	public void loadStarterLoadsTheNextCubeAndStartsOverAfterTheLastOrAChange() throws Exception {
		// The service's empty folder gives gray faces; the renderer is then pointed at a red
		// folder for the loads.
		FlyingPhotosRenderer renderer = new FlyingPhotosRenderer(wallpaper(folder("empty")));
		renderer.folders = folder("camera", RED).getPath();
		// 48 faces means eight cubes are done, so the load fills cube 8, faces 48 to 53, and
		// leaves cubes 7 and 9 gray.
		renderer.loadedCount = 48;
		renderer.needsReload = false;
		load(renderer);
		assertEquals(54, renderer.loadedCount);
		assertEquals(Photos.uploaded(GRAY), Photos.faces(renderer, 7, 7));
		assertEquals(Photos.uploaded(RED), Photos.faces(renderer, 8, 8));
		assertEquals(Photos.uploaded(GRAY), Photos.faces(renderer, 9, 9));

		renderer.loadedCount = 60;
		// At 60 the load starts over at cube 0, leaving loadedCount at 6.
		load(renderer);
		assertEquals(6, renderer.loadedCount);
		renderer.needsReload = true;
		load(renderer);
		// needsReload also starts over at cube 0, so the count is 6 again rather than 12.
		assertEquals(6, renderer.loadedCount);

		// The content resolver has nothing for this URI, so the background stays not ready after
		// the load.
		renderer.imageUri = "content://media/external/images/media/404";
		renderer.uriChanged = true;
		load(renderer);
		assertFalse(renderer.textureReady);
	}
}
