package com.draratro.songpal.ev.app.about;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.about.AboutFragment;
import app.command.Command;
import app.device.ConnectionListener;
import app.device.DeviceConnection;

/**
 * Shows the About screen: the app's version and the licence page. While it is shown it keeps the
 * session bound, and answers result code 2 once the device drops, so that the main activity shows
 * the disconnect message when it comes back.
 */
public class AboutActivity extends AppCompatActivity {
    private DeviceConnection connection;

    @Override
    protected void onStart() {
        super.onStart();
        connection = new DeviceConnection(getApplicationContext(), new ConnectionListener() {
            @Override
            public void onEvent(Command command) {
            }

            @Override
            public void onBundle(Bundle bundle) {
                if (bundle.getInt("receive_status_type_key") == 4 && bundle.getInt("receive_status_key") == 2) {
                    setResult(2);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        connection.close();
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, AboutFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
