/*
 * A dialog fragment that asks about notification permission and reports the user's choice through
 * the Fragment Result API. The answer goes under the request key given to newInstance, with 1 for
 * the settings button and 0 for close or cancel. The caller must register a result listener for
 * that key.
 */
package app.calvezo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.draratro.songpal.ev.R;

public class NotificationPermissionDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Without arguments or a request key nothing is sent, so the caller's listener never fires.
     */
    private void sendResult(int which) {
        Bundle args = getArguments();
        if (args != null) {
            String requestKey = args.getString("req_key");
            if (requestKey != null) {
                Bundle result = new Bundle();
                result.putInt("bundle_key_which", which);
                getParentFragmentManager().setFragmentResult(requestKey, result);
            }
        }
    }

    private void onSettingsClick(DialogInterface dialog, int which) {
        sendResult(1);
    }

    private void onCloseClick(DialogInterface dialog, int which) {
        sendResult(0);
    }

    /**
     * The key travels in the arguments, so it survives recreation of the dialog.
     */
    public static NotificationPermissionDialog newInstance(String requestKey) {
        NotificationPermissionDialog dialog = new NotificationPermissionDialog();
        Bundle args = new Bundle();
        args.putString("req_key", requestKey);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.Dialog dialog;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireContext());
        builder.setMessage(getString(R.string.Msg_Notification_Permission));
        builder.setPositiveButton(getString(R.string.COMMON_SETTINGS), (dialog2, which) -> {
            onSettingsClick(dialog2, which);
        });
        builder.setNegativeButton(getString(R.string.COMMON_CLOSE), (dialog2, which) -> {
            onCloseClick(dialog2, which);
        });
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        sendResult(0);
    }
}
