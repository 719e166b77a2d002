package com.ixnolio.afaq;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnolio.afaq.model.DatabaseHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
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
}
