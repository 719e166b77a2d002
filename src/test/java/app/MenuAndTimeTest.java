/*
 * Checks two player helpers in isolation, without starting an activity. One test builds the menu
 * adapter from two items, binds and clicks each row, and checks its title, its start-side icon and
 * that its own click listener ran. The other checks how a count of seconds becomes minutes and
 * two-digit seconds.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.util.TimeFormatter;
import app.ui.menu.MenuAdapter;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.ServerTestBase;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.menu.MenuItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The menu rows and the m:ss time text. */
public class MenuAndTimeTest extends ServerTestBase {

    @Test
    public void menuRowsShowTitleIconAndRunTheirClick() {
        // The rows are inflated from this context, so it carries the app theme rather than the
        // bare application context.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        List<String> clicked = new ArrayList<>();
        MenuAdapter adapter = new MenuAdapter(context, Arrays.asList(
                new MenuItem("مشاركة", R.drawable.logo_afaq, v -> clicked.add("share")),
                new MenuItem("نسخ", null, v -> clicked.add("copy"))));
        assertEquals(2, adapter.getItemCount());
        FrameLayout parent = new FrameLayout(context);
        // Each row is created, bound and clicked in turn, so the clicked list must end in the
        // items' order: share first, then copy.
        for (int i = 0; i < 2; i++) {
            MenuAdapter.MenuViewHolder row = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(row, i);
            row.itemView.performClick();
            TextView title = row.itemView.findViewById(com.pierfrancescosoffritti.androidyoutubeplayer.R.id.text);
            assertEquals(i == 0 ? "مشاركة" : "نسخ", title.getText().toString());
            // Only the first item has an icon; a null icon must leave the start drawable slot
            // empty.
            if (i == 0)
                assertEquals(R.drawable.logo_afaq, shadowOf(title.getCompoundDrawables()[0]).getCreatedFromResId());
            else
                assertNull(title.getCompoundDrawables()[0]);
        }
        assertEquals(Arrays.asList("share", "copy"), clicked);
    }

    @Test
    public void formatTimeGivesMinutesAndTwoDigitSeconds() {
        assertEquals("0:00", TimeFormatter.formatTime(0f));
        // The fraction is dropped, not rounded: 125.9 s gives 2 minutes and 5 seconds, not 2:06.
        assertEquals("2:05", TimeFormatter.formatTime(125.9f));
        // Minutes are not folded into hours: 3660 s gives 61:00.
        assertEquals("61:00", TimeFormatter.formatTime(3660f));
    }
}
