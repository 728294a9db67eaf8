package com.samsung.multiscreen.msf20.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;

/**
 * Shown when the voice key is used without the microphone permission. It explains why the
 * permission is needed and leads to the app's system settings; once the permission is granted
 * there, the screen closes.
 */
public class PermissionDenyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_deny);

        Button appSettings = (Button) findViewById(R.id.button_goto_app_settings);
        appSettings.setText(R.string.MAPP_SID_ENABLE_MICROPHONE_ACCESS);
        // Shows the button text as written instead of the button's default text transformation.
        appSettings.setTransformationMethod(null);
        appSettings.setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.MAPP_SID_ALLOW_ACCESS_UR_MICROPHONE);
        ((TextView) findViewById(R.id.message)).setText(R.string.MAPP_SID_ALLOW_VOICE_CONTROL_UR_TV);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Util.isPermissionGranted(this, Manifest.permission.RECORD_AUDIO)) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_goto_app_settings) {
            // Opens this app's system details page, where the microphone permission is switched on.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }
}
