package com.ixnolio.afaq.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.ixnolio.afaq.ServerTestBase;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.model.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends ServerTestBase {

    @Test
    public void onlineLaunchStoresSectionsAndSettingsAndOpensMain() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("type", "content");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        waitFor("MainActivity", () -> splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("content", next.getStringExtra("type"));
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        assertFalse(db.isCategoriesEmpty());
        assertEquals(4, db.getCategories().size());
        assertEquals("https://radio.example/stream.mp3",
                app.getSharedPreferences(CommonUtils.class.getSimpleName(), Context.MODE_PRIVATE).getString("Radio", null));
    }
}
