package com.dornenor.android.flyingphotoslite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Decodes photos from the chosen folders and from the downloaded online photos into a bitmap
 * list, and fetches the online feeds. The static lists are shared by every feed and worker.
 */
final class PhotoFeed {

	/** Photo URLs read from the feeds. */
	static final List photoUrls = Collections.synchronizedList(new ArrayList());
	/** Cache path of each downloaded URL. */
	static final Map cachedPhotos = Collections.synchronizedMap(new HashMap());
	static final List downloadedFiles = Collections.synchronizedList(new ArrayList());
	static final List cachedFiles = Collections.synchronizedList(new ArrayList());
	/** Downloaded files that loadPhotos takes when an online source is on. */
	static final List loadQueue = Collections.synchronizedList(new ArrayList());
	/** The next photo to load; it goes round the available photos. */
	static int photoIndex = 0;
	static int feedOffset = 0;
	static boolean loadStarted = false;
	static boolean loadFinished = false;
	static boolean isFetching = false;
	static boolean isPicking = false;

	final Context context;
	final ArrayList bitmaps;
	final int count;
	int width;
	int height;

	String folders = "";
	boolean localFoldersEnabled = true;
	boolean online = false;
	boolean remoteEnabled = false;
	boolean picasaEnabled = false;
	boolean instagramEnabled = false;
	String picasaTags = "";
	boolean useTags = false;
	boolean onlyFeatured = false;
	/** Set once Connect has stored the user's account name. */
	boolean userPhotosEnabled;
	final String userName;

	final HttpClient httpClient = new DefaultHttpClient();
	final Random random = new Random();
	boolean listUpdating = false;

	PhotoFeed(Context context, ArrayList bitmaps, int count, int width, int height) {
		this.context = context;
		this.bitmaps = bitmaps;
		this.count = count;
		this.width = width;
		this.height = height;
		userName = context.getSharedPreferences("sampleappsflyingphotoswallpapersettingsfullscreen", 0)
				.getString("userName", "");
		// Always read from the full-screen settings file, whichever renderer made this feed; an
		// empty name turns user photos off.
		userPhotosEnabled = userName.length() > 0;
	}

