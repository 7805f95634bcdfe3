/*
 * Shows one device's details on its own screen on narrow displays. It holds a details fragment
 * built from the launching intent's extras and offers a copy action that puts the fragment's
 * report on the clipboard. A message dialog that is showing is saved with the instance state and
 * reopened on recreation.
 */
package com.norriren.inputdeviceinfolite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class DetailsActivity extends Activity {

	private DeviceDetailsFragment detailFragment;

	int savedIndex;
	private AlertDialog dialog;
	private String dialogText;

	/**
	 * Calculates screen width in density independent pixels.
	 *
	 * @param context Context whose display is measured.
	 * @return Screen width in density independent pixels.
	 */
	static int getScreenWidthDp(Context context) {
		// Before Honeycomb MR2 the configuration has no screenWidthDp, so width is pixels divided
		// by density and truncated: 480 px at density 1.5 gives 320.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			return (int) (displayMetrics.widthPixels / displayMetrics.density);
		} else {
			return context.getResources().getConfiguration().screenWidthDp;
		}
	}

	private void showMessageDialog(String message) {
		dialogText = message;
		dialog = new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtils.applyTheme(this);
		super.onCreate(savedInstanceState);

		// Wider than 600 dp the activity finishes at once without adding a fragment: 1280 px at
		// density 2.0 is 640 dp and finishes, while 1080 px at 2.0 is 540 dp and stays.
		if (getScreenWidthDp(this) > 600) {
			finish();
			return;
		}

		// The fragment is created only on a first start. After recreation the fragment manager
		// restores it, and detailFragment is pointed at the restored one.
		if (savedInstanceState == null) {

			// Create the detail fragment and show it.
			detailFragment = new DeviceDetailsFragment();
			// The intent's extras, including the index that ItemsFragment puts there, become the
			// fragment's arguments.
			detailFragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction().add(android.R.id.content, detailFragment).commit();
		} else {
			detailFragment = (DeviceDetailsFragment) getFragmentManager().findFragmentById(android.R.id.content);
			if (savedInstanceState.getBoolean("dialog")) {
				showMessageDialog(savedInstanceState.getString("dialogText"));
			}
		}
		ActivityUtils.fixActionBarFocus(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_details, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {

		case R.id.itmCopy:
			if (detailFragment != null) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if (clipboard != null) {
					// The clip is labelled with the fragment's title and holds its report as plain
					// text; a missing clipboard service or fragment gives the error toast instead.
					ClipData clip = ClipData.newPlainText(detailFragment.title, detailFragment.report.toString());
					clipboard.setPrimaryClip(clip);
					// From Android 13 the system shows its own notice for copied content, so the
					// toast is limited to older versions.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
						Toast.makeText(this, getString(R.string.copyToast), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.copyErrorToast), Toast.LENGTH_SHORT).show();
				}
				break;
			} else {
				Toast.makeText(this, getString(R.string.copyErrorToast), Toast.LENGTH_SHORT).show();
				break;
			}

		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a dialog still on screen is recorded; otherwise neither key is written, and
		// getBoolean returns false on restore.
		if (dialog != null && dialog.isShowing()) {
			outState.putBoolean("dialog", true);
			outState.putString("dialogText", dialogText);
		}

	}

}
