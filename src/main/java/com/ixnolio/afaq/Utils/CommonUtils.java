/*
 * Static helpers shared by screens and background tasks: building modal dialogs from one layout,
 * checking connectivity, showing fixed Arabic toasts, formatting server timestamps given in
 * seconds, opening the video screen and the system share sheet, and sending logs and exceptions to
 * Firebase Crashlytics. The methods keep no state of their own. Each one needs a live Context from
 * the caller, and the date formatters also change the process-wide default locale.
 */
package com.ixnolio.afaq.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.ixnolio.afaq.R;
import com.ixnolio.afaq.activities.YoutubeActivity;
import com.ixnolio.afaq.views.AButton;
import com.ixnolio.afaq.views.TextViewBold;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;
import java.util.Locale;

public class CommonUtils {
    /**
     * Seven key strings that differ only in their prefix. They are mutable public statics rather
     * than final constants, so any code can reassign them.
     */
    public static String notificationState = "NOTIFICATION_STATE";
    public static String bNotificationState = "B_NOTIFICATION_STATE";
    public static String arNotificationState = "ar_NOTIFICATION_STATE";
    public static String vNotificationState = "v_NOTIFICATION_STATE";
    public static String rNotificationState = "r_NOTIFICATION_STATE";
    public static String pNotificationState = "p_NOTIFICATION_STATE";
    public static String progNotificationState = "prog_NOTIFICATION_STATE";

 
    /**
     * Builds a non-cancelable two-button dialog from the shared dialog layout and shows it at
     * once. Both runnables are invoked directly, so neither may be null. Each button dismisses the
     * dialog before running its callback, which lets the callback open another dialog without
     * stacking on this one. The dialog is returned so the caller can dismiss it in code.
     */
    public static AppCompatDialog showConfirmDialog(final Context context, String title,
                                                     String message,  final Runnable onOk,  final Runnable
                                                             onCancel) {
        final AppCompatDialog dialog = new AppCompatDialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_c, null);
        // The casts require the layout to hold these custom view types; a plain TextView or Button
        // here would throw ClassCastException.
        TextView vTitle = (TextViewBold) dialogView.findViewById(R.id.title);
        TextView vMsg = (com.ixnolio.afaq.views.TextView) dialogView.findViewById(R.id.msg);
        vTitle.setText(title);

        vMsg.setText(message);

        Button okButton = (AButton)dialogView.findViewById(R.id.ok);
        Button cancelButton = (AButton)dialogView.findViewById(R.id.cancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onOk.run();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onCancel.run();
            }
        });
        dialog.setContentView(dialogView);
        // With cancelable off, the back key and outside taps do nothing, so the two buttons or a
        // dismiss call from the caller are the only ways to close it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Uses the same layout as the confirm dialog, but with the OK button hidden so a single button
     * is left that only dismisses. It applies the app dialog style and clears the window title.
     */
    public static AppCompatDialog showInfoDialog(final Context context, String title,
                                                  String message) {
        final AppCompatDialog dialog = new AppCompatDialog(context, R.style.dialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_c, null);
        TextView vTitle = (TextViewBold) dialogView.findViewById(R.id.title);
        TextView vMsg = (com.ixnolio.afaq.views.TextView) dialogView.findViewById(R.id.msg);
        vTitle.setText(title);

        vMsg.setText(message);

        Button okButton = (AButton)dialogView.findViewById(R.id.ok);
        // GONE rather than INVISIBLE, so the hidden button takes up no space.
        okButton.setVisibility(View.GONE);
        Button cancelButton = (AButton)dialogView.findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.setTitle(null);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Builds the standard-definition thumbnail address on YouTube's image host by inserting the
     * video id; the id is neither encoded nor checked.
     */
    public static  String getYoutubeThumbnailUrl(String videoid) {
        return "https://img.youtube.com/vi/" + videoid + "/sddefault.jpg";
    }

    /**
     * Reports whether an active network is connected. A missing connectivity service, no active
     * network, or any exception, including one from a null context, yields false instead of
     * throwing.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) return false;
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Adds a breadcrumb line to the next Crashlytics report; logException below records a
     * non-fatal exception instead.
     */
    public static void logMessage(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void showNetworkErrorToast(Context context) {
        // Both toasts show fixed Arabic text for LENGTH_LONG, written into the code instead of
        // read from resources.
        Toast.makeText(context, "خطأ في الاتصال بشبكة الانترنت", Toast.LENGTH_LONG).show();
    }

    public static void  showNoInternetToast(Context context) {
        Toast.makeText(context, "لا يمكن الاتصال بشبكة الانترنت", Toast.LENGTH_LONG).show();
    }

    /**
     * Formats a Unix timestamp in seconds. Format 1 gives day/month/year; any other value, such as
     * 0 or 2, gives 12-hour time with an AM/PM marker. The seconds are scaled by 1000, so 90
     * becomes 90000 ms.
     */
    public static String formatTimestamp(int format, long timestamp) {
        Locale locale = Locale.ENGLISH;
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(timestamp * 1000L);
        // Sets the JVM-wide default locale to English, which affects every later locale-dependent
        // formatting in the process, not just this call.
        Locale.setDefault(locale);
        String stemp = "hh:mm a";
        if(format == 1) {
            stemp = "dd/MM/yyyy";
        }
        return DateFormat.format(stemp, calendar).toString();
    }

    /**
     * Same conversion as formatTimestamp with format 1, giving only the date.
     */
    public static String formatDate(long timestamp) {
        Locale locale = Locale.ENGLISH;
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(timestamp * 1000L);
        Locale.setDefault(locale);
        String stemp = "dd/MM/yyyy";
        return DateFormat.format(stemp, calendar).toString();
    }

    /**
     * Gives the date followed by 12-hour hours and minutes, with no AM/PM marker.
     */
    public static String formatDateTime(long timestamp) {
        Locale locale = Locale.ENGLISH;
        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(timestamp * 1000L);
        Locale.setDefault(locale);
        String stemp = "dd/MM/yyyy hh:mm";
        return DateFormat.format(stemp, calendar).toString();
    }

    /**
     * Starts the video screen with the video id under the extra key "id"; the key must match what
     * that screen reads.
     */
    public static void openYoutubeActivity(Context context, String id) {
        Intent i = new Intent(context, YoutubeActivity.class);
        i.putExtra("id", id);
        context.startActivity(i);
    }

    public static void logException(Throwable th) {
        FirebaseCrashlytics.getInstance().recordException(th);
    }

    /**
     * Opens the system chooser for plain-text sharing. The subject is always the app's package
     * name string, and the chooser title is a fixed Arabic label.
     */
    public static void shareText(Context context, String text) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareSub = "com.ixnolio.afaq";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(sharingIntent, "مشاركة بواسطة"));
    }


}
