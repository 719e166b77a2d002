package com.ixnolio.afaq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixnolio.afaq.activities.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the app from its launcher intent against the stand-in
 * server, waits until MainActivity shows its first list, prints what is on the screen and writes
 * a picture of it to target/start.png. Not part of `mvn test` (run with -Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = startMain();
        View root = main.getWindow().getDecorView();
        waitFor("the first list", () -> firstList(root) != null && firstList(root).getChildCount() > 1);
        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder out = new StringBuilder("Sections:");
        for (int i = 0; i < tabs.getTabCount(); i++)
            out.append(" [").append(tabs.getTabAt(i).getText()).append("]");
        System.out.println(out);
        System.out.println("Rows of the shown list:");
        RecyclerView list = firstList(root);
        for (int i = 0; i < list.getChildCount(); i++)
            System.out.println("  " + texts(list.getChildAt(i)));
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        root.getViewTreeObserver().dispatchOnPreDraw();
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Picture of the screen: target/start.png");
    }

    /** The first shown RecyclerView inside a list page (not the drawer's menu). */
    private static RecyclerView firstList(View view) {
        if (view instanceof RecyclerView && view.isShown() && view.getId() != R.id.nav_list)
            return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
