package surface;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the system's surface compositor, which Robolectric lacks: Robolectric's holder of a
 * SurfaceView hands out no canvas, so a view that draws (and reports what it shows) from its
 * surface never does. attach gives the view a holder whose canvas takes the drawing and drops it.
 */
public final class SurfaceCanvas {
    private SurfaceCanvas() {
    }

    public static void attach(SurfaceView view) {
        ShadowSurfaceView shadow = shadowOf(view);
        CanvasHolder holder = new CanvasHolder();
        for (SurfaceHolder.Callback callback : shadow.getFakeSurfaceHolder().getCallbacks()) {
            holder.addCallback(callback);
        }
        ReflectionHelpers.setField(shadow, "fakeSurfaceHolder", holder);
    }

    static class CanvasHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        private final Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

        @Override
        public Canvas lockCanvas() {
            return new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }
    }
}
