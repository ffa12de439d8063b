/*
 * Registers the fragment as a listener on its host activity while resumed. If the host reports
 * active at resume, it sends message 100 through a WeakHandler whose callback runs onDelayedUpdate
 * only while the fragment is still resumed. onCreate builds the handler before onResume and
 * onPause use it, onPause unregisters and drops any pending message 100, and onDestroy clears the
 * handler and host. viewInitialized survives recreation through the saved-instance bundle.
 */
package app.calvezo;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.ev.app.PluginHost;
import app.device2.UniqueId;
import app.log.DebugLog;
import app.log.WeakHandler;

/**
 * Fragment that registers with its host activity and posts a UI update once the host is active.
 */
public class BaseEventFragment extends Fragment implements PluginHost.Listener, WeakHandler.MessageCallback {

    protected final int stateReady = 0;
    protected final int stateNotReady = 1;
    /**
     * Becomes stateReady only in onResume when the host is active; onCreate and onPause reset it
     * to stateNotReady.
     */
    protected int readyState = stateNotReady;
    protected PluginHost activity = null;
    protected boolean viewInitialized = true;
    protected WeakHandler handler = null;

    @Override
    public void onPause() {
        DebugLog.debugCaller();
        activity.removeListener(this);
        readyState = stateNotReady;
        // Drops any message 100 still queued from onResume, so onDelayedUpdate cannot run for a
        // paused fragment.
        handler.removeMessages(100);

        super.onPause();
        viewInitialized = false;
    }

    protected UniqueId getUniqueId() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        // API 33 and later use the typed getSerializable overload; older versions fall back to the
        // untyped one plus a cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return (UniqueId) args.getSerializable("BundleKeyUniqueId", UniqueId.class);
        } else {
            return (UniqueId) args.getSerializable("BundleKeyUniqueId");
        }
    }

    protected boolean isReady() {
        return readyState == stateReady;
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debugCaller();
        // The result of getActivity() must implement PluginHost, or this cast throws.
        activity = (PluginHost) getActivity();
        activity.addListener(this);
        if (activity.isActive()) {
            readyState = stateReady;
        }
        if (isReady()) {
            handler.obtainMessage(100).sendToTarget();
        }
    }

    /**
     * Only logs here; subclasses override it to do the update that message 100 triggers.
     */
    public void onDelayedUpdate() {
        DebugLog.debugCaller();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("VIEW_INIT", viewInitialized);
    }

    @Override
    public boolean handle(Message msg) {
        switch (msg.what) {
            case 100:
                // onDelayedUpdate runs only when isResumed() holds. Message 100 counts as handled either
                // way.
                if (isResumed()) {
                    onDelayedUpdate();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = null;
        readyState = stateNotReady;
        if (savedInstanceState == null) {
            viewInitialized = true;
        }else{
            // A missing VIEW_INIT entry counts as true, the same as a fresh creation.
            viewInitialized = savedInstanceState.getBoolean("VIEW_INIT", true);
        }
        handler = new WeakHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler = null;
        activity = null;
    }
}
