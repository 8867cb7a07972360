// Stand-in for the device's OpenGL ES 1.x, which Robolectric does not run: one object that is
// GL10, GL11 and GL11Ext, hands out texture ids from glGenTextures, counts the calls made to it by
// name (what a run can check of a frame), and otherwise does nothing.
package standin;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class StandInGL {

	private static final Map<String, Integer> calls = new ConcurrentHashMap<>();
	private static int lastTextureId = 0;

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class, GL11Ext.class }, (proxy, method, args) -> {
					calls.merge(method.getName(), 1, Integer::sum);
					if (method.getName().equals("glGenTextures")) {
						int n = (Integer) args[0];
						for (int i = 0; i < n; i++) {
							if (args[1] instanceof int[]) {
								((int[]) args[1])[(Integer) args[2] + i] = ++lastTextureId;
							} else {
								IntBuffer ids = (IntBuffer) args[1];
								ids.put(ids.position() + i, ++lastTextureId);
							}
						}
					}
					Class<?> type = method.getReturnType();
					// Queries answer 0, false or null, so glIsEnabled stays false even after
					// glEnable, unlike real GL.
					return type == int.class ? 0 : type == boolean.class ? false : null;
				});
	}

	/** How often a GL method was called since the last reset. */
	public static int count(String method) {
		return calls.getOrDefault(method, 0);
	}

	public static void reset() {
		calls.clear();
	}
}
