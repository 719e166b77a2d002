/*
 * Opens the content a notification points to, based on the "type" extra of the launching or newly
 * delivered intent. Articles, posts, polls and breaking news are shown as fragments added to
 * main_frame. Videos are handed to YouTube or VideoShowActivity, after which this activity
 * finishes. The class also implements Listener, so fragments shown here can ask it to open related
 * posts, programs or articles through the same showFragment path. Any exception while handling the
 * intent is logged, and the screen is left without a fragment.
 */
package com.ixnolio.afaq.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.fragments.ArticleFragment;
import com.ixnolio.afaq.fragments.VideosFragment;
import com.ixnolio.afaq.fragments.VideosFragment2;
import com.ixnolio.afaq.fragments.PollFragment;
import com.ixnolio.afaq.fragments.ArticleFragment2;
import com.ixnolio.afaq.model.Listener;
import com.ixnolio.afaq.model.Program2;
import com.google.android.material.appbar.AppBarLayout;

public class NotificationReceiverActivity extends AppCompatActivity implements Listener {

    private FragmentManager fragmentManager;
    private AppBarLayout appBar;
    private Toolbar toolbar;


    /**
     * Both branches add the fragment, not replace it, with slide animations and its class simple
     * name as tag. They differ only in the back-stack entry, and every call in this class passes
     * false.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack) {
        (addToBackStack
                ? fragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .add(R.id.main_frame, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                : fragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .add(R.id.main_frame, fragment, fragment.getClass().getSimpleName())).commit();
    }

    private void initViews() {

        {
            appBar = findViewById(R.id.app_bar);
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

        }

    }

    private void handleIntent(Intent intent) {
        // Stores the intent so that later getIntent calls read the new one when this runs from
        // onNewIntent.
        setIntent(intent);

        if (getIntent().hasExtra("type")) {
            try {
                // Stays -1 for an unrecognized type, which matches no case below, so nothing is
                // shown.
                int category = -1;
                switch (getIntent().getStringExtra("type")) {
                    case "content":
                        category = 0;
                        break;

                    case "articles":
                        category = 1;
                        break;

                    case "breaking_news":
                        category = 2;
                        break;

                    case "voting":
                        category = 3;
                        break;

                    case "videos":
                        category = 4;
                        break;


                }

                switch (category) {

                    case 0:
                        // The "id" extra is a string; a non-numeric value throws
                        // NumberFormatException, which the catch below logs.
                        openPost(Integer.parseInt(getIntent().getStringExtra("id")));
                        break;

                    case 1:
                        openArticle(Integer.parseInt(getIntent().getStringExtra("id")));
                        break;
                    case 2:
                    case 3:
                    case 4:

                        Fragment fragment = null;

                        if (category == 4) {

                            // A "typeVideo" of "youtubeVideo" opens the link through CommonUtils.
                            // Any other value plays it in VideoShowActivity under the "URL" extra.
                            if (getIntent().getStringExtra("typeVideo").equals("youtubeVideo")) {
                                CommonUtils.openYoutubeActivity(getApplicationContext(), getIntent().getStringExtra("link"));

                            } else {
                                Intent intent2 = new Intent(this, VideoShowActivity.class);
                                intent2.putExtra("URL", getIntent().getStringExtra("link"));
                                startActivity(intent2);
                            }
                            // Returning here keeps the video case from reaching showFragment with
                            // a null fragment.
                            finish();
                            return;
                        } else if (category == 3) {
                            // After setIntent, the intent parameter and getIntent() are the same
                            // object.
                            fragment = PollFragment.newInstance(Long.parseLong(intent.getStringExtra("id")));
                        } else if (category == 2) {
                            // The "breaking_news" type opens VideosFragment.
                            fragment = VideosFragment.newInstance();
                        }


                        showFragment(fragment, false);
                        break;


                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.logException(e);
            }
        }


    }

    private void showContent(int id) {

        Fragment fragment = ArticleFragment2.newInstance(id);
        showFragment(fragment, false);

    }


    @Override
    public void openRelatedPost(int id) {

        // The top back-stack entry, if any, is popped before the related post is shown.
        fragmentManager.popBackStack();
        showContent(id);


    }

    @Override
    public void openProgram(Program2 program) {


        Fragment fragment = VideosFragment2.newInstance(program.getId());
        showFragment(fragment, false);

    }

    @Override
    public void openPost(int id) {
        showContent(id);
    }

    @Override
    public void openArticle(int id) {

        Fragment fragment = ArticleFragment.newInstance(id);
        showFragment(fragment, false);

    }

    @Override
    public void openPoll(long id) {


    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_receiver);
        // Must be set before handleIntent, because showFragment uses it.
        fragmentManager = getSupportFragmentManager();
        initViews();
        handleIntent(getIntent());


    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an existing instance receives a new notification intent, it runs the same handling,
        // adding the new fragment on top.
        handleIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

    }






}
