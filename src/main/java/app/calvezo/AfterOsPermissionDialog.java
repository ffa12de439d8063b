/*
 * Shows an alert made of two message strings joined by a blank line. When the user taps OK or
 * cancels, it sends an empty result bundle to the parent fragment manager under the request key
 * that newInstance stored in the arguments. Both paths send the same empty bundle, so the listener
 * learns only that the dialog ended.
 */
package app.calvezo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.draratro.songpal.ev.R;

/**
 * Dialog showing the Bluetooth permission message after the OS permission dialog.
 */
public class AfterOsPermissionDialog extends androidx.fragment.app.DialogFragment {

    private void onOkClicked(DialogInterface dialog, int which) {
        sendResult();
    }

    private void sendResult() {
        Bundle args = getArguments();
        // Nothing is sent when the arguments or the key are missing, so an instance built without
        // newInstance never reports.
        if (args != null && args.getString("req_key") != null) {
            String reqKey = args.getString("req_key");
            Bundle emptyBundle = new Bundle();
            getParentFragmentManager().setFragmentResult(reqKey, emptyBundle);
        }
    }

    /**
     * Creates the dialog.
     *
     * @param requestKey Request Key under which the result is sent
     * @return an instance
     */
    public static AfterOsPermissionDialog newInstance(final String requestKey) {
        AfterOsPermissionDialog dialog = new AfterOsPermissionDialog();
        Bundle args = new Bundle();
        args.putString("req_key", requestKey);
        // The key is kept in the arguments rather than a field, so it is restored when the
        // framework recreates the fragment.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(getString(R.string.Msg_BTPermission_AfterOSdialog_afterAndroid12_1)
                + "\n\n" + getString(R.string.Msg_BTPermission_AfterOSdialog_afterAndroid12_2));
        builder.setPositiveButton(R.string.OK, (dialog, which) -> AfterOsPermissionDialog.this.onOkClicked(dialog, which));

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        sendResult();
    }
}
