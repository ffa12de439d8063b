package gl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in part: GLUtils without a GPU; uploading a bitmap as a texture does nothing.
 * Registered in robolectric.properties.
 */
@Implements(GLUtils.class)
public class GlUtilsShadow {
    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
    }
}
