package com.samsung.multiscreen.msf20.activities;

import android.os.Bundle;

import com.samsung.multiscreen.msf20.fragments.Media.MediaPlayAllMusicFragment;

/**
 * The now-playing screen of music cast to the TV. It hosts MediaPlayAllMusicFragment, which reads
 * this activity's intent extras (isplayall, STARTING_INDEX, playingIndex, category, id, name).
 */
public class PlayAllMusicActivity extends BaseActivity {

    private static final String TAG_PLAY_ALL = "MediaPlayAllMusicFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MediaPlayAllMusicFragment(), TAG_PLAY_ALL)
                    .commit();
        }
    }
}
