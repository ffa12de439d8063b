/*
 * Shows a layout whose underlined settings link opens the system application-details settings
 * screen for this app when tapped. The rest of its lifecycle, such as registering with the host,
 * comes from BaseEventFragment.
 */
package app.calvezo;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.songpal.ev.R;

public class PermissionSettingsFragment extends BaseEventFragment {

    private static final String TAG = PermissionSettingsFragment.class.getSimpleName();

    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI holding this app's own package name selects which app's details page
        // opens.
        Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.permission_not_allow_layout, container, false);
        TextView settingLinkTv = v.findViewById(R.id.setting_link);
        // OR-ing in the underline flag keeps any paint flags the layout already set.
        settingLinkTv.setPaintFlags(settingLinkTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        settingLinkTv.setOnClickListener(view -> PermissionSettingsFragment.this.onSettingsLinkClick(view));
        return v;
    }

    private void onSettingsLinkClick(View v) {
        openAppSettings();
    }
}
