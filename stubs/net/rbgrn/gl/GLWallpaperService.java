// Stand-in for the outside GL live-wallpaper library's service base class. The library runs a GL
// thread on the wallpaper's surface; this engine has no GL of its own and hands the renderer the
// stand-in GL on the surface events that Android's wallpaper host sends, one frame each time the
// host asks for a redraw. Each new surface gets a new stand-in GL, as the library makes a new GL
// context for it.
package net.rbgrn.gl;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL10;

import standin.StandInGL;

public abstract class GLWallpaperService extends WallpaperService {

	public class GLEngine extends Engine {
		private GL10 gl;
		private Renderer renderer;

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			gl = StandInGL.create();
			renderer.onSurfaceCreated(gl, null);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			renderer.onSurfaceChanged(gl, width, height);
		}

		@Override
		public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
			super.onSurfaceRedrawNeeded(holder);
			renderer.onDrawFrame(gl);
		}
	}
}
