/*
 * Test helper that adds devices to Robolectric's shadow input manager. It reaches into the
 * platform's InputManagerGlobal by reflection to report device changes to registered listeners and
 * to count them. Devices get keyboard source by default. remove reports the remaining ids first
 * and then drops the device from the shadow, and idle advances the main looper so posted callbacks
 * and delayed screen work run.
 */
package com.norriren.inputdeviceinfolite;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.view.InputDevice;

import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Stand-in input devices for the tests, connected through Robolectric's input manager. */
final class Devices {

    private Devices() {
    }

    static ShadowInputManager input() {
        return shadowOf((InputManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_SERVICE));
    }

    static InputDeviceBuilder builder(int id, String name) {
        // Keyboard source is the default; callers override it with setSources.
        return InputDeviceBuilder.newBuilder().setId(id).setName(name).setSources(InputDevice.SOURCE_KEYBOARD);
    }

    static void add(InputDeviceBuilder builder) {
        input().addInputDevice(builder.build());
    }

    static void add(int id, String name) {
        add(builder(id, name));
    }

    /** Removes a device and tells the input manager's listeners; a device with a lower id must stay. */
    static void remove(int id) {
        int[] ids = InputDevice.getDeviceIds();
        // Flat array of id then generation. n moves by 2, so each generation slot stays 0 and the
        // removed id is skipped; with ids {3, 7} and id 7, pairs becomes {3, 0}.
        int[] pairs = new int[ids.length * 2];
        int n = 0;
        for (int other : ids) {
            if (other != id) {
                pairs[n] = other;
                n += 2;
            }
        }
        // Only the first n entries hold pairs for the devices that remain.
        changed(java.util.Arrays.copyOf(pairs, n));
        input().removeInputDevice(id);
        idle(0);
    }

    /** Tells the input manager's listeners that the devices are these id and generation pairs. */
    static void changed(int... pairs) {
        // Invokes the non-public callback by name with one int[] argument; for example, (3, 0, 9,
        // 0) reports ids 3 and 9, both with generation 0.
        ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "onInputDevicesChanged",
                ClassParameter.from(int[].class, pairs));
    }

    static int listeners() {
        // Size of the private listener list, compared by tests before and after recreating a
        // screen.
        return ReflectionHelpers.<java.util.List<?>>getField(InputManagerGlobal.getInstance(), "mInputDeviceListeners").size();
    }

    static void idle(long millis) {
        // Advances the main looper clock by millis and runs the tasks due by then; 0 runs only
        // what is already due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
