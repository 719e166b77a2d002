/*
 * Turns a duration in seconds into an m:ss string through one static method; the class also keeps
 * a single eagerly created INSTANCE.
 */
package app.player.util;

import android.annotation.SuppressLint;

public final class TimeFormatter {
    public static final TimeFormatter INSTANCE;

    private TimeFormatter() {
    }

    // Formats a duration in seconds as minutes:seconds
    @SuppressLint("DefaultLocale")
    public static final String formatTime(float currentInSecond) {
        int minutes = (int) (currentInSecond / 60);
        // Both parts truncate toward zero, so 125.7 gives minutes 2 and seconds 5, printed as
        // 2:05; minutes are not capped at 59, so 3725 gives 62:05.
        int seconds = (int) (currentInSecond % 60);
        return String.format("%d:%02d", minutes, seconds);
    }

    static {
        INSTANCE = new TimeFormatter();
    }
}
