package gl;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the GPU, which Robolectric lacks: a GL10/GL11 whose calls do nothing and return
 * zero, and which reports GL_INVALID_OPERATION from glGetError, as it reads no matrices back (so a
 * renderer uses the matrices it tracks itself); and the GL thread's part of making a renderer's surface callbacks with the view's size, so that
 * the project's renderer code runs.
 */
public final class NoGl {
    private NoGl() {
    }

    public static final GL10 GL = (GL10) Proxy.newProxyInstance(NoGl.class.getClassLoader(),
            new Class<?>[] {GL10.class, GL11.class}, (proxy, method, args) -> {
                if (method.getName().equals("glGetError")) return GL10.GL_INVALID_OPERATION;
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return false;
                if (type == int.class) return 0;
                if (type == float.class) return 0f;
                return null;
            });

    /** Makes the surface callbacks the GL thread would make for the view's renderer. */
    public static GLSurfaceView.Renderer surfaceReady(GLSurfaceView view, String rendererField) {
        try {
            Field field = view.getClass().getDeclaredField(rendererField);
            field.setAccessible(true);
            GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
            renderer.onSurfaceCreated(GL, null);
            renderer.onSurfaceChanged(GL, view.getWidth(), view.getHeight());
            return renderer;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
