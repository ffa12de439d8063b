package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.draratro.songpal.ev.app.EvPluginMainActivity;
import connection.ConnectionController;
import support.PluginRun;

/**
 * Starts the plug-in under Robolectric, which is the host here, and does the host's part: puts the
 * host app and car-audio device stand-ins in place, grants the Bluetooth permissions as a user
 * would, builds EvPluginMainActivity as Android does and runs its looper until the tabs show. It
 * prints the connection events and the tabs it sees and writes target/screenshot.png.
 * Run: mvn test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        PluginRun run = new PluginRun();
        EvPluginMainActivity activity = run.start();
        Field field = EvPluginMainActivity.class.getDeclaredField("pluginManager");
        field.setAccessible(true);
        ((ConnectionController) field.get(activity)).addListener(state -> System.out.println("connection event " + state));
        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        run.runUntil(() -> shadowOf(tabs).getSpecByTag("fad_bal") != null || shadowOf(tabs).getSpecByTag("listening_position") != null, 20000);
        run.idle();
        if (tabs.getCurrentTabTag() != null && tabs.getCurrentTabTag().equals("fad_bal")) {
            gl.NoGl.surfaceReady(activity.findViewById(com.draratro.songpal.ev.R.id.TouchArea), "mRenderer");
        }
        // the shown tab loads its values from the device
        support.Loopers.runFor(1000);
        run.idle();
        for (String tag : new String[] {"fad_bal", "listening_position"}) {
            if (shadowOf(tabs).getSpecByTag(tag) != null) {
                System.out.println("tab " + tag);
            }
        }
        System.out.println("current tab " + tabs.getCurrentTabTag());
        screenshot(activity.getWindow().getDecorView(), new File("target/screenshot.png"));
        run.close();
    }

    private static void screenshot(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file.getAbsolutePath());
    }
}
