/*
 * Shows a splash layout, migrates notification settings, then after a one-second delay refreshes
 * categories from the network when online and opens MainActivity. The categories fetch writes
 * sections and tags into the shared DatabaseHelper. If the fetch fails or the device is offline,
 * the app still continues as long as the database already holds categories; otherwise it shows a
 * retry-or-quit dialog. The isDestroyed flag and the loadTask reference are shared by the delayed
 * callback, the task callback and onDestroy, so nothing runs after the activity is gone.
 */
package com.ixnolio.afaq.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.Utils.tasks.FetchCategoriesTask;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Section;
import com.ixnolio.afaq.model.Tag;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    /**
     * Kept so onDestroy can cancel the fetch if the activity goes away first.
     */
    private FetchCategoriesTask loadTask;
    /**
     * Set in onDestroy and checked by the delayed runnable and the task callback, which can both
     * fire after the activity is destroyed.
     */
    private boolean isDestroyed = false;

    private void showNetworkError() {
        try {
            // The dialog is only shown while the window is visible. Any exception from building it
            // is swallowed, and the splash simply stays as it is.
            if (getWindow().getDecorView().isShown())
                CommonUtils.showConfirmDialog(this, "خطأ", "لا يوجد اتصال بشبكة الانترنت و لا توجد بيانات محفوظة لعرضها", new Runnable() {
                    @Override
                    public void run() {
                        // Retry: recreate() runs onCreate again, which schedules a new delayed
                        // check and fetch.
                        recreate();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        CommonUtils.logMessage(this.toString());
        // The preferences file is named after CommonUtils. The VERSION key and the notification
        // keys used below live in it.
        SharedPreferences sharedPreferences = getSharedPreferences(CommonUtils.class.getSimpleName(), Context.MODE_PRIVATE);
        // Settings stored by an older version: apply the saved notification choice to each topic
        if (sharedPreferences.getInt("VERSION", 1) == 1) {
            // getInt defaults to 1, so a missing VERSION key, as on a first launch, takes this
            // path too. The legacy flag defaults to true, which turns every topic on, and each
            // per-topic flag is written to match the subscriptions.
            if (sharedPreferences.getBoolean(CommonUtils.notificationState, true)) {
                // Drops the old single topic and subscribes to the six per-type topics instead.
                FirebaseMessaging.getInstance().unsubscribeFromTopic("Afaq-Android");
                FirebaseMessaging.getInstance().subscribeToTopic("content");
                FirebaseMessaging.getInstance().subscribeToTopic("articles");
                FirebaseMessaging.getInstance().subscribeToTopic("videos");
                FirebaseMessaging.getInstance().subscribeToTopic("reports");
                FirebaseMessaging.getInstance().subscribeToTopic("polls");
                FirebaseMessaging.getInstance().subscribeToTopic("programs");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(CommonUtils.bNotificationState, true);
                editor.putBoolean(CommonUtils.arNotificationState, true);
                editor.putBoolean(CommonUtils.vNotificationState, true);
                editor.putBoolean(CommonUtils.rNotificationState, true);
                editor.putBoolean(CommonUtils.pNotificationState, true);
                editor.apply();
            } else {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(CommonUtils.bNotificationState, false);
                editor.putBoolean(CommonUtils.arNotificationState, false);
                editor.putBoolean(CommonUtils.vNotificationState, false);
                editor.putBoolean(CommonUtils.rNotificationState, false);
                editor.putBoolean(CommonUtils.pNotificationState, false);
                editor.apply();
            }
        }
        // Written unconditionally after the check. On later launches the stored value is 14, so
        // the migration block above is skipped.
        sharedPreferences.edit().putInt("VERSION", 14).apply();

        final DatabaseHelper database = DatabaseHelper.getInstance(this);

        // The one-second delay keeps the splash on screen before any network check starts. The
        // Handler is created on the main thread in onCreate, so the runnable runs on the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed)
                    return;
                // Online, the app fetches fresh categories. Offline, it continues only if
                // categories are already stored.
                if (CommonUtils.isNetworkAvailable(SplashActivity.this)) {
                    loadTask = new FetchCategoriesTask(SplashActivity.this) {
                        @Override
                        protected void onPostExecute(Pair<List<Section>, List<Tag>> categoriesTPair) {
                            super.onPostExecute(categoriesTPair);
                            if (isDestroyed)
                                return;
                            // A null pair or a cancelled task falls back to stored categories. In
                            // the pair, first holds sections and second holds tags, and each
                            // replaces its stored set.
                            if (categoriesTPair != null && !this.isCancelled()) {
                                database.replaceCategories(categoriesTPair.first);
                                database.replaceVCategories(categoriesTPair.second);
                            } else if (DatabaseHelper.getInstance(SplashActivity.this).isCategoriesEmpty()) {
                                showNetworkError();
                                return;
                            }
                            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                            // Extras from the launching intent are passed on to MainActivity.
                            intent.putExtras(SplashActivity.this.getIntent());
                            SplashActivity.this.startActivity(intent);
                            SplashActivity.this.finish();
                        }
                    };
                    try {
                        // AsyncTask.execute throws if the task was already started; the error is
                        // only logged.
                        loadTask.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (DatabaseHelper.getInstance(SplashActivity.this).isCategoriesEmpty()) {
                        showNetworkError();
                        return;
                    }
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no navigation
        // happens. cancel(true) may also interrupt the background work.
        if (loadTask != null)
            loadTask.cancel(true);
    }
}
