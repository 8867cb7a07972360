// Stand-in for the renderer interface of the outside GL live-wallpaper library, which no registry
// serves: the three calls its engine makes on a renderer.
package net.rbgrn.gl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface Renderer {
	void onSurfaceCreated(GL10 gl, EGLConfig config);

	void onSurfaceChanged(GL10 gl, int width, int height);

	void onDrawFrame(GL10 gl);
}
