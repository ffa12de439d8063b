package com.draratro.songpal.ev.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.ev.R;

/**
 * A message with one OK button, which calls the activity's ConfirmListener.onConfirm(). It can't
 * be cancelled, so OK is the only way out.
 */
public class ConfirmDialogFragment extends DialogFragment {

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * @param title the title, or null for none
     */
    public static DialogFragment newInstance(String title, String message) {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = getArguments().getString("title");
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(getArguments().getString("message"));
        builder.setPositiveButton(R.string.OK, (dialog, which) -> {
            if (getActivity() instanceof ConfirmListener) {
                ((ConfirmListener) getActivity()).onConfirm();
            }
        });
        return builder.create();
    }
}
