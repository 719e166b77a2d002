package com.ixnolio.afaq.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import c.a.a.b.a3.q0;
import c.a.a.b.i2;
import c.a.a.b.k1;
import c.a.a.b.w2.g0;
import c.a.a.b.w2.v;
import c.a.a.b.z2.u;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * Plays either the live HLS stream whose URL is stored under "Live" in preferences, or the media
 * given by the "URL" extra.
 */
public class VideoShowActivity extends AppCompatActivity {
    i2 player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show);
        CommonUtils.logMessage(this.getClass().getSimpleName());
        Handler handler = new Handler();
        PlayerView playerView = findViewById(R.id.simpleExoPlayerView);
        player = new i2.b_2(this).x();
        u dataSourceFactory = new u(this, q0.g0(this, "Media app"));
        g0 source;
        String intentStringExtra = getIntent().getStringExtra("URL");
        if (getIntent().getBooleanExtra("LIVE", false)) {
            SharedPreferences sharedPreferences = getSharedPreferences(CommonUtils.class.getSimpleName(), Context.MODE_PRIVATE);
            String string = sharedPreferences.getString("Live", null);
            CommonUtils.logMessage(this.getClass().getSimpleName() + "  " + string);
            // A missing live URL, or the "#" value, ends onCreate here. The player then has no
            // source and is never attached to the view.
            if (string == null || string.equals("#"))
                return;
            source = new HlsMediaSource.Factory(dataSourceFactory)
                    .c(Uri.parse(string));
            // Live playback hides the playback controls.
            playerView.setUseController(false);
        } else {
            CommonUtils.logMessage(this.getClass().getSimpleName() + " " + intentStringExtra);
            source = new v(this)
                    .b(k1.b(Uri.parse(intentStringExtra)));
            // The "SOUND" extra sets the logo as the view's default artwork.
            if (getIntent().getBooleanExtra("SOUND", false)) {
                playerView.setDefaultArtwork(getResources().getDrawable(R.drawable.logo_afaq));

            }
        }
        playerView.setPlayer(player);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            playerView.setResizeMode(3);
        player.O0(source);
        player.h(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.W();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Restores the position and play state saved under "TIME" and "STATE". Playback resumes by
        // default when "STATE" is absent.
        if (savedInstanceState != null && player != null) {
            player.m(0, savedInstanceState.getLong("TIME", 0));
            player.h(savedInstanceState.getBoolean("STATE", true));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves position and play state under the keys that onPostCreate reads back.
        if (player != null) {
            outState.putLong("TIME", player.U());
            outState.putBoolean("STATE", player.p());
        }
        super.onSaveInstanceState(outState);
    }
}
