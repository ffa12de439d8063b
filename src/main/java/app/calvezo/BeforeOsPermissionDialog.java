/*
 * Shows an alert built from two message strings separated by a blank line, shown ahead of the
 * system permission request. Tapping OK or cancelling sends an empty bundle to the parent fragment
 * manager under the request key saved by newInstance. The two outcomes are indistinguishable to
 * the receiver; it is told only that the dialog is finished.
 */
package app.calvezo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.draratro.songpal.ev.R;

/**
 * Dialog showing the Bluetooth permission message before the OS permission dialog.
 */
public class BeforeOsPermissionDialog extends androidx.fragment.app.DialogFragment {

    private void onOkClicked(DialogInterface dialog, int which) {
        sendResult();
    }

    private void sendResult() {
        Bundle args = getArguments();
        // With no arguments or no stored key the method returns without sending anything.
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
    public static BeforeOsPermissionDialog newInstance(final String requestKey) {
        BeforeOsPermissionDialog dialog = new BeforeOsPermissionDialog();
        Bundle args = new Bundle();
        args.putString("req_key", requestKey);
        // Storing the key in the arguments lets it outlive a recreation of the fragment, which a
        // plain field would not.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(getString(R.string.Msg_BTPermission_BeforOSdialog_afterAndroid12_1)
                + "\n\n" + getString(R.string.Msg_BTPermission_BeforOSdialog_afterAndroid12_2));
        builder.setPositiveButton(R.string.OK, (dialog, which) -> BeforeOsPermissionDialog.this.onOkClicked(dialog, which));

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        sendResult();
    }
}
