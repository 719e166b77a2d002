/*
 * Main screen that hosts every content screen as a fragment in R.id.main_frame, on top of a base
 * MainFragment that is never on the back stack. A right-side drawer list, a search box, a popup
 * side menu and notification intents all lead to openCategory, showFragment or the Listener
 * callbacks, which add fragments and pop the shared back stack. currentCategoryId and the back
 * stack count together decide whether a tap pops, is ignored or adds a screen. A settings dialog
 * stores per-topic notification switches in SharedPreferences and subscribes or unsubscribes
 * Firebase messaging topics only for switches the user changed.
 */
package com.ixnolio.afaq.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.Utils.CommonUtils;
import com.ixnolio.afaq.fragments.ArticleFragment;
import com.ixnolio.afaq.fragments.ArticlesFragment;
import com.ixnolio.afaq.fragments.ContactFragment;
import com.ixnolio.afaq.fragments.ArticleFragment2;
import com.ixnolio.afaq.fragments.MainFragment;
import com.ixnolio.afaq.fragments.PollFragment;
import com.ixnolio.afaq.fragments.VideosFragment3;
import com.ixnolio.afaq.fragments.VideosFragment2;
import com.ixnolio.afaq.fragments.ProgramsFragment;
import com.ixnolio.afaq.fragments.RadioFragment;
import com.ixnolio.afaq.fragments.ReportsFragment;
import com.ixnolio.afaq.fragments.SearchFragment;
import com.ixnolio.afaq.fragments.VideosFragment4;
import com.ixnolio.afaq.fragments.VideosFragment;
import com.ixnolio.afaq.model.DatabaseHelper;
import com.ixnolio.afaq.model.Listener;
import com.ixnolio.afaq.model.Program2;
import com.ixnolio.afaq.model.Section;
import com.ixnolio.afaq.views.EditText;
import com.ixnolio.afaq.views.TextViewBold;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.internal.NavigationMenuView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.thefinestartist.ytpa.YouTubePlayerActivity;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements Listener {
  //Views
  private Toolbar toolbar;
  /**
   * Looked up in setupToolbar; toolbar's height is read each time the popup menu opens, to place
   * it.
   */
  private AppBarLayout appBar;
  private DrawerLayout drawer;
  private AppCompatImageView menuToggle;
  private NavigationMenuView navigationMenu;
  private EditText searchField;
  private AppCompatImageView menuOpenButton;
  private AppCompatImageView menuDismissButton;
  /**
   * Built once in setupSideMenu; onBackPressed closes it first when it is showing.
   */
  private PopupWindow sideMenuPopup;

  //IDS
  private final int articlesId = -1;
  /**
   * Negative ids are built-in screens chosen in openCategory's switch; homeId is handled before
   * that switch.
   */
  private final int reportsId = -2;
  private final int radioId = -3;
  private final int programsId = -4;
  private final int liveId = -5;
  private final int homeId = -6;
  private final int breakingId = -7;
  private final int pollsId = -8;
  /**
   * Positive ids are not switched on: openCategory passes any id of 0 or more to VideosFragment4
   * as a category id.
   */
  private final int infographicId = 1;
  private final int breakingNewsId = 2;
  private final int videosId = 3;
  private final int maanId = 4;

  // : : DATA
  private FragmentManager fragmentManager;
  /**
   * Opened in onCreate before buildNavItems, which reads it at once; also holds the notification
   * switches and the radio and frequency strings.
   */
  private SharedPreferences prefs;
  private DatabaseHelper appHelper;

  //Members
  private ArrayList<Section> navItems = new ArrayList<>();
  /**
   * Pixels per dp, set in setupSideMenu; for example 2.0 turns the 160 dp popup width into 320 px.
   */
  private float displayDensity = 1;

  //Internal Stuff
  private int currentCategoryId = homeId;

  /**
   * Shows the fragment in R.id.main_frame, tagged with its simple class name. Only when
   * addToBackStack is true does the transaction also get addToBackStack(null). An IllegalStateException is
   * swallowed, so the request is dropped with no error shown.
   */
  private void showFragment(Fragment fragment, boolean addToBackStack) {
    // Both branches build the same transaction; they differ only in the addToBackStack call.
    try {
      (addToBackStack
          ? fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
          .add(R.id.main_frame, fragment, fragment.getClass().getSimpleName())
          .addToBackStack(null)
          : fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
              .add(R.id.main_frame, fragment, fragment.getClass().getSimpleName()))
          .commit();
    } catch (IllegalStateException ex) {
    }
  }

  /**
   * Drawer entries in display order, home first; each Section carries an id, a title, a number and
   * an icon resource.
   */
  private void buildNavItems() {
    navItems = new ArrayList<>();

    navItems.add(0, new Section(homeId, "الرئيسية", 0, R.drawable.home));
    navItems.add(new Section(breakingId, "الاخبار العاجلة", 0, R.drawable.ic_breaking));
    navItems.add(new Section(articlesId, "المقالات", 0, R.drawable.articles));
    navItems.add(new Section(infographicId, "انفوغرافيك", 0, R.drawable.infographic));
    navItems.add(new Section(videosId, "فديوات عامة", 0, R.drawable.ic_cat_general_video));
    navItems.add(new Section(maanId, "معاً", 0, R.drawable.ic_cat_maan));
    navItems.add(new Section(reportsId, "التقارير", 0, R.drawable.reports));
    navItems.add(new Section(pollsId, "الاستبيانات", 0, R.drawable.ic_polls));
    navItems.add(new Section(programsId, "برامجنا", 0, R.drawable.programs));
    navItems.add(new Section(radioId, "الراديو", 0, R.drawable.radio));
    // The middle value is 0 whether or not a "Radio" string is stored.
    navItems.add(new Section(liveId, "البث المباشر",
        prefs.getString("Radio", null) == null ? 0 : 0, R.drawable.live));
  }

  /**
   * Builds the popup side menu from R.layout.menu and wires the open and dismiss buttons and its
   * five items; must run after setupToolbar, whose toolbar the open button uses.
   */
  private void setupSideMenu() {
    displayDensity = getResources().getDisplayMetrics().density;
    menuOpenButton = findViewById(R.id.menu_open);
    menuDismissButton = findViewById(R.id.menu_dismiss);

    final LinearLayout sideMenu = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.menu, null);
    final TextView settingsView = sideMenu.findViewById(R.id.menu_item_settings);
    final TextView frequenciesView = sideMenu.findViewById(R.id.menu_item_freq);
    final TextView contactView = sideMenu.findViewById(R.id.menu_item_contact);
    final TextView shareView = sideMenu.findViewById(R.id.menu_item_share);
    final TextView privacyView = sideMenu.findViewById(R.id.menu_item_privacy);
    sideMenuPopup = new PopupWindow(sideMenu, LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT, true);
    // The popup gets a background drawable, which outside-touch dismissal relies on.
    sideMenuPopup.setBackgroundDrawable(new BitmapDrawable());
    sideMenuPopup.setOutsideTouchable(true);
    sideMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        // However the popup closes (outside touch, item tap, close icon), this runs the dismiss
        // button's handler, so the open button becomes visible again.
        menuDismissButton.callOnClick();
      }
    });
    sideMenuPopup.setTouchInterceptor(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch to the popup's own handling.
        return false;
      }
    });
    sideMenuPopup.setWidth((int) (160 * displayDensity));

    menuOpenButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        menuOpenButton.setVisibility(View.GONE);
        // The open button hides while the popup is up; the popup sits 8 dp to the right and one
        // toolbar height above the button's bottom edge.
        sideMenuPopup.showAsDropDown(menuOpenButton, (int) (8 * displayDensity),
            -toolbar.getHeight());
      }
    });

    menuDismissButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        menuOpenButton.setVisibility(View.VISIBLE);
        sideMenuPopup.dismiss();
      }
    });

    // One listener serves all five items, switching on the clicked view's id; after any item the
    // popup is dismissed.
    View.OnClickListener menuClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.menu_item_settings:
            showSettingsDialog();
            break;

          case R.id.menu_item_freq:
            CommonUtils.showInfoDialog(MainActivity.this, "الترددات",
                prefs.getString("Frequency", ""));
            break;

          case R.id.menu_item_contact:
            Fragment fragment = fragmentManager.findFragmentById(R.id.main_frame);
            // A ContactFragment is added only when the frame's current fragment is not already
            // one, so repeated taps do not stack copies.
            if (fragment == null || !(fragment instanceof ContactFragment)) {
              fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                  .add(R.id.main_frame, ContactFragment.newInstance(),
                      ContactFragment.class.getSimpleName()).addToBackStack(null).commit();
            }
            break;

          case R.id.menu_item_share:
            Intent viewWeb = new Intent(Intent.ACTION_VIEW);
            viewWeb.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixnolio.afaq"));
            startActivity(viewWeb);
            break;

          case R.id.menu_item_privacy:
            Intent viewPrivacy = new Intent(Intent.ACTION_VIEW);
            viewPrivacy.setData(Uri.parse("https://tvchannel.example/privacy_policy.html"));
            startActivity(viewPrivacy);
            break;
        }

        sideMenuPopup.dismiss();
      }
    };

    settingsView.setOnClickListener(menuClickListener);
    frequenciesView.setOnClickListener(menuClickListener);
    contactView.setOnClickListener(menuClickListener);
    shareView.setOnClickListener(menuClickListener);
    privacyView.setOnClickListener(menuClickListener);
    AppCompatImageView closeMenu = sideMenu.findViewById(R.id.close_menu);
    closeMenu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sideMenuPopup.dismiss();
      }
    });
  }

  /**
   * Wires the drawer list, the search box and the three social buttons; the list adapter reads
   * navItems live, so it must be filled before the list binds.
   */
  private void setupNavigation() {
    navigationMenu = findViewById(R.id.nav_list);
    navigationMenu.setAdapter(new RecyclerView.Adapter<NavViewHolder>() {
      @Override
      public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(MainActivity.this).inflate(R.layout.nav_menu_item, navigationMenu, false);
        return new NavViewHolder(v);
      }

      @Override
      public void onBindViewHolder(NavViewHolder holder, int position) {
        holder.titleView.setText(navItems.get(position).getTitle());
        holder.iconView.setImageResource(navItems.get(position).getIcon());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The position is read at click time with getAdapterPosition rather than taken from
            // the bind, so it follows the row's current place in the list.
            openCategory(navItems.get(holder.getAdapterPosition()).getId());
            drawer.closeDrawer(Gravity.RIGHT);
          }
        });

      }

      @Override
      public int getItemCount() {
        return navItems.size();
      }
    });

    //Search
    searchField = findViewById(R.id.nav_search);
    searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is handled; returning true consumes it, and false leaves other
        // actions to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          if (searchField.getText() == null) {
            return true;
          }

          String keyword = searchField.getText().toString();

          // A blank or whitespace-only keyword is consumed with no search, leaving the keyboard
          // and drawer as they are.
          if (keyword.trim().length() == 0) {
            return true;
          }

          //Hide keyboard
          InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

          //Close the drawer
          drawer.closeDrawer(Gravity.RIGHT);

          Fragment f = fragmentManager.findFragmentById(R.id.main_frame);
          // popBackStackImmediate() runs only when the frame already holds a SearchFragment.
          if (f != null && f instanceof SearchFragment) {
            fragmentManager.popBackStackImmediate();
          }

          showFragment(SearchFragment.newInstance(keyword), true);

          return true;
        }

        return false;
      }
    });

    //Social
    View fbView = findViewById(R.id.facebook);
    View twitterView = findViewById(R.id.twitter);
    View youtubeView = findViewById(R.id.youtube);
    // A single Intent is shared by all three buttons; each click overwrites its data before
    // starting it.
    View.OnClickListener l = new View.OnClickListener() {
      Intent viewLink = new Intent(Intent.ACTION_VIEW);

      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.facebook:
            viewLink.setData(Uri.parse("https://www.facebook.com/examplechannel"));
            break;

          case R.id.twitter:
            viewLink.setData(Uri.parse("https://twitter.com/example_news"));
            break;

          case R.id.youtube:
            viewLink.setData(Uri.parse("https://www.youtube.com/user/examplechannel"));
            break;
        }

        MainActivity.this.startActivity(viewLink);
      }
    };

    fbView.setOnClickListener(l);
    twitterView.setOnClickListener(l);
    youtubeView.setOnClickListener(l);
  }

  /**
   * Must run before setupSideMenu, which reads toolbar.
   */
  private void setupToolbar() {
    appBar = findViewById(R.id.app_bar);
    toolbar = findViewById(R.id.toolbar);

    setSupportActionBar(toolbar);

    menuToggle = findViewById(R.id.toggle);
    // The toggle flips the drawer that opens from Gravity.RIGHT, the same side every other close
    // call uses.
    menuToggle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
          drawer.closeDrawer(Gravity.RIGHT);
        } else {
          drawer.openDrawer(Gravity.RIGHT);
        }
      }
    });
  }

  /**
   * setIntent comes first so every getIntent() below reads the new intent, both from onCreate and
   * from onNewIntent.
   */
  private void handleIntent(Intent intent) {
    setIntent(intent);

    // Any failure below, such as a non-numeric "id" (NumberFormatException) or a missing "type" or
    // "typeVideo" value (NullPointerException on switch or equals), is caught and only printed, so
    // a bad notification opens nothing.
    if (intent.hasExtra("type")) {
      try {
        String type = getIntent().getStringExtra("type");
        switch (type) {
          case "content":
            openPost(Integer.parseInt(getIntent().getStringExtra("id")));
            break;

          case "articles":
            openArticle(Integer.parseInt(getIntent().getStringExtra("id")));
            break;

          case "videos":
            // A "typeVideo" of "youtubeVideo" goes to the YouTube helper; any other value plays
            // "link" in VideoShowActivity.
            if (getIntent().getStringExtra("typeVideo").equals("youtubeVideo")) {
              CommonUtils.openYoutubeActivity(getApplicationContext(), getIntent().getStringExtra("link"));
            } else {
              Intent intent1 = new Intent(MainActivity.this, VideoShowActivity.class);
              intent1.putExtra("URL", getIntent().getStringExtra("link"));
              startActivity(intent1);
            }
            break;

          case "breaking_news":
            showFragment(VideosFragment.newInstance(), true);
            break;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Opens a drawer category. popBackStack only queues the pop, so counts read later in this method
   * still include entries already queued for removal.
   */
  private void openCategory(int id) {
    CommonUtils.logMessage(getClass().getSimpleName() + " id= " + id);

    // Home clears every back stack entry, leaving the base MainFragment, and sets the current
    // category to 0, not homeId.
    if (id == homeId) {
      fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
      currentCategoryId = 0;
      return;
    } else {
      // This pop is queued before the repeat-tap check, so with two or more entries, tapping the
      // current category still removes the top one.
      if (fragmentManager.getBackStackEntryCount() > 1) {
        fragmentManager.popBackStack();
      }
    }

    // Live does not become the current category because it opens a separate activity and leaves
    // the frame unchanged.
    if (currentCategoryId == id) {
      return;
    } else {
      if (id != liveId) {
        currentCategoryId = id;
      }
    }

    Fragment fragment;
    // Trace with one entry (articles showing) and a tap on reports: no pop above, one pop here,
    // then reports is added, so the count stays 1.
    if (fragmentManager.getBackStackEntryCount() > 0) {
      fragmentManager.popBackStack();
    }

    if (id < 0) {
      switch (id) {
        case articlesId://Articles
          fragment = ArticlesFragment.newInstance();
          break;

        case radioId://Radio
          fragment = RadioFragment.newInstance(prefs.getString("Radio", ""));
          break;

        case programsId://Programs
          fragment = ProgramsFragment.newInstance();
          break;

        case reportsId://Reports
          fragment = ReportsFragment.newInstance();
          break;

        case breakingId://Breaking News
          fragment = VideosFragment.newInstance();
          break;

        case pollsId://Polls
          fragment = VideosFragment3.newInstance();
          break;

        case liveId://Live
          // Live opens YouTubePlayerActivity in a new task and returns without adding a fragment.
          Intent intent = new Intent(MainActivity.this, YouTubePlayerActivity.class);
          intent.putExtra("video_id", "");
          intent.putExtra("lv_ch_id", "");
          intent.putExtra("player_style", com.google.android.youtube.player.YouTubePlayer.PlayerStyle.DEFAULT);
          intent.putExtra("orientation", com.thefinestartist.ytpa.enums.Orientation.AUTO);
          intent.putExtra("handle_error", true);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          return;

        // Any other negative id shows nothing.
        default:
          return;
      }
    } else {
      fragment = VideosFragment4.newInstance(id);
    }

    showFragment(fragment, true);
  }

  /**
   * The back stack entry is added only while the count is below 2. With 0 or 1 entries it gets
   * addToBackStack(null); with 2 or more it does not.
   */
  private void showContent(int id) {
    int size = fragmentManager.getBackStackEntryCount();
    showFragment(ArticleFragment2.newInstance(id), size < 2);
  }

  /**
   * Shows a dialog with seven notification switches, each read from prefs with default true; OK
   * saves all seven, then changes topic subscriptions, and Cancel or back closes it with nothing
   * saved.
   */
  private void showSettingsDialog() {
    final AppCompatDialog dialog = new AppCompatDialog(MainActivity.this, R.style.dialog);
    final View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_settings, null);
    final Button btnOK = dialogView.findViewById(R.id.save);
    final Button btnCancel = dialogView.findViewById(R.id.cancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    final SwitchCompat notificationSwitch = dialogView.findViewById(R.id.settings_notification_state);
    final SwitchCompat bNotificationSwitch = dialogView.findViewById(R.id.settings_breaking_notification_state);
    final SwitchCompat acNotificationSwitch = dialogView.findViewById(R.id.settings_articles_notification_state);
    final SwitchCompat vNotificationSwitch = dialogView.findViewById(R.id.settings_videos_notification_state);
    final SwitchCompat rNotificationSwitch = dialogView.findViewById(R.id.settings_reports_notification_state);
    final SwitchCompat pNotificationSwitch = dialogView.findViewById(R.id.settings_polls_notification_state);
    final SwitchCompat progNotificationSwitch = dialogView.findViewById(R.id.settings_programs_notification_state);
    // States are captured when the dialog opens; OK compares each switch against them so only
    // changed switches touch Firebase.
    final boolean mainState = prefs.getBoolean(CommonUtils.notificationState, true);
    final boolean breakingState = prefs.getBoolean(CommonUtils.bNotificationState, true);
    final boolean acState = prefs.getBoolean(CommonUtils.arNotificationState, true);
    final boolean vState = prefs.getBoolean(CommonUtils.vNotificationState, true);
    final boolean rState = prefs.getBoolean(CommonUtils.rNotificationState, true);
    final boolean pState = prefs.getBoolean(CommonUtils.pNotificationState, true);
    final boolean progState = prefs.getBoolean(CommonUtils.progNotificationState, true);
    notificationSwitch.setChecked(mainState);
    bNotificationSwitch.setChecked(breakingState);
    acNotificationSwitch.setChecked(acState);
    vNotificationSwitch.setChecked(vState);
    rNotificationSwitch.setChecked(rState);
    pNotificationSwitch.setChecked(pState);
    progNotificationSwitch.setChecked(progState);

    btnOK.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(CommonUtils.notificationState, notificationSwitch.isChecked());
        editor.putBoolean(CommonUtils.bNotificationState, bNotificationSwitch.isChecked());
        editor.putBoolean(CommonUtils.arNotificationState, acNotificationSwitch.isChecked());
        editor.putBoolean(CommonUtils.vNotificationState, vNotificationSwitch.isChecked());
        editor.putBoolean(CommonUtils.rNotificationState, rNotificationSwitch.isChecked());
        editor.putBoolean(CommonUtils.pNotificationState, pNotificationSwitch.isChecked());
        editor.putBoolean(CommonUtils.progNotificationState, progNotificationSwitch.isChecked());
        editor.apply();

        //Content
        if (notificationSwitch.isChecked() && !mainState) {
          subscribeTopic("content");
        } else if (!notificationSwitch.isChecked() && mainState) {
          unsubscribeTopic("content");
        }

        //Breaking
        if (bNotificationSwitch.isChecked() && !breakingState) {
          subscribeTopic("BreakingNews");
        } else if (!bNotificationSwitch.isChecked() && breakingState) {
          unsubscribeTopic("BreakingNews");
        }

        //Articles
        if (acNotificationSwitch.isChecked() && !acState) {
          subscribeTopic("articles");
        } else if (!acNotificationSwitch.isChecked() && acState) {
          unsubscribeTopic("articles");
        }

        //Videos
        if (vNotificationSwitch.isChecked() && !vState) {
          subscribeTopic("videos");
        } else if (!vNotificationSwitch.isChecked() && vState) {
          unsubscribeTopic("videos");
        }

        //Reports
        if (rNotificationSwitch.isChecked() && !rState) {
          subscribeTopic("reports");
        } else if (!rNotificationSwitch.isChecked() && rState) {
          unsubscribeTopic("reports");
        }

        //Polls
        if (pNotificationSwitch.isChecked() && !pState) {
          subscribeTopic("polls");
        } else if (!pNotificationSwitch.isChecked() && pState) {
          unsubscribeTopic("polls");
        }

        //Programs
        if (progNotificationSwitch.isChecked() && !progState) {
          subscribeTopic("programs");
        } else if (!progNotificationSwitch.isChecked() && progState) {
          unsubscribeTopic("programs");
        }

        dialog.dismiss();
      }
    });

    dialog.setContentView(dialogView);
    dialog.setTitle(null);
    dialog.setCancelable(true);
    dialog.show();
  }

  /**
   * Asks Firebase messaging to subscribe this device to the topic and logs the topic name at error
   * level.
   */
  private void subscribeTopic(String topic) {
    FirebaseMessaging.getInstance().subscribeToTopic(topic);
    Log.e("sub", topic);
  }

  private void unsubscribeTopic(String topic) {
    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    Log.e("un sub", topic);
  }

  //Listeners
  @Override
  public void openRelatedPost(int id) {
    // Pops the entry showing the current post, then shows the related one; the count showContent
    // reads still includes the queued pop, so with 2 entries the new post is added without a back
    // stack entry.
    fragmentManager.popBackStack();
    showContent(id);
  }

  @Override
  public void openProgram(Program2 p) {
    // Opens the program's screen using only its id, on a new back stack entry.
    showFragment(VideosFragment2.newInstance(p.getId()), true);
  }

  @Override
  public void openPost(int id) {
    showContent(id);
  }

  @Override
  public void openArticle(int id) {
    showFragment(ArticleFragment.newInstance(id), true);
  }

  @Override
  public void openPoll(long id) {
    showFragment(PollFragment.newInstance(id), true);
  }

  //Callbacks
  @Override
  public void onBackPressed() {
    // Back closes the side menu first, then the drawer, then pops a fragment; only with an empty
    // back stack does it leave the activity.
    if (sideMenuPopup.isShowing()) {
      sideMenuPopup.dismiss();
      return;
    }

    if (drawer.isDrawerOpen(Gravity.RIGHT)) {
      drawer.closeDrawer(Gravity.RIGHT);
    } else if (fragmentManager.getBackStackEntryCount() > 0) {
      // The count below is read before this queued pop runs, so 1 means the last entry is being
      // removed and the base MainFragment is about to show.
      fragmentManager.popBackStack();
      // When the count reads 1 after popBackStack(), the category is treated as home again and the search box
      // is cleared.
      if (fragmentManager.getBackStackEntryCount() == 1) {
        currentCategoryId = homeId;
        if (searchField != null) {
          searchField.setText("");
        }
      }
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Order matters: drawer and fragmentManager are set before the setup methods whose listeners use
   * them, and prefs before buildNavItems, which reads it immediately.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    drawer = findViewById(R.id.drawer_layout);
    fragmentManager = getSupportFragmentManager();

    prefs = getSharedPreferences(CommonUtils.class.getSimpleName(), MODE_PRIVATE);

    setupToolbar();

    buildNavItems();
    setupNavigation();
    setupSideMenu();

    appHelper = DatabaseHelper.getInstance(this);

    // A recreated activity gets its fragments and back stack back from the saved state; its
    // intent was handled when it was first created.
    if (savedInstanceState != null) return;

    // MainFragment is placed with replace and no back stack entry, so it is the screen under every
    // added fragment and back stack counts exclude it.
    fragmentManager.beginTransaction().replace(R.id.main_frame, MainFragment.newInstance()).commit();

    //Check intent
    handleIntent(getIntent());
  }

  @Override
  protected void onDestroy() {
    // Only forwards to the superclass.
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  @Override
  public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    // Only forwards to the superclass; no extra state is saved.
    super.onSaveInstanceState(outState, outPersistentState);
  }

  /**
   * Holds one drawer row's title and icon views, found once per row when it is created.
   */
  class NavViewHolder extends RecyclerView.ViewHolder {

    TextViewBold titleView;
    AppCompatImageView iconView;

    public NavViewHolder(View itemView) {
      super(itemView);

      iconView = itemView.findViewById(R.id.icon);
      titleView = itemView.findViewById(R.id.title);
    }

  }

}
