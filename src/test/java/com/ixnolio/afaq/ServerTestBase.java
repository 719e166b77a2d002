package com.ixnolio.afaq;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnolio.afaq.activities.MainActivity;
import com.ixnolio.afaq.activities.SplashActivity;
import com.ixnolio.afaq.model.DatabaseHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * Starts the stand-in server of stubs/server on a free loopback port and points the app at it
 * with the afaq.server setting; resets the process-wide singletons between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer(Paths.get("stubs/server/data.json")).start();
        System.setProperty("afaq.server", server.origin());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("afaq.server");
    }

    @Before
    public void resetSingletons() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        for (String topic : new java.util.ArrayList<>(FirebaseMessaging.getSubscribedTopics()))
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, for at most 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Starts the app from its launcher intent and returns the MainActivity the splash opens. */
    public static MainActivity startMain() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        waitFor("the splash screen to open MainActivity", splash::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Taps the drawer row at the position, once the drawer list has laid it out. */
    public static void openNav(MainActivity main, int position) {
        RecyclerView nav = main.findViewById(R.id.nav_list);
        nav.scrollToPosition(position);
        waitFor("drawer row " + position, () -> nav.findViewHolderForAdapterPosition(position) != null);
        nav.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the layout's pull-to-refresh listener, as a pull does. */
    public static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    public static Fragment frame(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    /** The first RecyclerView in the view tree. */
    public static RecyclerView list(View view) {
        if (view instanceof RecyclerView)
            return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The texts of the shown TextViews in the view tree, joined by " | ". */
    public static String texts(View view) {
        if (view instanceof TextView)
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty())
                    out.append(out.length() > 0 ? " | " : "").append(text);
            }
        return out.toString();
    }
}
