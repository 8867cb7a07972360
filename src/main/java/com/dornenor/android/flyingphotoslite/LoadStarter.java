package com.dornenor.android.flyingphotoslite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Loads the photos of the next cube into the renderer's bitmaps and frames, and the picked
 * background image when it changed. onDrawFrame builds the cube once loading is cleared.
 */
final class LoadStarter implements Runnable {
	final FlyingPhotosRenderer renderer;

	LoadStarter(FlyingPhotosRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public final void run() {
		try {
			// A settings change, or a pass past the last cube, starts again at cube 0.
			if (renderer.needsReload || renderer.loadedCount >= 60) {
				renderer.needsReload = false;
				renderer.loadedCount = 0;
			}
			// Six photos per pass, one per face; 60 is ten cubes of six faces.
			PhotoFeed s = new PhotoFeed(renderer.context, renderer.bitmaps, 6, TextureConstants.textureSize,
					TextureConstants.textureSize);
			s.folders = renderer.folders;
			s.localFoldersEnabled = renderer.localFoldersEnabled;
			s.picasaEnabled = renderer.picasaEnabled;
			s.instagramEnabled = renderer.instagramEnabled;
			s.loadPhotos();
			renderer.phase = 2;
			renderer.loadedCount += 6;
			renderer.assignFrames();
			if (renderer.uriChanged) {
				renderer.uriChanged = false;
				// An empty URI clears the background texture instead of decoding anything.
				if (renderer.imageUri.length() == 0) {
					renderer.clearTexture = true;
				} else {
					InputStream in = renderer.context.getContentResolver().openInputStream(Uri.parse(renderer.imageUri));
					Bitmap b = BitmapFactory.decodeStream(in);
					in.close();
					// An image that cannot be decoded leaves the old background in place.
					if (b != null) {
						// Frame 60 comes after the 60 cube faces and holds the background.
						renderer.fillScaledFrame(b, renderer.frames[60]);
						renderer.textureReady = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared last, even after an exception, so onDrawFrame never waits forever and never sees
		// frames still being filled.
		renderer.loading = false;
	}
}
