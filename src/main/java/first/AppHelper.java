package first;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

/**
 * The app's rating and ad helper. Clicks are counted with ClickTracker; after CLICKS_BEFORE_RATING
 * of them the user is asked once whether to rate the app.
 */
public class AppHelper {
    static final int CLICKS_BEFORE_RATING = 5;
    static final String RATING_ANSWERED = "rating_answered";

    /**
     * Whether the screen makes its banner.
     */
    public static boolean shouldShowAds(Activity activity) {
        return true;
    }

    /**
     * A drawer click counts like any other and may bring up the rating question.
     */
    public static void handleNavigationClick(SharedPreferences prefs, Activity activity) {
        promptRating(prefs, activity);
    }

    /**
     * Opens this app's page in the store app.
     */
    public static void rateApp(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No store app found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts the click and, once enough clicks are counted, asks whether to rate the app until
     * the question is answered.
     */
    public static void promptRating(final SharedPreferences prefs, final Activity activity) {
        if (ClickTracker.track(prefs, activity) < CLICKS_BEFORE_RATING || prefs.getBoolean(RATING_ANSWERED, false)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("Enjoying the videos? Please rate the app.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(RATING_ANSWERED, true).apply();
                        rateApp(activity);
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(RATING_ANSWERED, true).apply();
                    }
                })
                .show();
    }
}
