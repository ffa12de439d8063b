package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import caraudio.CarAudioDevice;
import com.draratro.songpal.ev.app.EvPluginMainActivity;
import hostapp.HostApp;
import system.LinkServiceHost;

/**
 * The plug-in as the host starts it: Bluetooth on and its permissions granted as a user would,
 * the host app and the car-audio device stand-ins in place, and the main activity built as
 * Android builds it.
 */
public class PluginRun {
    public final Application app = RuntimeEnvironment.getApplication();
    public final CarAudioDevice device = new CarAudioDevice();
    public final LinkServiceHost services;
    public final HostApp host;
    public ActivityController<EvPluginMainActivity> controller;

    public PluginRun(boolean grantPermissions) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        if (grantPermissions) {
            shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT",
                    "android.permission.BLUETOOTH_SCAN", "android.permission.POST_NOTIFICATIONS");
        }
        services = new LinkServiceHost();
        host = new HostApp(app, device);
    }

    public PluginRun() {
        this(true);
    }

    public EvPluginMainActivity start() {
        controller = Robolectric.buildActivity(EvPluginMainActivity.class).create();
        // Android runs the link service the activity starts before the host's answers arrive.
        services.runRequests();
        controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        return controller.get();
    }

    /** Runs the main looper and Android's service requests until the condition holds. */
    public void runUntil(BooleanSupplier condition, long timeoutMillis) {
        Loopers.runUntil(() -> {
            services.runRequests();
            return condition.getAsBoolean();
        }, timeoutMillis);
    }

    public void runUntil(BooleanSupplier condition) {
        runUntil(condition, 10000);
    }

    public void idle() {
        services.runRequests();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the run as Android would: the activity destroyed, the link dropped, the service stopped. */
    public void close() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        device.disconnect();
        host.close();
        services.destroy();
    }
}
