/*
 * Robolectric tests of the input test screen, opened for the gamepad (id 7) through the Test
 * inputs button on its details screen. Key events go straight to dispatchKeyEvent with a chosen
 * device id, so events from the keyboard (id 3) check that the screen logs only its own device.
 * Further tests cover the newest-first key log and its 32-row cap, copying a row on long click,
 * and the motion log. They also cover pausing, back-key handling per device, the disconnected
 * state and keeping rows across recreation.
 */
package com.norriren.inputdeviceinfolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InputTestScreenTest {

    /**
     * Kept so a test can recreate the screen, after which screen is reassigned to the new
     * instance.
     */
    private ActivityController<InputTestActivity> controller;
    private InputTestActivity screen;

    /** Opens the details of the gamepad and the test screen from its Test inputs button. */
    @Before
    public void openFromDetails() {
        Devices.add(3, "Keyboard");
        Devices.add(7, "Gamepad");
        // Index 1 is the gamepad, the second device added.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("index", 1)).setup().get();
        details.findViewById(R.id.btnTestInputs).performClick();
        // Built from the intent the button started, so the screen gets the device extras the
        // details screen put in.
        controller = Robolectric.buildActivity(InputTestActivity.class, shadowOf(details).getNextStartedActivity())
                .setup();
        screen = controller.get();
        Devices.idle(0);
    }

    private boolean key(int deviceId, int code, int action, int repeat) {
        long now = SystemClock.uptimeMillis();
        // Down and event time now, then action, code, repeat, meta 0, device id, scan code 0,
        // flags 0 and SOURCE_GAMEPAD (1025, as the logged row shows); returns whether the screen
        // consumed it.
        return screen.dispatchKeyEvent(new KeyEvent(now, now, action, code, repeat, 0, deviceId, 0, 0,
                InputDevice.SOURCE_GAMEPAD));
    }

    private ListView keyRows() {
        return screen.findViewById(R.id.lstKeyEvents);
    }

    private String keyRow(int position) {
        return keyRows().getAdapter().getItem(position).toString();
    }

    @Test
    public void logsEventsOfItsDeviceOnlyAndCopiesRow() {
        // The keyboard's event is ignored, so one row is logged.
        key(3, KeyEvent.KEYCODE_A, KeyEvent.ACTION_DOWN, 0);
        key(7, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN, 0);
        assertEquals(1, keyRows().getAdapter().getCount());
        assertEquals("Key 96 BUTTON_A, source 1025 GAMEPAD, action 0 DOWN, repeat 0", keyRow(0));

        // Calls the listener directly with a null view, so copying must depend only on the
        // position.
        keyRows().getOnItemLongClickListener().onItemLongClick(keyRows(), null, 0, 0);
        assertEquals(keyRow(0), DetailsTest.clipboard());

        // Times 0, ACTION_MOVE (2), x 1, y 2, pressure 1, size 1, meta 0, precisions 1, device 7,
        // edge flags 0; raw x and y equal x and y, since no offset is applied.
        MotionEvent motion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 2, 1, 1, 0, 1, 1, 7, 0);
        motion.setSource(InputDevice.SOURCE_JOYSTICK);
        screen.dispatchGenericMotionEvent(motion);
        ListView motionRows = screen.findViewById(R.id.lstMotionEvents);
        assertEquals("x 1.00, y 2.00, raw x 1.00, raw y 2.00, action 2 MOVE, source 16777232 JOYSTICK, "
                + "pressure 1.00, size 1.00, pointers 1", motionRows.getAdapter().getItem(0));

        screen.findViewById(R.id.btnQuit).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void keepsNewest32Rows() {
        // 33 events, with repeat from 0 to 32; the oldest, repeat 0, is dropped, and row 0 holds
        // the newest.
        for (int repeat = 0; repeat <= 32; repeat++) {
            key(7, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN, repeat);
        }
        assertEquals(32, keyRows().getAdapter().getCount());
        assertTrue(keyRow(0).endsWith("repeat 32"));
        assertTrue(keyRow(31).endsWith("repeat 1"));
    }

    @Test
    public void stopAndStartPausesLog() {
        View stopAndStart = screen.findViewById(R.id.btnStopAndStart);
        stopAndStart.performClick();
        key(7, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN, 0);
        assertEquals(0, keyRows().getAdapter().getCount());
        stopAndStart.performClick();
        key(7, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN, 0);
        assertEquals(1, keyRows().getAdapter().getCount());
    }

    @Test
    public void backFromTestedDeviceStaysAndBackFromOtherLeaves() {
        // Back from the tested device is logged as two rows and keeps the screen open; back from
        // the keyboard finishes it.
        key(7, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN, 0);
        key(7, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP, 0);
        assertFalse(screen.isFinishing());
        assertEquals(2, keyRows().getAdapter().getCount());

        key(3, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN, 0);
        key(3, KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP, 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void removedDeviceShowsDisconnectedAndHidesButtons() {
        // Id 3 has the lower id and stays, as Devices.remove requires; the 200 ms idle lets the
        // screen's delayed update run.
        Devices.remove(7);
        Devices.idle(200);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtDisconnected).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnDummy).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnStopAndStart).getVisibility());
    }

    @Test
    public void recreationKeepsLoggedRows() {
        key(7, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_DOWN, 0);
        // The new instance must restore the row logged before recreation.
        screen = controller.recreate().get();
        assertEquals(1, keyRows().getAdapter().getCount());
    }
}
