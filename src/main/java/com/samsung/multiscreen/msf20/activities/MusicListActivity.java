/*
 * Lists the songs of one album, artist, genre or playlist named by intent extras, under a
 * mini-player bar with a slide-up TV remote. onCreate wires the views, adds the remote and
 * mini-player fragments, and picks a MusicUtil query by category to feed a MusicListAdapter. It
 * registers with the MultiMediaPlaylist singleton for direct calls in onCreate and onRestart and
 * deregisters in onStop. handleDirectCall then switches the mini-player between its TV and audio
 * modes. Leaving through the back arrow or the back key stores a "ReturningFromMusicCasting" flag
 * in the default shared preferences.
 */
package com.samsung.multiscreen.msf20.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.music.MusicListAdapter;
import com.samsung.multiscreen.msf20.fragments.MiniPlayerFragment;
import com.samsung.multiscreen.msf20.fragments.RemoteFragment;
import com.samsung.multiscreen.msf20.multimedia.queue.DirectCallMessage;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;

import java.util.List;

public class MusicListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MusicListActivity.class.getSimpleName();
    private MultiMediaPlaylist multiMediaPlaylist;
    private ImageButton mArrowUpForRemote;
    /**
     * Whether the remote panel is up. It is set by showRemote, cleared by hideRemote, and read by
     * onBackPressed and the delayed fullscreen task.
     */
    private boolean showingRemoteFragmentinMusic = false;
    private View remoteFragmentLayout;
    public MiniPlayerFragment miniPlayerFragment;
    private RelativeLayout remote;
    private RelativeLayout mTvControl;
    private LinearLayout miniPlayerShowUpButtonLL;
    private TextView400 miniPlayerMainText;
    private TextView400 miniPlayerContentnName;
    private List<Music> musicList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_music_list);

        multiMediaPlaylist = MultiMediaPlaylist.getInstance(MusicListActivity.this);

        mArrowUpForRemote = (ImageButton) findViewById(R.id.mini_player_show_up_button);
        mArrowUpForRemote.setOnClickListener(this);

        mTvControl = (RelativeLayout) findViewById(R.id.mini_player_text_ll);
        mTvControl.setOnClickListener(this);

        miniPlayerMainText = (TextView400) findViewById(R.id.mini_player_main_text);
        miniPlayerContentnName = (TextView400) findViewById(R.id.mini_player_content_name);

        remoteFragmentLayout = findViewById(R.id.remote_fragment);
        // The remote container stays invisible until showRemote slides it up.
        remoteFragmentLayout.setVisibility(View.INVISIBLE);

        miniPlayerShowUpButtonLL = (LinearLayout) findViewById(R.id.mini_player_show_up_button_ll);
        miniPlayerShowUpButtonLL.setOnClickListener(this);

        remote = (RelativeLayout) remoteFragmentLayout.findViewById(R.id.rc_remote_layout);

        Intent intent = getIntent();
        // category must be present, since equalsIgnoreCase is called on it. A value matching none
        // of the four branches leaves mCategory and musicList null for the adapter.
        String category = intent.getStringExtra("category");
        String id = intent.getStringExtra("id");
        String name = intent.getStringExtra("name");

        miniPlayerMainText.setText(intent.getStringExtra("miniPlayerMainText"));
        miniPlayerContentnName.setText(intent.getStringExtra("miniPlayerAppName"));


        // The remote fragment is added once here, so showRemote only has to reveal its container.
        addRemoteFragment();
        addMiniPlayerFragment();
        ((TextView) findViewById(R.id.txt_header)).setText(name);
        findViewById(R.id.fl_back).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
         MusicSortCategory mCategory = null;
        musicList = null;
        // Matching ignores case. Artist songs come ordered by album id, album and genre songs by
        // title, and playlists by their id.
        if (category.equalsIgnoreCase("albums")) {
            mCategory = MusicSortCategory.ALBUMS;
            musicList = MusicUtil.getAlbumMusicOrderedByTitle(getContentResolver(), id);
        } else if (category.equalsIgnoreCase("artists")) {
            mCategory = MusicSortCategory.ARTISTS;
            musicList = MusicUtil.getArtistMusicOrderedByAlbumId(getContentResolver(), id);
        } else if (category.equalsIgnoreCase("genres")) {
            mCategory = MusicSortCategory.GENRES;
            musicList = MusicUtil.getGenreSongsOrderedByTitle(getContentResolver(), id);
        } else if (category.equalsIgnoreCase("playlists")) {
            mCategory = MusicSortCategory.PLAYLISTS;
            musicList = MusicUtil.getPlaylistByID(getContentResolver(), id);
        }

             MusicListAdapter musicListAdapter = new MusicListAdapter(this, musicList, mCategory, id, name);
             recyclerView.setAdapter(musicListAdapter);

        // Paired with deRegisterForDirectCalls in onStop; onRestart registers again when the
        // activity comes back from being stopped.
        multiMediaPlaylist.registerForDirectCalls(this);


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        multiMediaPlaylist.registerForDirectCalls(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG,"onStop called");
        multiMediaPlaylist.deRegisterForDirectCalls(this);
    }

    /**
     * Writes true under "ReturningFromMusicCasting". apply() saves it in the background, so the
     * write does not block finish().
     */
    private void setFlagForRelaodingFragment(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("ReturningFromMusicCasting", true);
        editor.apply();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_back:
                Log.d(TAG,"back arrow is pressed");
                setFlagForRelaodingFragment();
                finish();
                break;
            // All three mini-player views open the remote.
            case R.id.mini_player_show_up_button_ll:
            case R.id.mini_player_show_up_button:
            case R.id.mini_player_text_ll:
                showRemote();
                break;
            default:
                break;
        }
    }
    @Override
    public void handleDirectCall(DirectCallMessage event) {
        Log.v(TAG, "handleDirectCall ENTRY " + event);

        switch (event) {
            case SHOW_TV_REMOTE:

                // miniPlayerFragment is assigned in onCreate by addMiniPlayerFragment, so events
                // handled here go to that instance.
                miniPlayerFragment.showTVMiniPlayer();
                break;
            case SHOW_MINI_PLAYER_REMOTE:
                miniPlayerFragment.showAudioMiniPlayerByDirectCall();
                break;
            default:
                break;
        }
        Log.v(TAG, "handleDirectCall EXIT");
    }

    /**
     * The remote fragment is added once in onCreate, so this only shows the container. Fullscreen
     * is added 50 ms before the slide-up ends, if the remote is still showing.
     */
    public void showRemote() {

        showingRemoteFragmentinMusic = true;

        Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        remoteFragmentLayout.setVisibility(View.VISIBLE);
        if (remote != null) {
            remote.setVisibility(View.VISIBLE);
        }
        remoteFragmentLayout.startAnimation(slide_up);
        remoteFragmentLayout.bringToFront();
        remoteFragmentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showingRemoteFragmentinMusic) {
                    MusicListActivity.this.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }, getResources().getInteger(R.integer.slide_up_animation_time) - 50);
    }

    private void hideRemote(boolean animation) {
        showingRemoteFragmentinMusic = false;
        // Fullscreen is cleared as soon as hiding starts, before the slide-down ends.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        if (animation) {
            remoteFragmentLayout.startAnimation(slide_down);
            slide_down.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The container is hidden only when the slide-down ends, so it stays visible
                    // while it animates.
                    remoteFragmentLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            remoteFragmentLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onBackPressed() {
        // The flag is written on every back press, including one that only closes the remote.
        setFlagForRelaodingFragment();
        if (showingRemoteFragmentinMusic) {
            showContent();
        } else {
            super.onBackPressed(); // call finish() in super.onBackPressed()
        }
    }
    /**
     * Animates when the remote is showing and hides at once otherwise; onBackPressed calls it only
     * while the remote is showing.
     */
    private void showContent() {
        if (showingRemoteFragmentinMusic) {
            hideRemote(true);
        } else {
            hideRemote(false);
        }
    }
    private void addRemoteFragment(){
        // Each call replaces the container's content with a new RemoteFragment.
        // commitAllowingStateLoss lets the commit run even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.remote_fragment, RemoteFragment.newInstance(), "RemoteFragment").commitAllowingStateLoss();
    }

    private void addMiniPlayerFragment() {
        miniPlayerFragment = MiniPlayerFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mini_player_music, miniPlayerFragment,
                        "MiniPlayerFragment").commitAllowingStateLoss();
    }

    /**
     * Switches the bar to the TV remote label and clears the content name.
     */
    public void updateMiniPlayer() {
        miniPlayerMainText.setText(ResourceUtils.getText(R.string.COM_TV_REMOTE));
        miniPlayerContentnName.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Frees Glide's in-memory image cache when the list is destroyed.
        Glide.get(this).clearMemory();
    }
}
