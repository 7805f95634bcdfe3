/*
 * Lists connected input devices by name and id, and keeps the list current by polling the device
 * ids every 250 ms between onStart and onStop. The rows are rebuilt only when the name array
 * changes, and the selection is followed by device name so it survives reordering. With a visible
 * details pane, a selection swaps a details fragment into that pane and reports it to
 * MainActivity; without one, it starts DetailsActivity with the index.
 */
package com.norriren.inputdeviceinfolite;

import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.InputDevice;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ItemsFragment extends ListFragment {

	private Context context;
	private ArrayList<HashMap<String, String>> deviceData;

	private SimpleAdapter adapter;

	private DeviceDetailsFragment detailFragment;

	private boolean hasDetailsPane;

	private int selectedPosition = 0;
	private int previousCount = 0;
	private String selectedName = null;
	private String[] deviceNames;
	private String[] lastDeviceNames;
	private int deviceCount = 0;

	private int scrollPosition = 0;

	private final Handler handler = new Handler();

	private final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			refreshDevices(false);
			handler.postDelayed(this, 250);
		}
	};

	private void selectItem(int
							index, boolean forceRecreation) {

		// Single-pane mode ignores index -1; every other case updates the selection.
		if (hasDetailsPane || index > -1) {
			selectedPosition = index;

			if (hasDetailsPane) {
				// Check what fragment is currently shown, replace if needed.
				getListView().setItemChecked(index, true);
				detailFragment = (DeviceDetailsFragment) getFragmentManager().findFragmentById(R.id.details);
				// The fragment is replaced only when forced or when it shows a different index, so
				// a refresh that finds the selected device at the same index keeps the current
				// fragment.
				if (forceRecreation || detailFragment == null || detailFragment.getIndex() != index) {

					if (index > -1) {
						selectedName = deviceNames[index];
					} else {
						selectedName = "";
					}
					// Make new fragment to show this selection.
					detailFragment = DeviceDetailsFragment.newInstance(index);

					((MainActivity) getActivity()).setDetailFragment(detailFragment);

					// Execute a transaction, replacing any existing fragment
					// with this one inside the frame.
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.details, detailFragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.commit();

				}

			} else {
				// Start a new activity to display the details.
				Intent intent = new Intent();
				intent.setClass(getActivity(), DetailsActivity.class);
				intent.putExtra("index", index);
				startActivity(intent);
			}
		}
		if (index == -1) {
			((MainActivity) getActivity()).setDetailFragment(detailFragment);
		}
	}

	private void refreshDevices(boolean forceRefresh) {
		ListView lv = getListView();
		int[] deviceIds = InputDevice.getDeviceIds();

		deviceCount = deviceIds.length;

		deviceNames = new String[deviceCount];
		for (int i = 0; i < deviceCount; i++) {
			// A device that went away after the ids were read gets an empty name until the next poll.
			InputDevice device = InputDevice.getDevice(deviceIds[i]);
			deviceNames[i] = device != null ? device.getName() : "";
		}

		// lastDeviceNames is null on the first call, so that call always builds the list; after
		// that, rows are rebuilt only when a name is added, removed, changed or reordered.
		if (!Arrays.equals(deviceNames, lastDeviceNames)) {

			lastDeviceNames = deviceNames.clone();

			updateDetailFragment();

			// The forced path must run first, from onActivityCreated, because the unforced path
			// clears and reuses the deviceData and adapter it creates.
			if (forceRefresh) {
				deviceData = new ArrayList<HashMap<String, String>>();
			} else {
				deviceData.clear();
			}

			boolean selectedItemMoved = false;
			boolean selectedItemFound = false;
			for (int i = 0; i < deviceCount; i++) {

				HashMap<String, String> row = new HashMap<String, String>();
				String newName = deviceNames[i];

				row.put("name", newName);
				row.put("id", Integer.toString(deviceIds[i]));
				deviceData.add(row);
				// The selection is matched by name, so with duplicates the last match wins: names
				// Pad, Pad with Pad selected give position 1.
				if (selectedName != null) {
					if (selectedName.equals(newName)) {
						if (selectedPosition != i) {
							selectedPosition = i;
							selectedItemMoved = true;

						}
						selectedItemFound = true;
					}
				}
			}
			if (forceRefresh) {
				adapter = new SimpleAdapter(getActivity().getBaseContext(), deviceData, R.layout.layout_list_item,
						new String[]{"name", "id"}, new int[]{R.id.txtListItem, R.id.txtListItem2});
				setListAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();

			}

			if (hasDetailsPane) {
				lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

				// The check is cleared when the selected name has vanished or no earlier list was
				// seen; otherwise the device is reselected, forcing a new fragment if its index
				// moved.
				if ((!selectedItemFound && selectedName != null) || previousCount <= 0) {

					lv.setItemChecked(selectedPosition, false);
				} else {
					if (deviceCount > 0) {

						selectItem(selectedPosition, selectedItemMoved);
					}

				}
				previousCount = deviceCount;
			}
			// With no devices the selection resets, and index -1 hands the current detail fragment
			// to the activity.
			if (deviceCount == 0) {
				selectedName = null;
				selectedPosition = 0;
				selectItem(-1, true);
			}
			if (forceRefresh) {
				if (scrollPosition != 0) {
					lv.smoothScrollToPosition(scrollPosition);
				}
			}

		}

	}

	void updateDetailFragment() {
		if (deviceCount == 0) {
			((MainActivity) getActivity()).setDetailFragment(detailFragment);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context = getActivity();
		setEmptyText(getString(R.string.noConnectedDevices));

		View detailsFrame = getActivity().findViewById(R.id.details);
		// The pane mode depends on whether the activity's layout has a visible details view.
		hasDetailsPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

		if (savedInstanceState != null) {
			// Restore last state for checked position.
			selectedName = savedInstanceState.getString("curChoice");

			scrollPosition = savedInstanceState.getInt("returnScroll", 0);
		}

		refreshDevices(true);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		// Setting previousCount to 1 makes the next rebuild reselect this item instead of clearing
		// its check.
		previousCount = 1;
		selectItem(position, true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("curChoice", selectedName);
		// The first visible row is saved and scrolled to on the next forced refresh.
		outState.putInt("returnScroll", getListView().getFirstVisiblePosition());
	}

	@Override
	public void onStart() {

		handler.postDelayed(refreshTask, 1);
		updateDetailFragment();
		super.onStart();
	}

	@Override
	public void onStop() {

		handler.removeCallbacks(refreshTask);
		super.onStop();
	}
}
