/*
 * The app's start on its host, Robolectric: not a test of a job, and left out of the default test
 * run. It connects two stand-in input devices (Robolectric's InputDeviceBuilder), launches the real
 * MainActivity, lets its list poll, and prints the rows that the list shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
package com.norriren.inputdeviceinfolite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ShadowInputManager input = shadowOf((InputManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_SERVICE));
        input.addInputDevice(InputDeviceBuilder.newBuilder().setId(3).setName("Keyboard")
                .setSources(InputDevice.SOURCE_KEYBOARD)
                .setKeyboardType(InputDevice.KEYBOARD_TYPE_ALPHABETIC).build());
        input.addInputDevice(InputDeviceBuilder.newBuilder().setId(7).setName("Gamepad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .setKeyboardType(InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC).setVendorId(0x45e).setProductId(0x28e)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0.01f, 0.001f)
                .addMotionRange(MotionEvent.AXIS_Z, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0.01f, 0.001f)
                .build());
        input.addInputDeviceKeys(7, new int[] {KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B});

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);

        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.txtListItem)).getText() + "\t"
                    + ((TextView) row.findViewById(R.id.txtListItem2)).getText());
        }
    }
}
