/*
 * Activity that calls finish right after its base onCreate, so opening it closes it at once.
 */
package com.samsung.multiscreen.msf20.multimedia;

import android.os.Bundle;

import com.samsung.multiscreen.msf20.activities.BaseActivity;

public class EdenForegroundActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
