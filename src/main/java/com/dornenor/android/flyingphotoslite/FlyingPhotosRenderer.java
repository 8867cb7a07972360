/*
 * Renders an OpenGL ES 1.x scene of ten photo-textured cubes that drift and turn between random
 * keyframes, over an optional background image that fills the surface, and keeps feeding them new
 * photos. onSharedPreferenceChanged reads the settings and sets the refresh and reload flags that
 * onDrawFrame acts on. Photos go from PhotoFeed into the bitmaps list, fillFrame turns them into
 * pixel arrays in frames, and on the GL thread those arrays become cube textures. onSurfaceCreated
 * builds the cubes that every onDrawFrame draws. Loading runs through LoadStarter threads and
 * PhotoFeedCallback, guarded by the loading flag.
 */
package com.dornenor.android.flyingphotoslite;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class FlyingPhotosRenderer implements SharedPreferences.OnSharedPreferenceChangeListener,
		GLSurfaceView.Renderer, net.rbgrn.gl.Renderer {

	long scrollOffset;
	boolean surfaceReady;
	int surfaceWidth;
	int surfaceHeight;
	GL10 gl;
	private String units;
	private int animationInterval;
	public String folders = "";
	boolean localFoldersEnabled = true;
	boolean picasaEnabled = false;
	String picasaTags = null;
	boolean needsReload = false;
	private int[] cropRect = new int[4];
	/**
	 * nextCubes holds replacements that are built completely before the old cube's textures are
	 * freed and the two are swapped.
	 */
	private CubeMesh[] cubes = new CubeMesh[10];
	private CubeMesh[] nextCubes = new CubeMesh[10];

	int textureWidth = 512;
	int textureHeight = 512;
	public boolean online = false;

	private long lastFrameTime = 0;
	private long currentTime = 0;
	/**
	 * Minimum milliseconds between frames, set to 1000 divided by the FPS limit after that limit
	 * is clamped to 15..60.
	 */
	private int frameDelayMs = 33;
	private long lastRefreshTime = 0;
	/**
	 * Starting at 0 means the first frame with a remote source enabled requests photos at once.
	 */
	long lastLoadTime = 0;

	private Random random = new Random();
	private int backgroundColor = 0x000000;
	public boolean uriChanged = true;
	public boolean textureReady = false;
	boolean textureUploaded = false;
	private boolean enabled = true;

	String imageUri = "";
	String backgroundMode = "gray";

	private int textureId = -1;
	private CubeWallpaperService wallpaperService = null;
	Context context = null;

	boolean clearTexture = false;

	public boolean refreshRequested = false;
	public boolean onlyFeatured = false;
	public boolean useTags = false;
	boolean instagramEnabled = false;

	/**
	 * For each cube: the keyframe being left, the one being approached, and the one after it, each
	 * with an absolute time in milliseconds.
	 */
	private Keyframe[][] keyframes = new Keyframe[10][3];

	/**
	 * 61 pixel arrays. onDrawFrame uploads index 60 as the background, and loadInitialFrames and
	 * assignFrames fill indices below 60.
	 */
	TexturePixels[] frames = new TexturePixels[61];
	/**
	 * Below 2, frames and cubes are rebuilt from the start. In later phases loadedCount marks the
	 * end of the newest six-frame batch.
	 */
	int phase = 0;
	int loadedCount = 0;
	int frameCount = 60;
	/**
	 * While true, loadInitialFrames, startLoading and the cube rebuild in onDrawFrame all skip
	 * their work.
	 */
	boolean loading = false;
	AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

	private SharedPreferences prefs;

	private final Handler uiHandler = new RendererHandler(this);
	private float cameraZ = -3.5f;

	private float speed = 0.1f;
	private int gap = 10;
	ArrayList bitmaps = null;
	ArrayList pendingBitmaps = null;

	/**
	 * Links itself to the wallpaper service and listens to its settings. Calling
	 * onSharedPreferenceChanged with a null key reads every setting once. refreshRequested is left
	 * true so the first onDrawFrame starts a load.
	 */
	public FlyingPhotosRenderer(CubeWallpaperService context) {
		super();
		wallpaperService = context;
		context.renderer = this;
		this.context = context;
		prefs = context.getSharedPreferences("sampleappscubewallpapersettings", 0);
		prefs.registerOnSharedPreferenceChangeListener(this);

		onSharedPreferenceChanged(prefs, null);
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new TexturePixels();
		}
		loadInitialFrames();
		pendingBitmaps = new ArrayList(1);
		loading = false;
		refreshRequested = true;

	}

	/**
	 * Same setup as the service constructor, but it reads a separate preferences file and links no
	 * service. It also seeds lastFrameTime; the other constructor leaves it at 0, so that
	 * renderer's first frame never sleeps.
	 */
	public FlyingPhotosRenderer(Context context) {
		super();
		this.context = context;
		lastFrameTime = System.currentTimeMillis();

		prefs = context.getSharedPreferences("sampleappsflyingphotoswallpapersettingsfullscreen", 0);
		prefs.registerOnSharedPreferenceChangeListener(this);

		onSharedPreferenceChanged(prefs, null);

		for (int i = 0; i < frames.length; i++) {
			frames[i] = new TexturePixels();
		}

		loadInitialFrames();
		pendingBitmaps = new ArrayList(1);
		loading = false;
		refreshRequested = true;
	}

	/**
	 * The result ends in a slash because CacheCleaner appends file names straight onto it.
	 */
	String getCacheFolder() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
				+ context.getPackageName() + "/cache/picasa/";
	}

	/**
	 * Clearing the old list doesn't recycle its bitmaps. size is only the new list's initial
	 * capacity, not a limit.
	 */
	private void resetBitmaps(int size) {
		if (bitmaps != null) {
			bitmaps.clear();
		}
		bitmaps = new ArrayList(size);

	}

	/**
	 * Turns a photo into a textureSize-square pixel array: the photo is drawn unscaled, flipped
	 * and color-swapped, or a gray fill is used when b is null. Both bitmaps are recycled, so
	 * callers must not use b afterwards. If createBitmap returns null, texturePixels keeps its old
	 * pixels.
	 */
	private static void fillFrame(Bitmap b, TexturePixels texturePixels) {
		Bitmap resultBitmap = Bitmap.createBitmap(TextureConstants.textureSize, TextureConstants.textureSize,
				Bitmap.Config.RGB_565);
		if (null != resultBitmap) {
			Canvas canvas = new Canvas(resultBitmap);
			Paint paint = new Paint();
			// smooth the bitmap when it is scaled
			paint.setFilterBitmap(true);
			if (b != null) {
				Matrix flip = new Matrix();
				flip.setScale(1f, -1f);
				// Maps each row y to height minus y, so the image lands upside down in rows 0 to
				// height; GL texture rows run from the bottom up.
				flip.postTranslate(0f, b.getHeight());
				// swap the red and blue channels for the texture upload
				float mx[] = new float[] { 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0 };
				ColorMatrix cm = new ColorMatrix(mx);
				ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
				paint.setColorFilter(f);
				canvas.drawBitmap(b, flip, paint);
			} else {
				canvas.drawARGB(0xff, 0x7f, 0x7f, 0x7f);
			}
			int[] rawImage = new int[TextureConstants.textureSize * TextureConstants.textureSize];
			resultBitmap.getPixels(rawImage, 0, TextureConstants.textureSize, 0, 0, TextureConstants.textureSize,
					TextureConstants.textureSize);
			resultBitmap.recycle();
			if (null != b) {
				b.recycle();
			}
			texturePixels.pixels = rawImage;
		}
	}

	/**
	 * Like fillFrame, but it first stretches the bitmap to textureWidth by textureHeight, ignoring
	 * aspect ratio: a 1024x768 photo is scaled by 0.5 and about 0.667. The output is always 512 by
	 * 512, the size onDrawFrame uploads for the background. A zero width or height gives the gray
	 * fill.
	 */
	void fillScaledFrame(Bitmap bitmap, TexturePixels texturePixels) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix scale = new Matrix();
		scale.postScale((float) textureWidth / width, (float) textureHeight / height);
		Bitmap scaled;
		if (width > 0 && height > 0) {
			scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, scale, true);
		} else {
			scaled = null;
		}
		Bitmap resultBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);
		if (null != resultBitmap) {
			Canvas canvas = new Canvas(resultBitmap);
			Paint paint = new Paint();
			if (scaled != null) {
				Matrix flip = new Matrix();
				flip.setScale(1f, -1f);
				flip.postTranslate(0f, scaled.getHeight());
				// swap the red and blue channels for the texture upload
				float mx[] = new float[] { 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0 };
				ColorMatrix cm = new ColorMatrix(mx);
				paint.setColorFilter(new ColorMatrixColorFilter(cm));
				canvas.drawBitmap(scaled, flip, paint);
			} else {
				canvas.drawARGB(0xff, 0x7f, 0x7f, 0x7f);
			}
			int[] rawImage = new int[512 * 512];
			resultBitmap.getPixels(rawImage, 0, 512, 0, 0, 512, 512);
			resultBitmap.recycle();
			if (null != bitmap) {
				bitmap.recycle();
			}
			texturePixels.pixels = rawImage;
		}
	}

	/**
	 * textureId keeps its value afterwards, so a caller wanting a new texture must generate one.
	 */
	private void deleteTexture(GL11 gl) {
		if (textureId != -1) {
			gl.glDeleteTextures(1, new int[] { textureId }, 0);
		}
	}

	/**
	 * Converts the first six loaded bitmaps into frame arrays. Phases 0 and 1 write frames 0 to 5;
	 * phases 2 and 3 write frames loadedCount-6 to loadedCount-1, so loadedCount 18 gives frames
	 * 12 to 17. Other phases write nothing. For phases 0 to 3, bitmaps must hold at least six
	 * entries.
	 */
	void assignFrames() {
		int limit = 0;
		switch (phase) {
		case 0:
			limit = 6;
			break;
		case 1:
			limit = 6;
			break;
		case 2:
			limit = 6;
			break;
		case 3:
			limit = 6;
			break;
		default:
			limit = 0;
			break;
		}

		for (int i = 0; i < limit; i++) {
			if (phase < 2) {
				fillFrame((Bitmap) bitmaps.get(i), frames[i]);
			} else {
				fillFrame((Bitmap) bitmaps.get(i), frames[loadedCount + i - 6]);
			}
		}
	}

	/**
	 * loading is set before the thread starts, so a second call in the meantime starts nothing.
	 */
	public final void startLoading(GL10 gl) {
		this.gl = gl;
		if (!this.loading) {
			this.loading = true;
			new Thread(new LoadStarter(this)).start();
		}
	}

	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	public final boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {

			return true;
		}

		return false;
	}

	/**
	 * Synchronously loads one photo and copies it into frames 0 to 59, so every cube face has an
	 * image before batched loads replace them. Frame 60 is left untouched. Sets phase 1 so the
	 * next rebuild in onDrawFrame replaces all ten cubes. It does nothing if a load is already
	 * running.
	 */
	public final void loadInitialFrames() {

		if (this.loading) {
			return;
		}
		loading = true;
		resetBitmaps(1);
		phase = 1;
		PhotoFeed s = new PhotoFeed(this.context, this.bitmaps, 1, TextureConstants.textureSize,
				TextureConstants.textureSize);
		s.folders = this.folders;
		s.localFoldersEnabled = this.localFoldersEnabled;
		s.picasaEnabled = this.picasaEnabled;
		s.picasaTags = this.picasaTags;
		s.loadPhotos();
		fillFrame((Bitmap) bitmaps.get(0), frames[0]);
		// start every frame with a copy of the first photo
		for (int i = 1; i < 60; i++) {
			frames[i].pixels = frames[0].pixels.clone();

		}
		this.loading = false;

	}

	public final void onDrawFrame(GL10 gl) {

		currentTime = System.currentTimeMillis();
		long delta = currentTime - lastFrameTime;
		// limit the frame rate
		if (delta < frameDelayMs && delta > 0) {
			// Sleeps for the rest of the frame budget: with frameDelayMs 33 and 10 ms since the
			// last frame, it sleeps 23 ms. A zero or negative delta skips the sleep.
			try {
				Thread.sleep(frameDelayMs - delta);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		lastFrameTime = System.currentTimeMillis();
		// Components run 0 to 255 and are divided by 255 for glClearColor. The preference default
		// 0x000001 clears to nearly black.
		int red = Color.red(backgroundColor);
		int green = Color.green(backgroundColor);
		int blue = Color.blue(backgroundColor);
		long newTime = new Date().getTime();
		// A zero lastRefreshTime means the 60-second refresh timer starts from this frame.
		if (lastRefreshTime == 0) {
			lastRefreshTime = newTime;
		}
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glClearColor(red / 255.0f, green / 255.0f, blue / 255.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		if (clearTexture) {
			deleteTexture((GL11) gl);
			clearTexture = false;
		}
		// Runs once for each time textureReady is set while textureUploaded is false. Any earlier
		// texture is freed first.
		if (textureReady && !textureUploaded) {

			GL11 gl11 = (GL11) gl;

			deleteTexture(gl11);

			int ids[] = new int[1];
			gl11.glGenTextures(1, ids, 0);
			textureId = ids[0];
			gl11.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

			// frames[60].pixels must hold textureWidth times textureHeight ints, 262144 for 512 by
			// 512.
			IntBuffer texData = IntBuffer.wrap(frames[60].pixels);

			texData.position(0);
			gl11.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, textureWidth, textureHeight, 0, GL10.GL_RGBA,
					GL10.GL_UNSIGNED_BYTE, texData);
			gl11.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl11.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			textureUploaded = true;

		}

		// draw the background image over the whole surface
		if (textureUploaded) {
			try {
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
				// Depth testing is off while the background is drawn, and the depth buffer is
				// cleared afterwards, so the background never hides a cube.
				gl.glDisable(GL10.GL_DEPTH_TEST);
				cropRect[0] = 0;
				cropRect[1] = 3;
				cropRect[2] = textureWidth;
				cropRect[3] = textureHeight;

				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

				((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
				((GL11Ext) gl).glDrawTexiOES(0, 0, 0, surfaceWidth, surfaceHeight);
				gl.glEnable(GL10.GL_DEPTH_TEST);
				gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);
				gl.glLoadIdentity();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glColor4f(0.7f, 0.7f, 0.7f, 1.0f);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glPushMatrix();
		gl.glPopMatrix();

		// build new cubes from the loaded textures
		if (bitmaps.size() > 0 && !loading) {
			loading = true;
			// Phase 1 rebuilds all ten cubes. Each old cube's textures are freed only after every
			// new cube has been constructed.
			if (phase == 1) {
				for (int k1 = 0; k1 < 10; k1++) {
					try {
						nextCubes[k1] = new CubeMesh(gl, frames, k1);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
				// free old textures
				for (int j1 = 0; j1 < 10; j1++) {
					try {
						cubes[j1].deleteTextures(gl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					cubes[j1] = nextCubes[j1];
					nextCubes[j1] = null;
				}
			} else {
				try {
					// Later phases replace one cube per batch. loadedCount 18 gives cube 2, the
					// same count assignFrames used to pick frames 12 to 17.
					int x = (loadedCount / 6) - 1;
					nextCubes[x] = new CubeMesh(gl, frames, x);
				} catch (Exception e) {
					e.printStackTrace();

				}

				int x = (loadedCount / 6) - 1;
				// free old textures
				try {
					cubes[x].deleteTextures(gl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cubes[x] = nextCubes[x];

				nextCubes[x] = null;

				// Requests another load while loadedCount is below 60: 54 gives cube 8 and a
				// request, while 60 gives cube 9 and none.
				if (loadedCount / 6 - 1 < 9) {
					refreshRequested = true;
				}

			}
			// Recycling and emptying the list makes this block run once per loaded batch, until
			// bitmaps is filled again.
			for (Object bmp : bitmaps) {
				if (bmp != null) {
					((Bitmap) bmp).recycle();
				}
			}
			bitmaps.clear();

			loading = false;
		}

		// Integer division means at least 60000 ms must pass; a refresh request skips the wait.
		if ((newTime - lastRefreshTime) / 1000 >= 60 || refreshRequested) {
			lastRefreshTime = newTime;
			refreshRequested = false;
			startLoading(gl);
		}

		// Remote photos are requested at most once every 60 seconds, and only while Picasa or
		// Instagram is enabled. Results are handed to PhotoFeedCallback.
		if ((newTime - lastLoadTime) / 1000 >= 60) {
			if (picasaEnabled || instagramEnabled) {
				PhotoFeed s = new PhotoFeed(this.context, this.bitmaps, 60, TextureConstants.textureSize,
						TextureConstants.textureSize);
				s.folders = this.folders;
				s.localFoldersEnabled = this.localFoldersEnabled;
				s.picasaEnabled = this.picasaEnabled;
				s.picasaTags = this.picasaTags;
				this.online = this.isOnline();
				s.online = this.online;

				s.remoteEnabled = (this.picasaEnabled || this.instagramEnabled);
				s.picasaEnabled = this.picasaEnabled;
				s.instagramEnabled = this.instagramEnabled;
				s.picasaTags = this.picasaTags;

				s.useTags = this.useTags;
				s.onlyFeatured = this.onlyFeatured;

				// The shared static load flags are reset so this request starts in the not-started
				// state.
				PhotoFeed.loadStarted = false;
				PhotoFeed.loadFinished = false;
				s.loadPhotosAsync(new PhotoFeedCallback(this));
				lastLoadTime = newTime;
			}
		}

		for (int i1 = 0; i1 < 10; i1++) {

			// p only holds the interpolated pose for this frame.
			Keyframe p = new Keyframe(this);
			long elapsed = (new Date()).getTime();
			// create the keyframes that do not exist yet
			if (keyframes[i1][0] == null || keyframes[i1][1] == null || keyframes[i1][2] == null) {

				// Keyframe 1 falls 7 to 12 s after now (7000 plus 0 to 4999 ms), and keyframe 2
				// another 7 to 12 s later. x and y range from -2 to 2, z from -1.5 to 1.5, and
				// rotations from 0 to 360 degrees.
				keyframes[i1][0] = new Keyframe(this);
				keyframes[i1][1] = new Keyframe(this);
				keyframes[i1][2] = new Keyframe(this);
				keyframes[i1][0].time = elapsed;
				keyframes[i1][0].rotationX = random.nextFloat() * 360;
				keyframes[i1][0].rotationZ = random.nextFloat() * 360;
				keyframes[i1][0].rotationY = random.nextFloat() * 360;
				keyframes[i1][0].x = random.nextFloat() * 4.0f - 2.0f;
				keyframes[i1][0].y = random.nextFloat() * 4.0f - 2.0f;
				keyframes[i1][0].z = random.nextFloat() * 3.0f - 1.5f;

				keyframes[i1][1].time = 7000 + elapsed + random.nextInt(5000);
				keyframes[i1][1].rotationX = random.nextFloat() * 360;
				keyframes[i1][1].rotationZ = random.nextFloat() * 360;
				keyframes[i1][1].rotationY = random.nextFloat() * 360;
				keyframes[i1][1].x = random.nextFloat() * 4.0f - 2.0f;
				keyframes[i1][1].y = random.nextFloat() * 4.0f - 2.0f;
				keyframes[i1][1].z = random.nextFloat() * 3.0f - 1.5f;

				keyframes[i1][2].time = keyframes[i1][1].time + 7000 + random.nextInt(5000);
				keyframes[i1][2].rotationX = random.nextFloat() * 360;
				keyframes[i1][2].rotationZ = random.nextFloat() * 360;
				keyframes[i1][2].rotationY = random.nextFloat() * 360;
				keyframes[i1][2].x = random.nextFloat() * 4.0f - 2.0f;
				keyframes[i1][2].y = random.nextFloat() * 4.0f - 2.0f;
				keyframes[i1][2].z = random.nextFloat() * 3.0f - 1.5f;

			}
			if (elapsed > keyframes[i1][2].time) {
				// past the last keyframe, generate all three again
				keyframes[i1][0].time = elapsed;
				keyframes[i1][0].rotationX = random.nextFloat() * 360;
				keyframes[i1][0].rotationZ = random.nextFloat() * 360;
				keyframes[i1][0].rotationY = random.nextFloat() * 360;
				keyframes[i1][0].x = random.nextFloat() * 4.0f - 2.0f;
				keyframes[i1][0].y = random.nextFloat() * 4.0f - 2.0f;
				keyframes[i1][0].z = random.nextFloat() * 3.0f - 1.5f;

				keyframes[i1][1].time = 7000 + elapsed + random.nextInt(5000);
				keyframes[i1][1].rotationX = random.nextFloat() * 360;
				keyframes[i1][1].rotationZ = random.nextFloat() * 360;
				keyframes[i1][1].rotationY = random.nextFloat() * 360;
				keyframes[i1][1].x = random.nextFloat() * 4.0f - 2.0f;
				keyframes[i1][1].y = random.nextFloat() * 4.0f - 2.0f;
				keyframes[i1][1].z = random.nextFloat() * 3.0f - 1.5f;

				keyframes[i1][2].time = keyframes[i1][1].time + 7000 + random.nextInt(5000);
				keyframes[i1][2].rotationX = random.nextFloat() * 360;
				keyframes[i1][2].rotationZ = random.nextFloat() * 360;
				keyframes[i1][2].rotationY = random.nextFloat() * 360;
				keyframes[i1][2].x = random.nextFloat() * 4.0f - 2.0f;
				keyframes[i1][2].y = random.nextFloat() * 4.0f - 2.0f;
				keyframes[i1][2].z = random.nextFloat() * 3.0f - 1.5f;

			}

			if (elapsed > keyframes[i1][1].time) {
				// shift the second and third keyframes down and generate a new third one

				keyframes[i1][0] = keyframes[i1][1];
				keyframes[i1][1] = keyframes[i1][2];
				keyframes[i1][2] = new Keyframe(this);
				// The new third keyframe is fixed at 20 s from now. After these checks keyframe
				// 0's time is at or before now and keyframe 1's is later, so the fraction below
				// stays near 0..1.
				keyframes[i1][2].time = elapsed + 20000;
				keyframes[i1][2].rotationX = random.nextFloat() * 360;
				keyframes[i1][2].rotationZ = random.nextFloat() * 360;
				keyframes[i1][2].rotationY = random.nextFloat() * 360;
				keyframes[i1][2].x = random.nextFloat() * 4.0f - 2.0f;
				keyframes[i1][2].y = random.nextFloat() * 4.0f - 2.0f;
				keyframes[i1][2].z = random.nextFloat() * 3.0f - 1.5f;

			}

			// interpolate

			elapsed = (new Date()).getTime();

			// pel is the fraction of the way from keyframe 0 to keyframe 1, eased by
			// AccelerateDecelerateInterpolator: 2.5 s into a 10 s segment gives 0.25, eased to
			// about 0.15. Angles interpolate linearly, so going from 350 to 10 turns back 340
			// degrees.
			float pel = (float) (elapsed - keyframes[i1][0].time)
					/ (float) ((keyframes[i1][1].time - keyframes[i1][0].time));
			pel = interpolator.getInterpolation(pel);

			p.rotationX = keyframes[i1][0].rotationX + (keyframes[i1][1].rotationX - keyframes[i1][0].rotationX) * pel;
			p.rotationZ = keyframes[i1][0].rotationZ + (keyframes[i1][1].rotationZ - keyframes[i1][0].rotationZ) * pel;
			p.rotationY = keyframes[i1][0].rotationY + (keyframes[i1][1].rotationY - keyframes[i1][0].rotationY) * pel;

			p.x = keyframes[i1][0].x + (keyframes[i1][1].x - keyframes[i1][0].x) * pel;
			p.y = keyframes[i1][0].y + (keyframes[i1][1].y - keyframes[i1][0].y) * pel;
			p.z = keyframes[i1][0].z + (keyframes[i1][1].z - keyframes[i1][0].z) * pel;

			gl.glPushMatrix();

			// Scaling by 1.5 and pushing back 5 units puts x and y in -3..3 and z in -7.25..-2.75,
			// in front of the camera.
			gl.glTranslatef(p.x * 1.5f, p.y * 1.5f, p.z * 1.5f - 5.0f);
			gl.glRotatef(p.rotationX, 1.0F, 0.0F, 0.0F);// rotate x
			gl.glRotatef(p.rotationZ, 0.0F, 0.0F, 1.0F);// rotate z
			gl.glRotatef(p.rotationY, 0.0F, 1.0F, 0.0F);// rotate y

			cubes[i1].draw(gl);

			gl.glPopMatrix();

		}
	}

	/**
	 * Reads every setting on each call whatever the key. Each new value is compared with its field
	 * before being stored, and that comparison decides what to reset.
	 */
	public final void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences,
			String key) {
		boolean reloadHost = false;
		this.units = sharedPreferences.getString("pref_Units", "minutes");
		this.animationInterval = sharedPreferences.getInt("pref_AnimationInterval", 1);
		if (this.animationInterval <= 0) {
			this.animationInterval = 1;
		}
		String newFolders = sharedPreferences.getString("pref_folders", "");
		// Folder lists are compared ignoring case, so a change of case alone triggers no reload.
		if (folders != null && !folders.equalsIgnoreCase(newFolders)) {
			needsReload = true;
			refreshRequested = true;
		}

		this.folders = newFolders;
		boolean newLocalFolders = sharedPreferences.getBoolean("localFoldersEnabled", true);

		if (newLocalFolders != localFoldersEnabled) {
			needsReload = true;
			refreshRequested = true;
		}
		localFoldersEnabled = newLocalFolders;

		boolean newInstagramEnabled = sharedPreferences.getBoolean("instagramEnabled", false);
		if (newInstagramEnabled != instagramEnabled) {
			needsReload = true;
			// Turning an online source on or off counts as a host change, which starts the cache
			// cleaner below.
			reloadHost = true;
		}
		instagramEnabled = newInstagramEnabled;

		boolean newPicasaEnabled = sharedPreferences.getBoolean("picasaEnabled", false);
		if (newPicasaEnabled != picasaEnabled) {
			needsReload = true;
			reloadHost = true;
		}

		picasaEnabled = newPicasaEnabled;
		String newPicasaTags = sharedPreferences.getString("picasaTags", "");
		// onlyFeatured starts false, so on the constructor's first call the default true here
		// differs and the cleaner starts unless false is stored. picasaTags starts null, which
		// skips the tag comparison.
		boolean onlyOne = sharedPreferences.getBoolean("pref_OnlyFeaturedFotos", true);
		boolean newUseTags = sharedPreferences.getBoolean("pref_UseTags", false);
		// the online sources changed, so the downloaded photos are cleared
		if ((picasaTags != null && !newPicasaTags.equalsIgnoreCase(picasaTags))
				|| onlyOne != onlyFeatured
				|| newUseTags != useTags || reloadHost) {
			new Thread(new CacheCleaner(this)).start();
		}

		picasaTags = sharedPreferences.getString("picasaTags", "");
		onlyFeatured = sharedPreferences.getBoolean("pref_OnlyFeaturedFotos", true);
		useTags = sharedPreferences.getBoolean("pref_UseTags", false);
		int fpsLimit = sharedPreferences.getInt("pref_FpsLimit", 60);
		// Clamped to 15..60 before becoming a delay: 60 gives 16 ms, 30 gives 33 ms, and 15 gives
		// 66 ms.
		fpsLimit = fpsLimit < 15 ? 15 : fpsLimit;
		frameDelayMs = 1000 / (fpsLimit > 60 ? 60 : fpsLimit);
		this.backgroundColor = sharedPreferences.getInt("pref_BackgroundColor", 0x000001);
		backgroundMode = sharedPreferences.getString("pref_BackGrounds", "gray");
		String oldUri = imageUri;
		imageUri = sharedPreferences.getString("pref_imageURI", "");
		// A new image URI resets both texture flags, so no background is uploaded until
		// textureReady becomes true again.
		if (!oldUri.equals(imageUri)) {
			needsReload = true;
			refreshRequested = true;
			uriChanged = true;
			textureReady = false;
			textureUploaded = false;
		}

		// The next frame sees 0 and restarts the 60-second refresh timer from that frame.
		lastRefreshTime = 0;
	}

	/**
	 * Sets the viewport and a perspective frustum for the new size. It may also shrink the shared
	 * TextureConstants.textureSize that later fillFrame and PhotoFeed calls use.
	 */
	public final void onSurfaceChanged(GL10 gl, int width,
			int height) {
		surfaceWidth = width;
		this.surfaceHeight = height;
		// smaller screens get smaller textures
		int maxSide = Math.max(surfaceWidth, surfaceHeight);
		// A largest side below 500 gives 32 and below 1200 gives 64; otherwise the size is left as
		// it was, and neither branch ever raises it. 480x800 gives 64, while 1080x1920 keeps the
		// current size.
		if (maxSide < 1200) {
			TextureConstants.textureSize = 64;
		}
		if (maxSide < 500) {
			TextureConstants.textureSize = 32;
		}

		gl.glViewport(0, 0, surfaceWidth, surfaceHeight);

		float nearPlane = 0.01f;

		gl.glMatrixMode(GL10.GL_PROJECTION);

		double startAngle = 35d;

		// The 35 degree angle spans the width. tan(17.5 degrees) is about 0.315, giving a half
		// width near 0.00315 at the 0.01 near plane. The half height is that divided by the aspect
		// ratio, about 0.0056 for 1080x1920.
		float yAngle = (float) Math.tan(Math.toRadians(startAngle) / 2);
		float sideOffset = nearPlane * yAngle;
		float aspectRatio = (float) width / height;
		float topOffset = sideOffset / aspectRatio;
		gl.glLoadIdentity();
		gl.glFrustumf(-sideOffset, sideOffset, -topOffset, topOffset, nearPlane, 100.0f);

	}

	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		surfaceReady = true;

		// Cubes are built from loaded photos only the first time. A recreated surface comes with a
		// new GL context that holds none of the old textures, so the cubes are rebuilt from their
		// frames and the background is uploaded again.
		if (cubes[0] == null) {
			// With no bitmaps waiting, 60 photos load synchronously and assignFrames puts the
			// first six into frames before the cubes are built.
			if (bitmaps.size() == 0) {
				resetBitmaps(60);
				PhotoFeed s = new PhotoFeed(this.context, this.bitmaps, 60,
						TextureConstants.textureSize, TextureConstants.textureSize);
				s.folders = this.folders;
				s.localFoldersEnabled = this.localFoldersEnabled;
				s.picasaEnabled = this.picasaEnabled;
				s.picasaTags = this.picasaTags;
				s.loadPhotos(TextureConstants.textureSize, TextureConstants.textureSize, "one");
				assignFrames();
			}
			try {
				for (int i = 0; i < 10; i++) {
					cubes[i] = new CubeMesh(gl, frames, i);
				}
				for (Object bmp : bitmaps) {
					if (bmp != null) {
						((Bitmap) bmp).recycle();
					}
				}
				bitmaps.clear();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			for (int i = 0; i < 10; i++) {
				cubes[i] = new CubeMesh(gl, frames, i);
			}
			textureId = -1;
			textureUploaded = false;
		}
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		// onDrawFrame replaces this clear color every frame with the background color.
		gl.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

	}

}
