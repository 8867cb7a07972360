package com.dornenor.android.flyingphotoslite;

/**
 * One point of a cube's path: when the cube is there, where, and how it is turned.
 */
final class Keyframe {
	final FlyingPhotosRenderer renderer;
	long time;
	float x;
	float y;
	float z;
	float rotationX;
	float rotationY;
	float rotationZ;

	/**
	 * Only the renderer is fixed; every other field starts at zero.
	 */
	Keyframe(FlyingPhotosRenderer renderer) {
		this.renderer = renderer;
	}
}
