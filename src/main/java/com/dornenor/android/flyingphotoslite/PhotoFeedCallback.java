package com.dornenor.android.flyingphotoslite;

/**
 * Marks the online fetch as finished and asks the renderer for a load, so the downloaded photos
 * reach the cubes.
 */
final class PhotoFeedCallback implements FinishedCallback {
	final FlyingPhotosRenderer renderer;

	PhotoFeedCallback(FlyingPhotosRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public final void onFinished() {
		// This only sets flags, so it may run on any thread; the renderer acts on the request
		// later.
		PhotoFeed.loadFinished = true;
		renderer.refreshRequested = true;
	}
}
