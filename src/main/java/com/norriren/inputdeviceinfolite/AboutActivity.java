/*
 * Shows the about screen: a website button that opens the site string through a view intent,
 * swapped for plain text when no app can handle that intent, and a label filled with the version.
 */
package com.norriren.inputdeviceinfolite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		final Button btnWebsite = (Button) findViewById(R.id.btnWebsite);
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ojanenSite)));
		// A null result means no installed app handles the view intent, so the button is hidden
		// instead of failing when clicked.
		if (intent.resolveActivity(getPackageManager()) == null) {
			btnWebsite.setVisibility(View.GONE);
			findViewById(R.id.txtWebsite).setVisibility(View.VISIBLE);
		} else {
			btnWebsite.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(intent);
				}
			});
		}
		TextView txtVersion = (TextView) findViewById(R.id.txtKeyboardType);
		txtVersion.setText(getString(R.string.version, "1.0.1"));
		ActivityUtils.fixActionBarFocus(this);
	}

}