	static boolean isImage(String name) {
		// Case is ignored and the whole name must end in the extension: "a.JPEG" matches,
		// "a.jpg.txt" does not.
		return name.toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)");
	}

	/**
	 * Adds count entries to bitmaps, each scaled to width by height. An entry is null when there
	 * is no photo or it cannot be read.
	 */
	void loadPhotos() {
		ArrayList files = new ArrayList();
		if (localFoldersEnabled && folders != null) {
			// The folders are separated as ChooseFolders joins them.
			for (String folder : folders.split(File.pathSeparator)) {
				String[] names = new File(folder).list();
				if (names != null) {
					// Sorted within each folder; folders keep their saved order.
					Arrays.sort(names);
					for (String name : names) {
						if (isImage(name)) {
							files.add(folder + File.separator + name);
						}
					}
				}
			}
		}
		if (picasaEnabled || instagramEnabled) {
			// Downloaded files come after the local ones.
			files.addAll(loadQueue);
		}
		for (int i = 0; i < count; i++) {
			// photoIndex is static, so it keeps going round across calls and feeds. With 4 files,
			// count 6 and photoIndex 0 this gives files 0,1,2,3,0,1, and the next call starts at 6
			// % 4 = 2. With no files, all count entries are null and photoIndex stays.
			bitmaps.add(files.isEmpty() ? null : decode((String) files.get(photoIndex++ % files.size())));
		}
	}

	void loadPhotos(int width, int height, String reason) {
		// The new target size is set before loading.
		Log.d("PhotoFeed", "loading " + reason);
		this.width = width;
		this.height = height;
		loadPhotos();
	}

	private Bitmap decode(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the size, not the pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			// Halve the photo while it stays at least the target size.
			options.inSampleSize = 1;
			// The sample size stays a power of two. A 4000x3000 photo for 512x512: 2000x1500
			// passes (2), 1000x750 passes (4), 500x375 fails, so the photo decodes at 1000x750.
			// When no size could be read, the loop does not run.
			while (options.outWidth / (options.inSampleSize * 2) >= width
					&& options.outHeight / (options.inSampleSize * 2) >= height) {
				options.inSampleSize *= 2;
			}
			Bitmap photo = BitmapFactory.decodeFile(path, options);
			if (photo == null) {
				return null;
			}
			// The photo is stretched to exactly width by height; its proportions are not kept.
			Bitmap scaled = Bitmap.createScaledBitmap(photo, width, height, true);
			// createScaledBitmap may return the photo itself when the size already fits; recycling
			// it would then destroy the result.
			if (scaled != photo) {
				photo.recycle();
			}
			return scaled;
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fetches the online feeds on a worker thread, one fetch at a time.
	 */
	void loadPhotosAsync(FinishedCallback callback) {
		// Nothing is fetched while offline or while any feed is already fetching, since isFetching
		// is static.
		if (!remoteEnabled || isFetching) {
			return;
		}
		isFetching = true;
		loadStarted = true;
		new Thread(new FeedFetchTask(this, callback)).start();
	}

	/** Rebuilds the load queue from the cache folder. */
	void refresh() {
		new FileListTask(this).run();
	}

	/** Downloads random photos of the feed into the cache. */
	void saveFeed() {
		isPicking = true;
		new RandomPickTask(this).run();
	}

	/** Downloads from the feed, rebuilds the load queue, then tells the callback. */
	void finishFetch(FinishedCallback callback) {
		// Download first so refresh sees the new files, and tell the callback last so its load
		// sees the rebuilt queue.
		saveFeed();
		refresh();
		if (callback != null) {
			callback.onFinished();
		}
	}

	void fetchUserPhotos(FinishedCallback callback) {
		try {
			// Uri.encode escapes characters such as @ in the account name.
			HttpResponse response = httpClient.execute(feedHost(),
					new HttpGet("/data/feed/api/user/" + Uri.encode(userName) + "?kind=photo"));
			InputStream in = response.getEntity().getContent();
			// A refused request closes the body and parses nothing, but the fetch still finishes
			// below.
			if (response.getStatusLine().getStatusCode() == 200) {
				parseFeed(in);
			} else {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This runs after network errors too, so the callback is always told.
		finishFetch(callback);
	}

	/** Adds the popular photos, most liked first. */
	void fetchPopularPhotos(FinishedCallback callback) {
		InstagramPopularFetcher fetcher = new InstagramPopularFetcher();
		fetcher.fetchPopular();
		// A null photo list adds nothing, and the fetch still finishes.
		if (fetcher.photos != null) {
			for (Object photo : fetcher.photos) {
				photoUrls.add(((InstagramPhoto) photo).url);
			}
		}
		finishFetch(callback);
	}

	/** The feed server: the system property photofeed.url, or the public one. */
	static HttpHost feedHost() {
		// The property points the feed at another server; a URL without a port gives -1, and
		// HttpHost then uses the scheme's default.
		Uri uri = Uri.parse(System.getProperty("photofeed.url", "https://picasaweb.google.com:443"));
		return new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
	}

	/**
	 * Adds the media:content url of each Atom entry to photoUrls (media is the Media RSS
	 * namespace), and closes the stream.
	 */
	static void parseFeed(InputStream in) throws IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser work it out from the document.
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Only media:content in the Media RSS namespace counts: Atom's own content element
				// and entries without a url attribute are skipped.
				if (event == XmlPullParser.START_TAG && parser.getName().equals("content")
						&& "http://search.yahoo.com/mrss/".equals(parser.getNamespace())) {
					String url = parser.getAttributeValue(null, "url");
					if (url != null) {
						photoUrls.add(url);
					}
				}
			}
		} catch (XmlPullParserException e) {
			// Wrapped so callers handle a single exception type.
			throw new IOException(e);
		} finally {
			// The stream is closed on every path, parse errors included.
			in.close();
		}
	}

	/**
	 * The cache folder, made with a .nomedia file so that no gallery or folder list shows it.
	 */
	String getCachePath() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName()
				+ "/cache/picasa");
		// An existing folder or .nomedia file is no error; the .nomedia also makes ChooseFolders
		// skip this folder.
		dir.mkdirs();
		new File(dir, ".nomedia").createNewFile();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * Downloads the photo into the cache once and returns its path, or "" when the server refuses.
	 */
	String downloadHttp(String url) throws IOException {
		String path = (String) cachedPhotos.get(url);
		// A cache entry is reused only while its file exists; a deleted file is downloaded again.
		if (path != null && new File(path).exists()) {
			return path;
		}
		HttpResponse response = httpClient.execute(new HttpGet(url));
		InputStream in = response.getEntity().getContent();
		if (response.getStatusLine().getStatusCode() != 200) {
			in.close();
			// Callers must check for "" before using the path.
			return "";
		}
		// The name depends only on the URL, so the same URL always gives the same file; it is
		// always .jpg, whatever the format.
		path = getCachePath() + Integer.toHexString(url.hashCode()) + ".jpg";
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] buffer = new byte[8192];
			// read gives -1 at the end of the stream, which stops the copy.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Both streams are closed even when the copy fails; the path is recorded only after a
			// complete copy.
			out.close();
			in.close();
		}
		cachedPhotos.put(url, path);
		downloadedFiles.add(path);
		return path;
	}

	String downloadHttps(String url) throws IOException {
		// The client picks the connection from the URL's scheme, so this is the same download.
		return downloadHttp(url);
	}
}
