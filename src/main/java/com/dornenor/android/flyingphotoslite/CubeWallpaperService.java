package com.dornenor.android.flyingphotoslite;

import net.rbgrn.gl.GLWallpaperService;

/**
 * The live wallpaper: each engine draws the cubes with its own renderer.
 */
public class CubeWallpaperService extends GLWallpaperService {

	/** The newest engine's renderer, set by the renderer itself. */
	FlyingPhotosRenderer renderer;

	@Override
	public Engine onCreateEngine() {
		GLEngine engine = new GLEngine();
		// Each engine gets a new renderer, so the newest engine's renderer replaces the older one
		// in the renderer field.
		engine.setRenderer(new FlyingPhotosRenderer(this));
		return engine;
	}
}
