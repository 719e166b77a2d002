/*
 * Checks each media screen, started by its intent, under Robolectric. For the ExoPlayer screen:
 * what it plays for a URL, sound or live extra, and how it restores position and play state when
 * recreated. For the YouTube screen: that it loads the video once its page reports ready and tears
 * down its WebView on destroy. For the image screen: its placeholder, its download gated by a
 * storage permission, and closing on a downward drag. For the live screen: the web page it loads.
 * Small helpers build explicit intents, fetch the player from its view and search the view tree.
 */
package com.ixnolio.afaq.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.github.chuross.flinglayout.FlingLayout;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.ixnolio.afaq.R;
import com.ixnolio.afaq.ServerTestBase;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The video, YouTube, image and live screens, each started by its intent. */
public class PlayersTest extends ServerTestBase {

    private static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Returns the player attached to the screen's PlayerView. It is null when the screen attached
     * none, as with a live URL of "#".
     */
    private static Player player(Activity activity) {
        return ((PlayerView) activity.findViewById(R.id.simpleExoPlayerView)).getPlayer();
    }

    /**
     * Depth-first search that returns the first view of the type, the starting view included, or
     * null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void videoScreenPlaysTheUrlAndKeepsPositionAndStateOnRecreation() {
        String url = "https://media.example/static/uploads/videos/v401.mp4";
        ActivityController<VideoShowActivity> screen = Robolectric.buildActivity(VideoShowActivity.class,
                intent(VideoShowActivity.class).putExtra("URL", url)).setup();
        Player player = player(screen.get());
        assertEquals(url, player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
        assertNull(((PlayerView) screen.get().findViewById(R.id.simpleExoPlayerView)).getDefaultArtwork());

        // A fresh player would start at 0 and play, as checked above. So after recreation, 5000 ms
        // and paused can only come from the saved state.
        player.seekTo(0, 5000);
        player.setPlayWhenReady(false);
        screen.recreate();
        Player again = player(screen.get());
        assertEquals(url, again.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(5000, again.getCurrentPosition());
        assertFalse(again.getPlayWhenReady());
    }

    @Test
    public void soundShowsTheLogoAndLivePlaysTheStoredLiveUrl() {
        Activity sound = Robolectric.buildActivity(VideoShowActivity.class,
                intent(VideoShowActivity.class).putExtra("URL", "https://radio.example/a.mp3").putExtra("SOUND", true)).setup().get();
        PlayerView soundView = sound.findViewById(R.id.simpleExoPlayerView);
        // With SOUND set, the view shows the app logo as artwork; for plain video it showed none.
        assertEquals(R.drawable.logo_afaq, shadowOf(soundView.getDefaultArtwork()).getCreatedFromResId());

        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is stored before the next screen reads it.
        // With LIVE set, the URL comes from this preference, not from an extra.
        app.getSharedPreferences(CommonUtils.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putString("Live", "https://live.example/hls/live.m3u8").commit();
        Activity live = Robolectric.buildActivity(VideoShowActivity.class,
                intent(VideoShowActivity.class).putExtra("LIVE", true)).setup().get();
        assertEquals("https://live.example/hls/live.m3u8", player(live).getCurrentMediaItem().playbackProperties.uri.toString());
        // Live playback hides the player controls.
        assertFalse(((PlayerView) live.findViewById(R.id.simpleExoPlayerView)).getUseController());

        // A live preference of "#" leaves the screen with no player at all.
        app.getSharedPreferences(CommonUtils.class.getSimpleName(), Context.MODE_PRIVATE).edit().putString("Live", "#").commit();
        Activity none = Robolectric.buildActivity(VideoShowActivity.class,
                intent(VideoShowActivity.class).putExtra("LIVE", true)).setup().get();
        assertNull(player(none));
    }

    @Test
    public void youtubeScreenLoadsTheIdWhenThePlayerIsReadyAndFollowsTheLifecycle() {
        ActivityController<YoutubeActivity> screen = Robolectric.buildActivity(YoutubeActivity.class,
                intent(YoutubeActivity.class).putExtra("id", "dQw4w9WgXcQ")).setup();
        YouTubePlayerView view = screen.get().findViewById(R.id.youtube_player_view);
        // The screen is already full screen once setup returns.
        assertTrue(view.isFullScreen());
        WebViewYouTubePlayer web = find(view, WebViewYouTubePlayer.class);
        // The page's script never runs under Robolectric: report "ready" as the page would.
        new YouTubePlayerBridge(web).sendReady();
        // The player hands the id to its page through a JavaScript URL, so the WebView's last
        // loaded URL carries the call.
        waitFor("loadVideo", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("loadVideo('dQw4w9WgXcQ'"));
        // Destroying the activity must also destroy the player's WebView.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void imageScreenShowsTheImageClosesOnDragAndDownloadsWhenAllowed() {
        String url = "https://media.example/static/uploads/contents/p101.jpg";
        ImageViewActivity screen = Robolectric.buildActivity(ImageViewActivity.class,
                intent(ImageViewActivity.class).putExtra("url", url)).setup().get();
        // Until the remote image arrives, the view holds the gray logo placeholder.
        waitFor("the placeholder", () -> ((android.widget.ImageView) screen.findViewById(R.id.imageView)).getDrawable() != null);
        assertEquals(R.drawable.logo_afaq_gray,
                shadowOf(((android.widget.ImageView) screen.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());

        // A long press asks for storage access; refused, it toasts; granted, it downloads.
        assertTrue(screen.findViewById(R.id.imageView).performLongClick());
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals("[android.permission.WRITE_EXTERNAL_STORAGE]", Arrays.toString(asked.requestedPermissions));
        // The result is delivered by hand with the screen's own request code. A denial toasts and
        // queues nothing with DownloadManager.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("يجب السماح للتطبيق بالوصول لملفات الجهاز", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        // A grant queues exactly one download, for the image URL itself.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(url, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        FlingLayout fling = screen.findViewById(R.id.flingLayout);
        // MotionEvent.obtain takes the down time, event time, action, x, y and meta state. The
        // drag goes straight down from y 0 to 60% of the layout's height over one second, for
        // example 600 px on a 1000 px layout.
        long t = SystemClock.uptimeMillis();
        float end = fling.getHeight() * 0.6f;
        fling.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        fling.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, end, 0));
        // In the middle of the drag the back view is fully transparent and the screen stays open;
        // only lifting the finger closes it.
        assertEquals(0f, screen.findViewById(R.id.backView).getAlpha(), 0.001f);
        assertFalse(screen.isFinishing());
        fling.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, end, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void liveScreenLoadsTheStreamPage() {
        Activity live = Robolectric.buildActivity(LiveActivity.class, intent(LiveActivity.class)).setup().get();
        WebView web = live.findViewById(R.id.webView);
        // The page is loaded as data: a video tag whose src is the stream's playlist.
        assertTrue(shadowOf(web).getLastLoadData().data
                .startsWith("<video src=\"http://203.0.113.10:1935/live/stream_160p/playlist.m3u8\""));
    }
}
