/*
 * Robolectric tests of the details screen. Each test connects a keyboard (id 3) and a gamepad (id
 * 7) that has two axes and two keys. The screen is opened either by tapping a row on the main list
 * or by starting it with an "index" extra. The tests check the shown text, the per-axis rows, the
 * clipboard after copy, and that the screen finishes when its device goes. The helpers text and
 * clipboard are also used by the other screen tests.
 */
package com.norriren.inputdeviceinfolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @Before
    public void connect() {
        // Added first and with the lower id, the keyboard is list row 0 and the gamepad row 1,
        // which open(1) and index 1 rely on.
        Devices.add(3, "Keyboard");
        // Vendor 1118 and product 654 are decimal, and the screen shows them in hex: 1118 = 0x45e
        // and 654 = 0x28e. The second range has max 4, which eachMotionRangeShowsItsOwnAxis reads
        // back.
        Devices.add(Devices.builder(7, "Gamepad").setSources(InputDevice.SOURCE_GAMEPAD)
                .setKeyboardType(InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC).setVendorId(1118).setProductId(654)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.5f, 0.25f, 2)
                .addMotionRange(MotionEvent.AXIS_Z, InputDevice.SOURCE_JOYSTICK, 0, 4, 0.5f, 0.25f, 2));
        // BUTTON_A (96) and BUTTON_B (97) are what the Keys line lists, each as code then name.
        Devices.input().addInputDeviceKeys(7, new int[] {KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B});
    }

    /** Taps the device at the list position on the narrow start screen and opens the screen it starts. */
    private ActivityController<DetailsActivity> open(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper 300 ms so the list picks up the connected devices before it is
        // clicked.
        Devices.idle(300);
        ListView list = main.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(position);
        // The click only records the started intent, so the details activity is then built by hand
        // from it, carrying the extras the main screen put in.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DetailsActivity> details = Robolectric.buildActivity(DetailsActivity.class, intent).setup();
        // Runs the tasks the details screen posted during setup, before the test reads its views.
        Devices.idle(0);
        return details;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; if nothing was copied, this throws and the
        // test fails.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void tappingDeviceShowsItsProperties() {
        DetailsActivity details = open(1).get();
        assertEquals("Name: Gamepad", text(details, R.id.txtDeviceName));
        assertEquals("Id: 7", text(details, R.id.txtDeviceId));
        assertEquals("Keys: 96 BUTTON_A, 97 BUTTON_B", text(details, R.id.txtHasKeys));
        // A keyboard type with a known constant shows its number then its name; the sources test
        // covers one without a name.
        assertEquals("Keyboard type: 1 KEYBOARD_TYPE_NON_ALPHABETIC", text(details, R.id.txtKeyboardType));
        assertEquals("Vendor id: 0x45e", text(details, R.id.txtVendorId));
        assertEquals("Product id: 0x28e", text(details, R.id.txtProductId));
        assertEquals("Motion ranges: 2", text(details, R.id.txtMotionRanges));
    }

    @Test
    public void eachMotionRangeShowsItsOwnAxis() {
        DetailsActivity details = open(1).get();
        ViewGroup ranges = details.findViewById(R.id.lytMotionRanges);
        // One child per motion range added in connect.
        assertEquals(2, ranges.getChildCount());
        View second = ranges.getChildAt(1);
        // Child 1 is the range for AXIS_Z (11), the second one added, with max 4.
        assertEquals("Axis: 11", ((TextView) second.findViewById(R.id.txtAxisId)).getText().toString());
        assertEquals("Max: 4.0", ((TextView) second.findViewById(R.id.txtMax)).getText().toString());
    }

    @Test
    public void sourcesNeedAllTheirBitsAndOddKeyboardTypesShowAsNumbers() {
        // SOURCE_KEYBOARD (257) | SOURCE_DPAD (513) = 769. SOURCE_GAMEPAD (1025) shares the low
        // bit, so 769 & 1025 = 1 is nonzero. Asserting GAMEPAD is absent shows a source is listed
        // only when all its bits are set.
        Devices.add(Devices.builder(8, "Combo").setSources(InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD)
                .setKeyboardType(InputDevice.KEYBOARD_TYPE_ALPHABETIC));
        // Sources 0 must show as "0 UNKNOWN", and keyboard type 5 has no constant name, so only
        // the number shows.
        Devices.add(Devices.builder(9, "Bare").setSources(0).setKeyboardType(5));

        // Index counts list rows: 0 keyboard, 1 gamepad, 2 Combo (id 8), 3 Bare (id 9).
        DetailsActivity combo = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("index", 2)).setup().get();
        String sources = text(combo, R.id.txtSources);
        // The check for " 0 " makes sure no zero-valued source entry is listed beside the real
        // ones.
        assertTrue(sources, sources.startsWith("Sources: 769: ") && sources.contains("257 KEYBOARD")
                && sources.contains("513 DPAD") && !sources.contains("GAMEPAD") && !sources.contains(" 0 "));
        assertEquals("Keyboard type: 2 KEYBOARD_TYPE_ALPHABETIC", text(combo, R.id.txtKeyboardType));

        DetailsActivity bare = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("index", 3)).setup().get();
        assertEquals("Sources: 0: 0 UNKNOWN", text(bare, R.id.txtSources));
        assertEquals("Keyboard type: 5", text(bare, R.id.txtKeyboardType));
    }

    @Test
    public void copyPutsReportOnClipboardAfterRecreation() {
        ActivityController<DetailsActivity> details = open(1);
        // Recreation must drop the old instance's device listener and register exactly one new
        // one, so the count after equals the count before.
        int listeners = Devices.listeners();
        details.recreate();
        Devices.idle(0);
        assertEquals(listeners, Devices.listeners());
        // Copy on the recreated instance must still build the report, starting with the Name line.
        shadowOf(details.get()).clickMenuItem(R.id.itmCopy);
        assertTrue(clipboard(), clipboard().startsWith("Name: Gamepad\n"));
    }

    @Test
    public void removingDeviceClosesDetails() {
        DetailsActivity details = open(1).get();
        // Id 3 stays and has the lower id, as Devices.remove needs; remove idles the looper, so
        // the listener has run before the check.
        Devices.remove(7);
        assertTrue(details.isFinishing());
    }
}
