/*
 * Exercises the online path against a local photo server rooted in a temporary folder of coloured
 * PNGs: featured, searchable and popular photos plus one video. fetch runs one FeedFetchTask on
 * this thread and returns the listed URLs with the server prefix cut off. Other cases run a
 * wallpaper until downloads reach the cubes, find which setting changes empty the cache, and check
 * that nothing is fetched offline. Before each case the shared static feed state is reset and a
 * new server started.
 */
package com.dornenor.android.flyingphotoslite;

import static com.dornenor.android.flyingphotoslite.Photos.BLUE;
import static com.dornenor.android.flyingphotoslite.Photos.GREEN;
import static com.dornenor.android.flyingphotoslite.Photos.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.service.wallpaper.WallpaperService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	PhotoServer server;
	/** Where fetch starts in the feed. */
	int offset = 0;

	@Before
	public void start() throws Exception {
		Photos.resetFeed();
		for (String photo : new String[] { "featured/red.png", "beach-sunset.png", "city-beach.png", "night.png",
				"popular/cat-5.png", "popular/dog-50.png" }) {
			// Featured photos are red and the rest blue; green.png then gives the featured set a
			// second colour.
			Photos.png(new File(tmp.getRoot(), photo), photo.startsWith("featured") ? RED : BLUE);
		}
		Photos.png(new File(tmp.getRoot(), "featured/green.png"), GREEN);
		// A one-byte video among the popular files, which the popular fetch must leave out.
		new FileOutputStream(new File(tmp.getRoot(), "popular/clip-90.mp4")).write(1);
		server = new PhotoServer(tmp.getRoot());
		server.pointAppHere();
		Photos.online(true);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Runs one fetch of a feed with the given sources; gives the photos it found. */
	private List<String> fetch(boolean picasa, boolean featured, String search, boolean byTag, boolean popular) {
		Photos.resetFeed();
		PhotoFeed.feedOffset = offset;
		PhotoFeed feed = new PhotoFeed(Photos.context(), new ArrayList(), 6, 64, 64);
		feed.online = true;
		feed.picasaEnabled = picasa;
		feed.onlyFeatured = featured;
		feed.picasaTags = search;
		feed.useTags = byTag;
		feed.instagramEnabled = popular;
		new FeedFetchTask(feed, null).run();
		List<String> photos = new ArrayList<>();
		for (Object url : PhotoFeed.photoUrls) {
			// Cuts the server URL plus 8 characters, the length of "/photos/", so
			// ".../photos/featured/green.png" becomes "featured/green.png".
			photos.add(((String) url).substring(server.url().length() + 8));
		}
		return photos;
	}

	private CubeWallpaperService wallpaper(boolean picasa) {
		// Local folders are off, so the cubes can only show downloaded photos.
		Photos.settings("sampleappscubewallpapersettings").putBoolean("localFoldersEnabled", false)
				.putBoolean("picasaEnabled", picasa).putBoolean("pref_OnlyFeaturedFotos", true).commit();
		return Photos.wallpaper();
	}

	@Test
	public void featuredPhotosAreDownloadedIntoTheCacheAndReachTheCubes() throws Exception {
		CubeWallpaperService service = wallpaper(true);
		WallpaperService.Engine engine = Photos.start(service);
		Thread.sleep(300); // the cache cleaner that a renderer's first settings start
		Photos.until("the online photos", () -> PhotoFeed.loadFinished, () -> Photos.draw(engine));
		Photos.refreshed(service, engine);
		assertEquals(Arrays.asList(server.url() + "/photos/featured/green.png", server.url() + "/photos/featured/red.png"),
				PhotoFeed.photoUrls);
		// Three entries: the two featured downloads and the .nomedia file that getCachePath
		// creates.
		assertEquals(3, new File(new PhotoFeed(Photos.context(), null, 0, 0, 0).getCachePath()).list().length);
		assertEquals(Photos.uploaded(RED, GREEN), Photos.faces(service.renderer, 9, 9));
	}

	@Test
	public void allPhotosAreSearchedByTextOrByTagAndFeaturedIgnoresTheSearch() {
		// By text, "sun" finds only beach-sunset; by tag, "beach" finds both beach names but "sun"
		// finds nothing; featured ignores the search.
		assertEquals(Arrays.asList("beach-sunset.png"), fetch(true, false, "sun", false, false));
		assertEquals(Arrays.asList("beach-sunset.png", "city-beach.png"), fetch(true, false, "beach", true, false));
		assertEquals(Arrays.asList(), fetch(true, false, "sun", true, false));
		assertEquals(Arrays.asList("featured/green.png", "featured/red.png"), fetch(true, true, "sun", false, false));
	}

	@Test
	public void popularPhotosComeMostLikedFirstWithoutVideos() {
		// The expected order puts dog-50 before cat-5, with the video left out.
		assertEquals(Arrays.asList("popular/dog-50.png", "popular/cat-5.png"), fetch(false, false, "", false, true));
	}

	@Test
	public void feedIsReadPageByPageAndOnlyMediaContentCounts() throws Exception {
		offset = 2;
		// From offset 2 the list is expected to skip two of the feed's files, and feedOffset must
		// move from 2 to 202.
		List<String> photos = fetch(true, false, "", false, false);
		assertEquals(Arrays.asList("featured/green.png", "featured/red.png", "night.png"), photos);
		assertEquals(202, PhotoFeed.feedOffset);

		PhotoFeed.photoUrls.clear();
		// Only media:content tags with a url attribute count: the Atom content src and the
		// url-less media:content are skipped.
		PhotoFeed.parseFeed(new ByteArrayInputStream(("<feed xmlns='http://www.w3.org/2005/Atom'"
				+ " xmlns:media='http://search.yahoo.com/mrss/'><entry><content src='http://a/atom.jpg'/>"
				+ "<media:group><media:content url='http://a/1.jpg'/><media:content/></media:group></entry>"
				+ "<entry><media:group><media:content url='http://a/2.jpg'/></media:group></entry></feed>").getBytes()));
		assertEquals(Arrays.asList("http://a/1.jpg", "http://a/2.jpg"), PhotoFeed.photoUrls);
	}

	@Test
	public void changingTheSearchFeaturedOrSourcesClearsTheCacheAndNothingElseDoes() throws Exception {
		CubeWallpaperService service = wallpaper(false);
		service.onCreateEngine();
		File cached = new File(new PhotoFeed(Photos.context(), null, 0, 0, 0).getCachePath(), "photo.jpg");
		// Each change in turn must empty both the cache folder and photoUrls; the file and a URL
		// are added back before each one.
		String[][] changes = { { "picasaTags", "cats" },
				{ "pref_OnlyFeaturedFotos", "false" }, { "instagramEnabled", "true" } };
		for (String[] change : changes) {
			cached.createNewFile();
			PhotoFeed.photoUrls.add("http://a/1.jpg");
			// "true" and "false" are stored as booleans, other values as strings.
			if (change[1].matches("true|false")) {
				Photos.settings("sampleappscubewallpapersettings").putBoolean(change[0], Boolean.parseBoolean(change[1])).commit();
			} else {
				Photos.settings("sampleappscubewallpapersettings").putString(change[0], change[1]).commit();
			}
			// The action is empty, since the check only waits for the settings change to take
			// effect.
			Photos.until(change[0] + " to clear the cache", () -> !cached.exists() && PhotoFeed.photoUrls.isEmpty(),
					() -> { });
		}

		// Featured-only was never stored, so it reads true, as the settings screens store it:
		// another change keeps the cache.
		FlyingPhotosRenderer fullScreen = new FlyingPhotosRenderer(Photos.context());
		Thread.sleep(300); // the cache cleaner that a renderer's first settings start
		cached.createNewFile();
		// A setting unrelated to the sources must leave the cached file in place.
		Photos.settings("sampleappsflyingphotoswallpapersettingsfullscreen").putInt("pref_FpsLimit", 30).commit();
		Thread.sleep(300);
		assertTrue(cached.exists());
		assertTrue(fullScreen.onlyFeatured);
	}

	@Test
	public void offlineNothingIsFetched() throws Exception {
		// Offline, the fetch must end with no URLs, and loadFinished must stay false.
		Photos.online(false);
		CubeWallpaperService service = wallpaper(true);
		WallpaperService.Engine engine = Photos.start(service);
		Photos.refreshed(service, engine);
		Photos.until("the fetch to end", () -> !PhotoFeed.isFetching, () -> Photos.draw(engine));
		assertTrue(PhotoFeed.photoUrls.isEmpty());
		assertFalse(PhotoFeed.loadFinished);
	}
}
