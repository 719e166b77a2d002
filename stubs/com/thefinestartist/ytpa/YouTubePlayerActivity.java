/*
 * Stand-in for YouTubePlayerActivity of the ytpa library (com.thefinestartist.ytpa), a screen around
 * the YouTube Android Player API, whose player is Google's app and is not rebuilt here. It takes
 * the extras the app sends and shows what it would play.
 */
package com.thefinestartist.ytpa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows, in place of a player, the video id, player style and orientation it was started with.
 * When handle_error is set and there is no video id, it says so.
 */
public class YouTubePlayerActivity extends Activity {

    public static final String EXTRA_VIDEO_ID = "video_id";
    public static final String EXTRA_PLAYER_STYLE = "player_style";
    public static final String EXTRA_ORIENTATION = "orientation";
    public static final String EXTRA_HANDLE_ERROR = "handle_error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String videoId = intent.getStringExtra(EXTRA_VIDEO_ID);
        String text;
        if ((videoId == null || videoId.isEmpty()) && intent.getBooleanExtra(EXTRA_HANDLE_ERROR, true))
            text = "لا يوجد فيديو للتشغيل";
        else
            text = "مشغل يوتيوب غير متاح. الفيديو: " + videoId;
        text += "\nplayer_style: " + intent.getSerializableExtra(EXTRA_PLAYER_STYLE)
                + "\norientation: " + intent.getSerializableExtra(EXTRA_ORIENTATION);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        setContentView(view);
    }
}
