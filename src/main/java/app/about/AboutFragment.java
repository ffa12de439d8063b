/*
 * Shows an about screen: onCreateView inflates the layout, sets up the license WebView and fills
 * it from the bundled license HTML, then keeps the version TextView. onResume fills that view with
 * the package's version name each time the fragment resumes. The version text stays empty when the
 * package lookup fails.
 */
package app.about;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.log.DebugLog;

import com.draratro.songpal.ev.R;

import java.io.IOException;
import java.io.InputStream;

public class AboutFragment extends Fragment {
    private TextView versionText;

    private void loadLicense(WebView webView) {
        // Above API 23 the HTML is read into a string and loaded with a raw-resource base URL, so
        // relative links inside it still resolve; lower levels load the resource URL directly. A
        // read failure only logs a warning and leaves the view empty.
        if (Build.VERSION.SDK_INT > 23) {
            try {
                InputStream openRawResource = getResources().openRawResource(R.raw.acas_license_info);
                byte[] bArr = new byte[openRawResource.available()];
                openRawResource.read(bArr);
                openRawResource.close();
                webView.loadDataWithBaseURL("file:///android_res/raw/", new String(bArr), "text/html", "UTF-8", null);
            } catch (IOException | Resources.NotFoundException unused) {
                DebugLog.warn("Failed to load file");
            }
        } else {
            webView.loadUrl("file:///android_res/raw/acas_license_info.html");
        }
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        String str = "";
        try {
            // API 33 added the PackageInfoFlags overload; below it the int-flag form is used.
            if (Build.VERSION.SDK_INT >= 33) {
                str = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.PackageInfoFlags.of(0)).versionName;
            } else {
                str = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException unused) {
        }
        this.versionText.setText(str);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.about, viewGroup, false);
        WebView webView = (WebView) inflate.findViewById(R.id.licenseView);
        int i = Build.VERSION.SDK_INT;
        // Layer type 1 is software rendering, and background color 0 makes the WebView transparent
        // over the layout.
        webView.setLayerType(1, null);
        webView.setBackgroundColor(0);
        webView.setLongClickable(false);
        if (i < 23) {
            webView.setVerticalScrollbarOverlay(true);
        } else {
            webView.setScrollBarStyle(0);
        }
        webView.setHorizontalScrollBarEnabled(false);
        webView.setDrawingCacheEnabled(true);
        loadLicense(webView);
        // onResume writes to versionText, so it must run after this assignment.
        this.versionText = (TextView) inflate.findViewById(R.id.version);
        return inflate;
    }
}
