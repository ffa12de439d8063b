/*
 * Shows a single-choice list dialog built from fragment arguments: display names, optional
 * matching icon resource IDs, the preselected index, a title resource and an optional row layout.
 * onAttach resolves the listener from the host activity, falling back to the target fragment.
 * onCreateDialog wraps each name and icon in PreseItemData and hands them to SpinnerAdapter for
 * rendering. Tapping a row reports its position to the listener, then dismisses on a later handler
 * pass, and the dialog also dismisses itself in onPause.
 */
package com.draratro.songpal.ev.app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.draratro.songpal.ev.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SingleChoiceListDialogFragment extends DialogFragment {

    private onPresetChangeListener mListener = null;
    private final String TAG = getClass().getSimpleName();

    /** Bundle key. */
    public static final String PRESET_LIST_KEY ="PRESET";
    public static final String PRESET_ICON_LIST_KEY = "ICON_RES_LIST";
    public static final String SELECTED_INDEX_KEY = "INDEX";
    public static final String DIALOG_TITLE_RESOURCE_KEY = "RESOURCE";
    public static final String LAYOUT_RES_ID = "LAYOUT_RESOURCE";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Setup mListener.
        try {
            // The activity is tried first; if it does not implement onPresetChangeListener, the
            // target fragment is tried, and if that cast fails too, mListener stays null and
            // clicks reach nobody.
            mListener = (onPresetChangeListener) activity;
        } catch(ClassCastException e) {
            try {
                mListener = (onPresetChangeListener) getTargetFragment();
            } catch(ClassCastException | NullPointerException e2) {
            }
        }
    }

    @Override
    public void onDetach() {
        // Clearing here keeps a later click from calling into the detached host.
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on every pause means the dialog does not outlive a pause of its host.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> list = new ArrayList<String>();
        // Get preset list.
        ArrayList<String> preset = getArguments().getStringArrayList(PRESET_LIST_KEY);
        ArrayList<Integer> preseticon = getArguments().getIntegerArrayList(PRESET_ICON_LIST_KEY);
        int index = getArguments().getInt(SELECTED_INDEX_KEY, 0);
        int resourceID = getArguments().getInt(DIALOG_TITLE_RESOURCE_KEY, 0);
        int LayoutID = getArguments().getInt(LAYOUT_RES_ID, 0);
        // Fill list
        list.addAll(preset);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A layout ID of zero or below falls back to the platform single-choice row; a custom
        // layout must provide android.R.id.text1 as a CheckedTextView.
        if (LayoutID<=0) {
            LayoutID = android.R.layout.select_dialog_singlechoice;
        }
        ArrayList<PreseItemData> pickerlist = new ArrayList<PreseItemData>();
        for (int i=0; i<preset.size(); i++)
        {
            PreseItemData data = new PreseItemData();
            data.mName = preset.get(i);
            if (preseticon != null)
            {
                data.mResID = preseticon.get(i);
            }
            else
            {
                // -1 is the no-icon marker that getView checks before loading a drawable.
                data.mResID = -1;
            }
            pickerlist.add(data);
        }
        SpinnerAdapter Adapter=new SpinnerAdapter(getActivity().getApplicationContext(), LayoutID, pickerlist);
        // paramInt is the tapped row's position, which matches the order of the names list.
        builder.setSingleChoiceItems(Adapter, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                if (mListener != null) {
                    mListener.onPresetChange(paramInt);
                }
                // Dismissal is posted rather than called directly, so the current click handling
                // finishes first.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        });
        builder.setCancelable(true);
        // The icon is set only below Honeycomb.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder.setIcon(R.drawable.ap_tpwp_icon);
        }
        AlertDialog ret = builder.create();
        ret.setTitle(resourceID);
        return ret;
    }

    class spinnerDialog extends AlertDialog {
        protected spinnerDialog(Context context, int theme) {
            super(context, theme);
        }
    }

    /**
     * One row: display name plus icon drawable resource ID, or -1 for none.
     */
    public class PreseItemData
    {
        String mName;
        int mResID;
    }

    class SpinnerAdapter extends ArrayAdapter<PreseItemData> {
        /**
         * Caches sized drawables keyed by the resource ID as a string, so each icon is loaded once
         * per adapter.
         */
        HashMap<String, Drawable> mIconDrawableMap;
        private int LayoutId;

        public SpinnerAdapter(Context context, int resource, ArrayList<PreseItemData> objects) {
            super(context, resource, objects);
            LayoutId = resource;
            mIconDrawableMap = new HashMap<String, Drawable>();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Only null views are inflated; recycled rows are reused and just their text and
                // icon are rebound.
                convertView = getActivity().getLayoutInflater().inflate(LayoutId, null);
            }

            CheckedTextView tv = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            tv.setText(getItem(position).mName);
            if (getItem(position).mResID != -1) {
                int resid = getItem(position).mResID;
                Drawable icon = mIconDrawableMap.get(Integer.toString(resid));
                if (icon == null) {
                    icon = getResources().getDrawable(resid);
                    // Bounds come from the SoundSpinnerIconWidth and SoundSpinnerIconHeight
                    // dimensions before caching, so every cached icon keeps that size.
                    icon.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.SoundSpinnerIconWidth), getResources().getDimensionPixelSize(R.dimen.SoundSpinnerIconHeight));
                    mIconDrawableMap.put(Integer.toString(resid), icon);
                }
                // Layouts without posimage_icon, such as the platform default row, show text only.
                ImageView iconview = (ImageView) convertView.findViewById(R.id.posimage_icon);
                if (iconview != null)
                    iconview.setImageDrawable(icon);
            } else {
                // Clearing matters for a recycled row that earlier showed an icon.
                ImageView iconview = (ImageView) convertView.findViewById(R.id.posimage_icon);
                if (iconview != null)
                    iconview.setImageDrawable(null);
            }
            return convertView;
        }
    }
    /**
     * Implemented by the host activity or target fragment; position is the tapped row index.
     */
    interface onPresetChangeListener {
        void onPresetChange(int position);
    }
}
