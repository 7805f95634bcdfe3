/*
 * Robolectric tests of the main screen: the device list and its empty text, the first-start
 * dialog, menu actions and the theme. With the WIDE qualifier, the tests use the two-pane layout,
 * whose details pane sits beside the list. start builds the activity and advances the looper 300
 * ms so the list picks up devices. rows reads the name and id of each adapter row and is also used
 * by StartApp. The wide tests check that the selection follows its device when rows shift, and
 * that the pane clears when its device goes or never resolves.
 */
package com.norriren.inputdeviceinfolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * 820dp wide by 600dp high, the size these tests use to get the two-pane layout.
     */
    private static final String WIDE = "w820dp-h600dp";

    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Devices.idle(300);
        return main;
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(android.R.id.list);
    }

    /** The rows that the list shows, each as its name and id. */
    static List<String> rows(MainActivity main) {
        ListView list = list(main);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated fresh with no recycled view, so every adapter row is read, not
            // just the visible ones.
            View row = list.getAdapter().getView(i, null, list);
            // Name and id joined by a space, so a row with no name reads " 9".
            rows.add(((TextView) row.findViewById(R.id.txtListItem)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txtListItem2)).getText());
        }
        return rows;
    }

    private static String shownDetails(MainActivity main) {
        View pane = main.findViewById(R.id.details);
        TextView name = pane.findViewById(R.id.txtDeviceName);
        // Null when the pane holds no details view, which is how the tests detect an empty pane.
        return name == null ? null : name.getText().toString();
    }

    private static boolean copyShown(MainActivity main) {
        // Reads the package-visible field directly, so it must be set once the menu is created.
        return main.copyMenuItem.isVisible();
    }

    @Test
    public void listFollowsDevicesAndShowsEmptyTextWithNone() {
        MainActivity main = start().get();
        // No devices are added yet, so the empty view shows.
        assertEquals(0, rows(main).size());
        TextView empty = (TextView) list(main).getEmptyView();
        assertEquals("No input devices connected", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());

        Devices.add(3, "Keyboard");
        Devices.add(7, "Gamepad");
        // The list changes only after the looper runs.
        Devices.idle(300);
        assertEquals(List.of("Keyboard 3", "Gamepad 7"), rows(main));
    }

    @Test
    public void firstStartDialogShowsUntilOk() {
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's version text uses the view id txtKeyboardType, the same id the about
        // screen's version text uses.
        assertEquals("Version 1.0.1", ((TextView) dialog.findViewById(R.id.txtKeyboardType)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Devices.idle(0);

        start();
        // After OK, a second start shows no new dialog: the latest dialog is still the first one,
        // so the choice outlives the activity.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void copyWithoutDetailsShowsErrorToast() {
        MainActivity main = start().get();
        shadowOf(main).clickMenuItem(R.id.itmCopy);
        assertEquals("Nothing to copy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndPlainAddressWithoutBrowser() {
        MainActivity main = start().get();
        shadowOf(main).clickMenuItem(R.id.itmAbout);
        // No app resolves the website link here, so the button is hidden and the plain address
        // shows.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        assertEquals("Version 1.0.1", DetailsTest.text(about, R.id.txtKeyboardType));
        assertEquals(View.GONE, about.findViewById(R.id.btnWebsite).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.txtWebsite).getVisibility());
    }

    @Test
    public void fullVersionWithoutBrowserShowsLinkError() {
        MainActivity main = start().get();
        shadowOf(main).clickMenuItem(R.id.itmBuyFull);
        assertEquals("No app can open the link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = WIDE)
    public void wideScreenShowsDetailsBesideListAndCopies() {
        Devices.add(3, "Keyboard");
        Devices.add(7, "Gamepad");
        MainActivity main = start().get();
        // Copy stays hidden until a device is shown in the pane.
        assertFalse(copyShown(main));
        shadowOf(list(main)).performItemClick(1);
        Devices.idle(0);
        assertEquals("Name: Gamepad", shownDetails(main));
        assertTrue(copyShown(main));

        shadowOf(main).clickMenuItem(R.id.itmCopy);
        // The copied report starts with the Name line, then Descriptor.
        assertTrue(DetailsTest.clipboard().startsWith("Name: Gamepad\nDescriptor: "));
    }

    @Test
    @Config(qualifiers = WIDE)
    public void selectionFollowsItsDeviceWhenListShifts() {
        Devices.add(1, "One");
        Devices.add(2, "Two");
        MainActivity main = start().get();
        shadowOf(list(main)).performItemClick(1);
        Devices.idle(0);

        // Id 0 sorts before ids 1 and 2 and moves Two from row 1 to row 2; the checked row and the
        // pane must follow the device, not the position.
        Devices.add(0, "Zero");
        Devices.idle(300);
        assertEquals(2, list(main).getCheckedItemPosition());
        assertEquals("Name: Two", shownDetails(main));
    }

    @Test
    @Config(qualifiers = WIDE)
    public void removingShownDeviceAfterBackgroundTripClearsPane() {
        Devices.add(1, "One");
        Devices.add(2, "Two");
        Devices.add(3, "Three");
        ActivityController<MainActivity> controller = start();
        shadowOf(list(controller.get())).performItemClick(1);
        Devices.idle(0);
        // A full background trip with saved state, so the screen has gone through stop and start
        // before the removal.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        Devices.idle(300);

        // Removes the shown device, Two; One has the lower id and stays, as Devices.remove
        // requires.
        Devices.remove(2);
        Devices.idle(300);
        MainActivity main = controller.get();
        assertNull(shownDetails(main));
        assertFalse(copyShown(main));
    }

    @Test
    @Config(qualifiers = WIDE)
    public void deviceGoneBeforeItsLookupLeavesListAndPaneWorking() {
        Devices.add(3, "Keyboard");
        MainActivity main = start().get();
        // Id 9 is reported, but its device is gone before the list and the pane look it up.
        Devices.changed(3, 0, 9, 0);
        Devices.idle(300);
        assertEquals(List.of("Keyboard 3", " 9"), rows(main));
        shadowOf(list(main)).performItemClick(1);
        Devices.idle(0);
        // Clicking that row leaves the pane empty instead of failing.
        assertNull(shownDetails(main));
    }

    @Test
    public void lightThemeOutsideNightMode() {
        assertTrue(isLight(start().get()));
    }

    @Test
    @Config(qualifiers = "night")
    public void darkThemeInNightMode() {
        assertFalse(isLight(start().get()));
    }

    private static boolean isLight(MainActivity main) {
        TypedValue value = new TypedValue();
        main.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true);
        // A light theme resolves isLightTheme to a nonzero value.
        return value.data != 0;
    }
}
