package app.calvezo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.draratro.songpal.ev.R;

/**
 * Dialog showing the disabled-status error message.
 */
public class DisabledStatusDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Unlike the permission dialogs, this always sends, with an empty bundle.
     */
    private void sendResult() {
        Bundle res = new Bundle();
        getParentFragmentManager().setFragmentResult(requireArguments().getString("req_key", ""), res);
    }

    /**
     * Creates the dialog.
     *
     * @param requestKey Request Key under which the result is sent
     * @return an instance
     */
    public static DisabledStatusDialog newInstance(final String requestKey) {
        DisabledStatusDialog dialog = new DisabledStatusDialog();
        dialog.setRequestKey(requestKey);
        return dialog;
    }

    /**
     * Kept in the arguments, set only through newInstance, so the key outlives a recreation.
     */
    private void setRequestKey(String key) {
        Bundle args = new Bundle();
        args.putString("req_key", key);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.ErrMsg_Status_Disabled);

        // OK and cancel send the same result.
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendResult();
            }
        });
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling reports the same as OK, so the caller needs only one path.
        super.onCancel(dialog);
        sendResult();
    }
}
