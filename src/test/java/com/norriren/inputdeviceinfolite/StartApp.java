/*
 * The app's start on its host, Robolectric: not a test of a job, and left out of the default test
 * run. It connects two stand-in input devices (Robolectric's InputDeviceBuilder), launches the real
 * MainActivity, lets its list poll, and prints the rows that the list shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
package com.norriren.inputdeviceinfolite;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // A keyboard with an alphabetic type, using the default keyboard source.
        Devices.add(Devices.builder(3, "Keyboard").setKeyboardType(InputDevice.KEYBOARD_TYPE_ALPHABETIC));
        // The same gamepad ids as in the details test, written in hex (0x45e and 0x28e). It has
        // two joystick ranges and, through the next line, two keys.
        Devices.add(Devices.builder(7, "Gamepad").setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .setKeyboardType(InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC).setVendorId(0x45e).setProductId(0x28e)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0.01f, 0.001f)
                .addMotionRange(MotionEvent.AXIS_Z, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0.01f, 0.001f));
        Devices.input().addInputDeviceKeys(7, new int[] {KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B});

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper 500 ms ahead, past the list's 300 ms wait, so both devices are
        // listed before the rows are read.
        Devices.idle(500);

        // Each row prints as the device name followed by its id.
        for (String row : MainScreenTest.rows(activity)) {
            System.out.println(row);
        }
    }
}
