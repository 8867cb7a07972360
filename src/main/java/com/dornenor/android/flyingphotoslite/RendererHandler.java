package com.dornenor.android.flyingphotoslite;

import android.os.Handler;

/**
 * The renderer's handler on the thread that created it.
 */
final class RendererHandler extends Handler {
	final FlyingPhotosRenderer renderer;

	/**
	 * There is no handleMessage here, so only posted runnables run, on the creating thread.
	 */
	RendererHandler(FlyingPhotosRenderer renderer) {
		this.renderer = renderer;
	}
}
