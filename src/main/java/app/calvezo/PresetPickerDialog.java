/*
 * Shows a single-choice list dialog of labelled presets, each with an optional icon, and reports
 * the picked row index to the parent fragment manager. onCreateDialog reads the labels, icon
 * resource ids, checked index, title and row layout from the fragment arguments, builds one
 * PresetItem per label and hands them to PresetAdapter for display. A tap puts the index under
 * "bundle_key_result_index" in a Bundle, sends it as the fragment result for resultKey, then
 * closes the dialog. The dialog is also dismissed whenever the fragment pauses.
 */
package app.calvezo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.draratro.songpal.ev.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PresetPickerDialog extends androidx.fragment.app.DialogFragment
{

	private String resultKey = "";

	private final String tag = getClass().getSimpleName();

	// Constructor
	public PresetPickerDialog(String resultKey)
	{
		this.resultKey = resultKey;
	}

	class PresetAdapter extends ArrayAdapter<PresetItem>
	{
		private int layoutResId;

		/**
		 * Drawables loaded so far, keyed by the icon resource id as a decimal string, so each icon
		 * is loaded and sized once per adapter and then shared by every row that shows it.
		 */
		HashMap<String, Drawable> iconCache;

		public PresetAdapter(Context context, int layoutResId, ArrayList<PresetItem> items)
		{
			super(context, layoutResId, items);
			this.layoutResId = layoutResId;
			iconCache = new HashMap<>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view;
			// Reuses a recycled row when the list offers one; otherwise inflates layoutResId,
			// which must contain a CheckedTextView with id android.R.id.text1.
			if (convertView == null) {
				LayoutInflater layoutInflater = PresetPickerDialog.this.getActivity().getLayoutInflater();
				view = layoutInflater.inflate(layoutResId, null);
			} else {
				view = convertView;
			}

			CheckedTextView textView = view.findViewById(android.R.id.text1);
			textView.setText(getItem(position).label);

			// -1 marks a row without an icon; onCreateDialog gives every row -1 when no icon list
			// was passed.
			if (getItem(position).iconRes != -1) {

				int iconRes = getItem(position).iconRes;

				Drawable d = iconCache.get(Integer.toString(iconRes));
				if (d == null) {

					// From Lollipop on, the two-argument getDrawable is used with a null theme.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
						d = PresetPickerDialog.this.getResources().getDrawable(iconRes, null);
					else
						d = PresetPickerDialog.this.getResources().getDrawable(iconRes);

					// Bounds are set only when the drawable first enters the cache, from the
					// SoundSpinnerIconWidth and SoundSpinnerIconHeight dimensions.
					d.setBounds(0, 0,
							PresetPickerDialog.this.getResources().getDimensionPixelSize(R.dimen.SoundSpinnerIconWidth),
							PresetPickerDialog.this.getResources().getDimensionPixelSize(R.dimen.SoundSpinnerIconHeight));

					iconCache.put(Integer.toString(iconRes), d);

				}

				// The icon view is optional; with a row layout that has no posimage_icon, rows
				// show text only.
				ImageView image = view.findViewById(R.id.posimage_icon);
				if (image != null)
					image.setImageDrawable(d);
			}
			else
			{
				// Clearing is needed because a recycled row may still hold the icon of the item it
				// showed before.
				ImageView image = view.findViewById(R.id.posimage_icon);
				if (image != null)
					image.setImageDrawable(null);
			}

			return view;
		}
	}


	public class PresetItem
	{
		String label;
		int iconRes;
	}


	@Override
	public void onPause()
	{
		super.onPause();

		// A pause closes the picker without sending any result, since a result is set only in the
		// click listener.
		dismiss();
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ArrayList<String> presetItems = new ArrayList<String>();

		// The arguments Bundle and its PRESET list must be present; INDEX defaults to the first
		// row, RESOURCE and LAYOUT_RESOURCE to 0.
		ArrayList<String> presets = getArguments().getStringArrayList("PRESET");
		ArrayList<Integer> presetResIds = getArguments().getIntegerArrayList("ICON_RES_LIST");
		int checkedItem = getArguments().getInt("INDEX", 0);
		int titleResId = getArguments().getInt("RESOURCE", 0);
		int layoutResId = getArguments().getInt("LAYOUT_RESOURCE", 0);

		presetItems.addAll(presets);

		// Create dialog picker
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// A layout id of 0 or below falls back to the platform single-choice row.
		if (layoutResId <= 0)
			layoutResId = android.R.layout.select_dialog_singlechoice;

		ArrayList<PresetItem> items = new ArrayList<>();
		for (int i = 0; i < presets.size(); i++) {
			PresetItem item = new PresetItem();
			item.label = presets.get(i);
			// ICON_RES_LIST is read by the same index as the labels, so when given it needs at
			// least as many entries as PRESET; three labels need three icon ids.
			item.iconRes = presetResIds != null ? presetResIds.get(i) : -1;
			items.add(item);
		}

		ListAdapter listAdapter = new PresetAdapter(getActivity().getApplicationContext(), layoutResId, items);
		builder.setSingleChoiceItems(listAdapter, checkedItem, new DialogInterface.OnClickListener()
		{
			// Closes the picker; called from a posted task
			private void dismissPicker()
			{
				PresetPickerDialog.this.dismiss();
			}

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// A picker item is selected
				Bundle result = new Bundle();
				result.putInt("bundle_key_result_index", which);

				// The listener registered for resultKey on the parent fragment manager receives
				// this Bundle; tapping the third row delivers index 2.
				PresetPickerDialog.this.getParentFragmentManager().setFragmentResult(PresetPickerDialog.this.resultKey, result);

				// Dismiss the picker asynchronously
				Handler handler = new Handler(Looper.myLooper());

				// Posting to the current looper runs the dismiss after onClick has returned
				// instead of inside the click callback.
				handler.post(() -> dismissPicker());
			}
		});

		// Back can close the dialog without any result being set.
		builder.setCancelable(true);

		final AlertDialog dialog = builder.create();
		dialog.setTitle(titleResId);

		// Return dialog
		return dialog;
	}

}
