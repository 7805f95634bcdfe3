/*
 * Hosts the device list and, on wide layouts, a details pane whose fragment ItemsFragment reports
 * through setDetailFragment. The held fragment drives the copy menu item, which puts its report on
 * the clipboard, and refreshDetails either removes that fragment or recreates the activity. A
 * message dialog survives recreation through the saved state, and EulaDialog's showIfNotAccepted
 * runs on each creation.
 */
package com.norriren.inputdeviceinfolite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class MainActivity extends Activity {

	private AlertDialog dialog;
	private String dialogText;

	/**
	 * Shown and enabled only when the held fragment has an index other than -1 at the time the
	 * menu is built.
	 */
	MenuItem copyMenuItem;

	private DeviceDetailsFragment detailFragment;

	int savedIndex;

	private boolean stateSaved = false;

	private void showMessageDialog(String message) {
		dialogText = message;
		dialog = new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Removes the shown detail fragment, or recreates the activity if the
	 * state was already saved or no detail fragment is set.
	 */
	void refreshDetails() {
		// Committing a fragment transaction after onSaveInstanceState throws
		// IllegalStateException, so in that window, or with no fragment held, the whole activity
		// is recreated instead.
		if (stateSaved || detailFragment == null) {
			recreate();
		} else {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.remove(detailFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.commit();
		}
	}

	void setDetailFragment(DeviceDetailsFragment fragment) {
		detailFragment = fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		// Before Honeycomb MR2, a screen wider than 600 dp gets the old main layout; every other
		// case uses the normal one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 && DetailsActivity.getScreenWidthDp(this) > 600) {
			setContentView(R.layout.activity_main_old);
		} else {
			setContentView(R.layout.activity_main);
		}

		// A dialog saved while it was showing is reopened, provided its text was stored.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("dialog")) {
				String message = savedInstanceState.getString("dialogText");
				if (message != null) {
					showMessageDialog(message);
				}
			}
		}

		EulaDialog eula = new EulaDialog(this);
		eula.showIfNotAccepted();

		ActivityUtils.fixActionBarFocus(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);

		copyMenuItem = menu.findItem(R.id.itmCopy);
		// Index -1 marks the no-device state, in which the copy item is left as the menu resource
		// defines it.
		if (detailFragment != null && detailFragment.getIndex() != -1) {
			copyMenuItem.setVisible(true);
			copyMenuItem.setEnabled(true);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean retval = true;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.itmAbout:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;

		case R.id.itmBuyFull:
			ActivityUtils.openWebsite(this);
			break;

		case R.id.itmCopy:
			if (detailFragment != null) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				if (clipboard != null) {
					// The clip is labelled with the fragment's title and holds its report. From
					// Android 13 the system shows its own copy notice, so the toast is for older
					// versions only.
					ClipData clip = ClipData.newPlainText(detailFragment.title, detailFragment.report.toString());
					clipboard.setPrimaryClip(clip);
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
		}
		return retval;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Transactions are allowed again once the activity is resumed, so refreshDetails stops
		// recreating.
		stateSaved = false;
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog here keeps the window from leaking. After a recreation onCreate
		// reopens it from the saved text.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// This flag is set before saving, so that refreshDetails avoids fragment transactions until
		// onResume clears it.
		stateSaved = true;
		super.onSaveInstanceState(outState);
		if (dialog != null && dialog.isShowing()) {
			outState.putBoolean("dialog", true);
			outState.putString("dialogText", dialogText);
		}

	}
}
