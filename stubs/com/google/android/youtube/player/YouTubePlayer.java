/*
 * Stand-in for YouTubePlayer of the YouTube Android Player API (com.google.android.youtube.player),
 * whose player is Google's app and is not rebuilt here. Only the style the app sends.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /**
     * The look of the player's controls.
     */
    enum PlayerStyle {
        DEFAULT
    }
}
