/*
 * Logs raw input from one chosen input device. Key, generic motion and touch events whose device
 * id matches are formatted with names from lookup maps and pushed onto three capped lists shown in
 * list views. A handler checks every 100 ms whether the device is still there; once it is gone, it
 * shows a notice and stops checking. A toggle pauses capture, a long press copies an entry, and
 * the lists and any open dialog survive recreation through the saved state.
 */
package com.norriren.inputdeviceinfolite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class InputTestActivity extends Activity {

	/**
	 * Read from the intent's id extra in onCreate; the same value is the fallback when that extra
	 * is missing.
	 */
	private int deviceId = -101;

	/**
	 * Each list keeps the newest entry at index 0 and holds at most 32. The adapters wrap these
	 * same list objects, so replacing a list after the adapters are built would leave its view
	 * stale.
	 */
	private ArrayList<String> keyEventStrings = new ArrayList<String>();
	private ArrayList<String> motionEventStrings = new ArrayList<String>();
	private ArrayList<String> touchEventStrings = new ArrayList<String>();

	private ListView keyEventList;
	private ListView motionEventList;
	private ListView touchEventList;

	private ArrayAdapter keyEventAdapter;
	private ArrayAdapter motionEventAdapter;
	private ArrayAdapter touchEventAdapter;

	/**
	 * Follows the toggle button; while false, events are still passed on but are not logged.
	 */
	private boolean capturing = true;
	/**
	 * Once true it stays true: checks return early and the poll is not rescheduled.
	 */
	private boolean disconnected = false;

	private ClipboardManager clipboard;

	private AlertDialog dialog;
	private String dialogText;

	/**
	 * Time of the next scheduled connection check, based on
	 * {@link System#currentTimeMillis()}.
	 */
	private long nextRefreshTime;

	private final Handler handler = new Handler();

	/**
	 * Runnable that checks every 100 ms whether the device is still connected.
	 */
	private final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			checkDeviceConnected();
			handler.removeCallbacks(refreshTask);
			if (!disconnected) {
				nextRefreshTime = System.currentTimeMillis() + 100;
				handler.postDelayed(this, 100);
			}
		}
	};

	private final HashMap<Integer, String> keyCodeNames = DeviceDetailsFragment.loadKeyCodeNames();
	private final HashMap<Integer, String> sourceNames = DeviceDetailsFragment.loadSourceNames();
	/**
	 * Filled by loadActionNames in onCreate, before any motion or touch event is formatted.
	 */
	private HashMap<Integer, String> actionNames = null;

	/**
	 * Known actions get a name after the number, so ACTION_UP gives "1 UP"; any other value is the
	 * bare number.
	 */
	private String keyActionToString(int action) {
		if (action == KeyEvent.ACTION_DOWN) {
			return action + " DOWN";
		} else if (action == KeyEvent.ACTION_UP) {
			return action + " UP";
		} else if (action == KeyEvent.ACTION_MULTIPLE) {
			return action + " MULTIPLE";
		}
		return "" + action;
	}

	/**
	 * When the device is gone, the buttons are hidden, the disconnected text is shown and a dialog
	 * opens. Setting disconnected makes later calls return early, so this happens once per
	 * activity instance.
	 */
	private void checkDeviceConnected() {
		if (disconnected) {
			return;
		}

		InputDevice device = InputDevice.getDevice(deviceId);

		if (device == null) {
			findViewById(R.id.txtDisconnected).setVisibility(View.VISIBLE);
			findViewById(R.id.btnDummy).setVisibility(View.GONE);
			findViewById(R.id.btnStopAndStart).setVisibility(View.GONE);
			showMessageDialog(getString(R.string.disconnected));
			disconnected = true;
		}
	}

	private void copyToClipboard(String string) {
		ClipData clip = ClipData.newPlainText(string, string);
		clipboard.setPrimaryClip(clip);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			Toast.makeText(this, getString(R.string.copyToast), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A source value without an entry in the map prints as the number followed by null.
	 */
	private String keySourceToString(int source) {
		return source + " " + sourceNames.get(source);
	}

	/**
	 * Only events from the tested device are logged, and only while capturing; the newest goes to
	 * index 0 and a 33rd entry drops the oldest. Every event still goes to the superclass, so
	 * normal handling is unchanged.
	 */
	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent aEvent) {
		if (capturing && deviceId == aEvent.getDeviceId()) {
			motionEventStrings.add(0,
					getString(R.string.motionEventInfo, aEvent.getX(), aEvent.getY(), aEvent.getRawX(),
							aEvent.getRawY(), motionActionToString(aEvent.getAction()),
							motionSourceToString(aEvent.getSource()), aEvent.getPressure(), aEvent.getSize(),
							aEvent.getPointerCount()));
			if (motionEventStrings.size() > 32) {
				motionEventStrings.remove(motionEventStrings.size() - 1);
			}
			motionEventAdapter.notifyDataSetChanged();

		}
		return super.dispatchGenericMotionEvent(aEvent);
	}

	/**
	 * Reset on every key event and set when the tested device's back key is logged. onBackPressed
	 * reads it to ignore that press, so testing the back key does not close the screen. Back from
	 * any other device, or while capture is off, still closes it.
	 */
	boolean backKeyPressed = false;

	@Override
	public boolean dispatchKeyEvent(KeyEvent aEvent) {
		backKeyPressed = false;
		if (capturing && deviceId == aEvent.getDeviceId()) {
			keyEventStrings.add(0, getString(R.string.keyEventInfo, keyCodeToString(aEvent.getKeyCode()),
					keySourceToString(aEvent.getSource()), keyActionToString(aEvent.getAction()),
					aEvent.getRepeatCount()));
			if (keyEventStrings.size() > 32) {
				keyEventStrings.remove(keyEventStrings.size() - 1);
			}
			if (aEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				backKeyPressed = true;
			}
			keyEventAdapter.notifyDataSetChanged();
		}
		return super.dispatchKeyEvent(aEvent);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent aEvent) {
		if (capturing && deviceId == aEvent.getDeviceId()) {
			touchEventStrings.add(0,
					getString(R.string.motionEventInfo, aEvent.getX(), aEvent.getY(), aEvent.getRawX(),
							aEvent.getRawY(), motionActionToString(aEvent.getAction()),
							motionSourceToString(aEvent.getSource()), aEvent.getPressure(), aEvent.getSize(),
							aEvent.getPointerCount()));
			if (touchEventStrings.size() > 32) {
				touchEventStrings.remove(touchEventStrings.size() - 1);
			}
			touchEventAdapter.notifyDataSetChanged();
		}
		return super.dispatchTouchEvent(aEvent);
	}

	private String keyCodeToString(int keyCode) {
		return keyCode + " " + keyCodeNames.get(keyCode);
	}

	/**
	 * Loads MotionEvent's action names using Java Reflection.
	 */
	private void loadActionNames() {
		actionNames = new HashMap<Integer, String>();

		// For each static field / constant in the MotionEvent class:
		for (Field field : MotionEvent.class.getFields()) {
			String name = field.getName(); // Name of the field.

			// Only load fields starting with "ACTION_". Other fields are for
			// example axis names.
			if (!name.startsWith("ACTION_")) {
				continue;
			}

			try {

				// The argument is ignored for static fields; a non-int ACTION_ field makes getInt
				// throw IllegalArgumentException, which the empty catch skips.
				int val = field.getInt(field); // Integer value of the field.

				// Remove first seven characters ("ACTION_") from the name.
				actionNames.put(val, name.substring(7));

			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}

	/**
	 * Values with no matching ACTION_ constant print as the number followed by null.
	 */
	private String motionActionToString(int action) {
		return action + " " + actionNames.get(action);
	}

	private String motionSourceToString(int source) {
		return source + " " + sourceNames.get(source);
	}

	/**
	 * Keeps the text so onSaveInstanceState can store it while the dialog is showing.
	 */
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
		setContentView(R.layout.activity_input_test);

		deviceId = getIntent().getIntExtra("id", -101);

		InputDevice device = InputDevice.getDevice(deviceId);
		// No device with this id exists, so the activity closes before any view is wired up.
		if (device == null) {

			// Device disconnected before this activity was opened.
			finish();
			return;
		}

		setTitle(getString(R.string.testInputsTitle, device.getName()));

		keyEventList = (ListView) findViewById(R.id.lstKeyEvents);
		motionEventList = (ListView) findViewById(R.id.lstMotionEvents);
		touchEventList = (ListView) findViewById(R.id.lstTouchEvents);

		// Must run before any event reaches the dispatch methods, which format actions from this
		// map.
		loadActionNames();

		ToggleButton btnStopAndStart = (ToggleButton) findViewById(R.id.btnStopAndStart);
		btnStopAndStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton aButton, boolean aIsChecked) {
				capturing = aIsChecked;
			}
		});

		// Saved lists replace the empty ones before the adapters are built, so the adapters wrap
		// the restored entries. The connection is checked at once because the device may have gone
		// during recreation.
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("dialog")) {
				String message = savedInstanceState.getString("dialogText");
				if (message != null) {
					showMessageDialog(message);
				}
			}
			keyEventStrings = savedInstanceState.getStringArrayList("myKeyEventStrings");
			motionEventStrings = savedInstanceState.getStringArrayList("myMotionEventStrings");
			touchEventStrings = savedInstanceState.getStringArrayList("myTouchEventStrings");

			checkDeviceConnected();
		}

		keyEventAdapter = new ArrayAdapter<String>(this, R.layout.layout_list_item_one_line, R.id.txtListItem,
				keyEventStrings);
		motionEventAdapter = new ArrayAdapter<String>(this, R.layout.layout_list_item_one_line, R.id.txtListItem,
				motionEventStrings);
		touchEventAdapter = new ArrayAdapter<String>(this, R.layout.layout_list_item_one_line, R.id.txtListItem,
				touchEventStrings);
		keyEventList.setAdapter(keyEventAdapter);
		motionEventList.setAdapter(motionEventAdapter);
		touchEventList.setAdapter(touchEventAdapter);
		keyEventList.setEmptyView(findViewById(R.id.txtKeyEventsEmpty));
		motionEventList.setEmptyView(findViewById(R.id.txtMotionEventsEmpty));
		touchEventList.setEmptyView(findViewById(R.id.txtTouchEventsEmpty));

		// From Android O each list is its own keyboard navigation cluster, so keyboard users can
		// jump between the three lists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			touchEventList.setKeyboardNavigationCluster(true);
			keyEventList.setKeyboardNavigationCluster(true);
			motionEventList.setKeyboardNavigationCluster(true);

		}

		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		keyEventList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent,
					View view,
					int pos,
					long id) {
				// The position indexes the same list the adapter shows, so the copied text is the
				// entry that was pressed.
				copyToClipboard(keyEventStrings.get(pos));
				return false;
			}
		});

		motionEventList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent,
					View view,
					int pos,
					long id) {
				copyToClipboard(motionEventStrings.get(pos));
				return false;
			}
		});

		touchEventList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent,
					View view,
					int pos,
					long id) {
				copyToClipboard(touchEventStrings.get(pos));
				return false;
			}
		});

		final Button btnQuit = (Button) findViewById(R.id.btnQuit);
		btnQuit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ActivityUtils.fixActionBarFocus(this);
	}

	@Override
	public void onBackPressed() {
		// A back press from the tested device while capturing is swallowed; the flag is cleared
		// either way.
		if (!backKeyPressed) {
			super.onBackPressed();
		}
		backKeyPressed = false;
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here, and after a recreation onCreate rebuilds it from the saved
		// text.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// All three lists are saved even when empty, so onCreate finds them after recreation.
		outState.putStringArrayList("myKeyEventStrings", keyEventStrings);
		outState.putStringArrayList("myMotionEventStrings", motionEventStrings);
		outState.putStringArrayList("myTouchEventStrings", touchEventStrings);
		if (dialog != null && dialog.isShowing()) {
			outState.putBoolean("dialog", true);
			outState.putString("dialogText", dialogText);
		}
	}

	@Override
	public void onStart() {

		if (!disconnected) {
			// Resumes polling with the time left until the next check, but waits at least 1 ms.
			// Stopped 40 ms before a check, it waits 40 ms; on the first start nextRefreshTime is
			// 0, so the wait is 1 ms.
			handler.postDelayed(refreshTask, Math.max(1, nextRefreshTime - System.currentTimeMillis()));
		}

		super.onStart();
	}

	@Override
	public void onStop() {
		if (!disconnected) {
			// No poll is pending after a disconnect, so removal is only needed while the device is
			// still connected.
			handler.removeCallbacks(refreshTask);
		}
		super.onStop();
	}

}
