/*
 * Opens the app's web page, applies the light or night theme from the configuration, and lets
 * focus enter the framework action bar; each helper is a stateless static method that acts on the
 * context or activity it is given.
 */
package com.norriren.inputdeviceinfolite;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.Toast;

class ActivityUtils {
    
    /**
     * Built once and reused for every call; the URI stays fixed for the life of the process.
     */
    private static final Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example/apps/pg/input.html"));

    static void openWebsite(Context context) {
        // A null result means no installed app handles the view intent, so a short toast shows the
        // link error instead of letting startActivity throw.
        if (websiteIntent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, context.getString(R.string.linkError), Toast.LENGTH_SHORT).show();
        } else {
            context.startActivity(websiteIntent);
        }
    }
    
    /**
     * Returns true for night mode and leaves the current theme; otherwise switches to the light
     * theme and returns false. Views inflated before setTheme keep the old theme.
     */
    static boolean applyTheme(Activity activity) {
        if (!isNightMode(activity.getResources().getConfiguration())) {
            activity.setTheme(R.style.AppThemeLight);
            return false;
        }
        return true;
    }
    
    @TargetApi(Build.VERSION_CODES.FROYO)
    private static boolean isNightMode(Configuration config) {
        // The mask keeps only the night bits of uiMode; any value outside the three listed cases
        // falls through and returns false.
        switch (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                return false;
        }
        return false;
    }

    static void fixActionBarFocus(Activity activity) {
        // Below API 26 nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // Ids are looked up by name in the framework package, and 0 means no such id
                // exists, so that view is skipped.
                int actionBarContainerId = activity.getResources().getIdentifier("action_bar_container", "id", "android");
                int actionBarId = activity.getResources().getIdentifier("action_bar", "id", "android");
                if (actionBarContainerId != 0) {
                    ViewGroup actionBarContainer = (ViewGroup) activity.findViewById(actionBarContainerId);
                    // With false, a touchscreen no longer keeps focus out of this group, so
                    // keyboard or D-pad focus can move into the action bar.
                    actionBarContainer.setTouchscreenBlocksFocus(false);
                }
                if (actionBarId != 0) {
                    ViewGroup actionBar = (ViewGroup) activity.findViewById(actionBarId);
                    actionBar.setTouchscreenBlocksFocus(false);
                }
            } catch (Exception ignored) { }
        }
    }
}
