/*
 * Shows the about dialog until the user accepts it once, storing acceptance as a boolean in the
 * private "settings" preferences. The dialog holds a website button, a version line and a single
 * OK button.
 */
package com.norriren.inputdeviceinfolite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class EulaDialog {

    /**
     * Opened once in the constructor and shared by the check and the OK handler.
     */
    private final SharedPreferences prefs;
    private final String eulaKey = "eula";
    private final Context context;

    EulaDialog(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    void showIfNotAccepted() {
        // Any value other than a stored true shows the dialog; dismissing it without OK leaves the
        // flag unset, so the next call shows it again.
        if (!prefs.getBoolean(eulaKey, false)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View v = inflater.inflate(R.layout.activity_about, null);
            Button btnWebsite = (Button) v.findViewById(R.id.btnWebsite);
            final Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.ojanenSite)));
            // When no app can open the link, the button is hidden and a plain text version of the
            // site is shown instead, so nothing is left that would throw on click.
            if (websiteIntent.resolveActivity(context.getPackageManager()) == null) {
                btnWebsite.setVisibility(View.GONE);
                v.findViewById(R.id.txtWebsite).setVisibility(View.VISIBLE);
            } else {
                btnWebsite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(websiteIntent);
                    }
                });
            }
            ((TextView)v.findViewById(R.id.txtKeyboardType)).setText(context.getString(R.string.version, "1.0.1"));
            builder.setView(v);
            builder.setTitle(context.getString(R.string.about));
            builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // apply writes asynchronously; the in-memory value is true at once, so a
                    // repeated call in the same process skips the dialog.
                    prefs.edit().putBoolean(eulaKey, true).apply();
                }
            });
            // An info icon is added only below Lollipop.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                builder.setIcon(android.R.drawable.ic_dialog_info);
            }
            builder.show();
        }
    }

}
