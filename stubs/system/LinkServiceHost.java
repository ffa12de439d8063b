package system;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.draratro.songpal.ev.linkservice.SppLinkService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Stand-in for Android's part in running the plug-in's link service, which Robolectric leaves to
 * the test: it creates SppLinkService when the app binds to it, hands its binder to bindService,
 * and delivers the start and stop requests the app sends.
 */
public class LinkServiceHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName component = new ComponentName(app, SppLinkService.class);
    private ServiceController<SppLinkService> controller;
    private int startId;

    public LinkServiceHost() {
        create();
    }

    private void create() {
        controller = Robolectric.buildService(SppLinkService.class, new Intent().setComponent(component)).create();
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                controller.get().onBind(new Intent().setComponent(component)));
    }

    public void destroy() {
        controller.destroy();
    }

    public SppLinkService service() {
        return controller.get();
    }

    /** Runs the start and stop requests sent so far, as Android would. */
    public void runRequests() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (component.equals(intent.getComponent())) {
                controller.withIntent(intent).startCommand(0, ++startId);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            if (component.equals(intent.getComponent())) {
                controller.destroy();
                create();
            }
        }
    }
}
