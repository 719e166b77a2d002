/*
 * Plays a video or audio item with ExoPlayer. With the LIVE extra it streams an HLS address read
 * from the "Live" preference and hides the playback controls. Otherwise it plays the "URL" extra
 * through the default media source factory, showing the app logo as artwork when SOUND is set.
 * Playback position and play state are saved in the instance state and applied again in
 * onPostCreate, and the player is released in onPause.
 */
package com.ixnolio.afaq.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

public class VideoShowActivity extends AppCompatActivity {
    /**
     * Created in onCreate. onSaveInstanceState and onPostCreate still guard against null.
     */
    SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show);
        CommonUtils.logMessage(this.getClass().getSimpleName());
        Handler handler = new Handler();
        PlayerView playerView = findViewById(R.id.simpleExoPlayerView);
        player = new SimpleExoPlayer.Builder(this).build();
        // Only the HLS branch uses this factory.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Media app"));
        MediaSource source;
        String url = getIntent().getStringExtra("URL");
        if (getIntent().getBooleanExtra("LIVE", false)) {
            SharedPreferences sharedPreferences = getSharedPreferences(CommonUtils.class.getSimpleName(), Context.MODE_PRIVATE);
            String liveUrl = sharedPreferences.getString("Live", null);
            CommonUtils.logMessage(this.getClass().getSimpleName() + "  " + liveUrl);
            // With no stored address, or with the value "#", onCreate returns before the player is
            // attached or prepared, so nothing plays.
            if (liveUrl == null || liveUrl.equals("#"))
                return;
            source = new HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(liveUrl));
            // Live streams get no controller, so there is no seek bar.
            playerView.setUseController(false);
        } else {
            CommonUtils.logMessage(this.getClass().getSimpleName() + " " + url);
            source = new DefaultMediaSourceFactory(this)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(url)));
            if (getIntent().getBooleanExtra("SOUND", false)) {
                playerView.setDefaultArtwork(getResources().getDrawable(R.drawable.logo_afaq));

            }
        }
        playerView.setPlayer(player);
        // In landscape the video is stretched to fill the view, ignoring its aspect ratio.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        player.prepare(source);
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.release();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState != null && player != null) {
            // onPostCreate runs after onCreate has prepared the player. The saved position in
            // window 0 and the saved play state therefore override the fresh start.
            player.seekTo(0, savedInstanceState.getLong("TIME", 0));
            player.setPlayWhenReady(savedInstanceState.getBoolean("STATE", true));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (player != null) {
            // Stored before super so the values are part of the saved bundle. The keys match those
            // read in onPostCreate.
            outState.putLong("TIME", player.getCurrentPosition());
            outState.putBoolean("STATE", player.getPlayWhenReady());
        }
        super.onSaveInstanceState(outState);
    }
}
