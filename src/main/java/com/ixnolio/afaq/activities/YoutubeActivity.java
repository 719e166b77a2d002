package com.ixnolio.afaq.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import c.c.a.i.a.e_2;
import c.c.a.i.a.g.a_2;

import com.ixnolio.afaq.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * Shows the YouTube video whose id arrives in the "id" extra.
 */
public class YoutubeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);
        youTubePlayerView.k();
        a().a(youTubePlayerView);

        // Final, so the listener below can read it.
        final String videoId = getIntent().getStringExtra("id");

        youTubePlayerView.j(new a_2() {
            @Override
            public void j(e_2 youTubePlayer) {
                youTubePlayer.e(videoId, 0.0F);
            }
        });
    }
}
