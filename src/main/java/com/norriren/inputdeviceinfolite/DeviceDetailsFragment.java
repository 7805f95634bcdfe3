/*
 * Builds a scrollable detail page for one input device, chosen by its position in
 * InputDevice.getDeviceIds(), and fills a plain-text report and title alongside the on-screen
 * text. onCreateView does all the work: it resolves the device, fills each field behind an
 * API-level check, hides fields the platform cannot supply, adds one block per motion range,
 * registers a removal listener, and records itself and its index on the host. onDestroyView
 * unregisters that listener, and onStart and onStop start and stop a handler task that reposts
 * itself every 250 ms. The host activity must be MainActivity or DetailsActivity.
 */
package com.norriren.inputdeviceinfolite;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;

public class DeviceDetailsFragment extends Fragment {

    /**
     * Holds the text "null" when the platform returns no descriptor.
     */
    private String descriptor;
    private InputDevice device;
    /**
     * Stays 0 below API 12, which skips the whole motion-range block.
     */
    private int motionRangeCount = 0;
    /**
     * Filled while onCreateView runs and cleared at its start, so a second view creation on the same
     * instance holds one copy.
     */
    final StringBuilder report = new StringBuilder();
    /**
     * Empty until a device view has been built; then it holds the formatted device name.
     */
    String title = "";
    /**
     * Handler and task are created together on the first device view and kept for the instance;
     * while both are null, onStart and onStop do nothing with them.
     */
    private Handler handler = null;
    private Runnable refreshTask = null;
    private View detailsView;
    /**
     * Both maps are rebuilt by reflection on every device view.
     */
    private HashMap<Integer, String> keyCodeNames = null;
    private HashMap<Integer, String> sourceNames = null;
    /**
     * Non-null only between registration in onCreateView and onDestroyView.
     */
    private InputManager.InputDeviceListener deviceListener = null;

    /**
     * The index goes into the arguments bundle, so a recreated fragment keeps it; -1 asks for an
     * empty placeholder page.
     */
    public static DeviceDetailsFragment newInstance(int index) {
        DeviceDetailsFragment f = new DeviceDetailsFragment();
        Bundle b = new Bundle();
        b.putInt("index", index);
        f.setArguments(b);
        return f;
    }

    private String toYesNo(boolean bool) {
        return bool ? this.getString(R.string.strTrue) : this.getString(R.string.strFalse);
    }

    /**
     * Maps each KeyEvent KEYCODE_ constant's value to its name without the 8-character prefix, so
     * KEYCODE_ENTER becomes "ENTER". Fields that cannot be read as int are skipped, and when two
     * fields share a value, the one iterated last wins.
     */
    public static HashMap<Integer, String> loadKeyCodeNames() {
        HashMap<Integer, String> keyCodeNames = new HashMap<Integer, String>();
        for (Field f : KeyEvent.class.getFields()) {
            String name = f.getName();
            int code;
            if (name.startsWith("KEYCODE_")) {
                try {
                    // For a static field the object argument is ignored, so this reads the
                    // constant's value.
                    code = f.getInt(f);
                    keyCodeNames.put(code, name.substring(8));
                } catch (IllegalArgumentException ignored) {
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return keyCodeNames;
    }

    /**
     * Maps each InputDevice SOURCE_ constant to its name without the 7-character prefix, so
     * SOURCE_KEYBOARD becomes "KEYBOARD". The SOURCE_CLASS_ masks are left out because they are
     * single class bits, not device sources.
     */
    public static HashMap<Integer, String> loadSourceNames() {
        HashMap<Integer, String> sourceNames = new HashMap<Integer, String>();
        for (Field f : InputDevice.class.getFields()) {
            String name = f.getName();
            int code;
            if (name.startsWith("SOURCE_") && !name.startsWith("SOURCE_CLASS_")) {
                try {
                    code = f.getInt(f);
                    sourceNames.put(code, name.substring(7));
                } catch (IllegalArgumentException ignored) {
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return sourceNames;
    }

    public int getIndex() {
        // Returns 0 when no index argument was stored.
        return getArguments().getInt("index", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // Without a containing frame the view would never be displayed.
            return null;
        }
        Context context = this.getActivity();
        int index = this.getIndex();
        // The placeholder is an empty scroller that fills the viewport; no device lookup, listener
        // or host registration takes place.
        if (index == -1) {
            ScrollView scroller = new ScrollView(context);
            scroller.setFillViewport(true);
            return scroller;
        }

        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        ScrollView scroller = new ScrollView(context);
        detailsView = layoutInflater.inflate(R.layout.activity_details, null);
        int[] deviceIds = InputDevice.getDeviceIds();
        // Guards against a device list that shrank, or a device that went away, since the index was
        // chosen; otherwise the scroller comes back empty.
        device = deviceIds.length >= index + 1 ? InputDevice.getDevice(deviceIds[index]) : null;
        if (device != null) {

            int vendorId;
            int productId;

            // An exact class comparison, so a subclass of MainActivity does not count here or at
            // the later checks.
            if (context.getClass() == MainActivity.class) {
                if (((MainActivity) context).copyMenuItem != null) {
                    ((MainActivity) context).copyMenuItem.setVisible(true);
                    ((MainActivity) context).copyMenuItem.setEnabled(true);
                }
            }
            String name = device.getName();

            // -101 marks the ids as unavailable below KitKat; the vendor and product check further
            // down reads this marker again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                vendorId = device.getVendorId();
                productId = device.getProductId();
            } else {
                vendorId = -101;
                productId = -101;
            }

            TextView txtDeviceName = (TextView) detailsView.findViewById(R.id.txtDeviceName);
            TextView txtDeviceId = (TextView) detailsView.findViewById(R.id.txtDeviceId);
            TextView txtVendorId = (TextView) detailsView.findViewById(R.id.txtVendorId);
            TextView txtProductId = (TextView) detailsView.findViewById(R.id.txtProductId);
            final TextView txtKeyboardType = (TextView) detailsView.findViewById(R.id.txtKeyboardType);
            TextView txtDescriptor = (TextView) detailsView.findViewById(R.id.txtDescriptor);
            TextView txtSources = (TextView) detailsView.findViewById(R.id.txtSources);
            TextView txtEnabled = (TextView) detailsView.findViewById(R.id.txtEnabled);
            TextView txtControllerNumber = (TextView) detailsView.findViewById(R.id.txtControllerNumber);
            final TextView txtMotionRanges = (TextView) detailsView.findViewById(R.id.txtMotionRanges);
            TextView txtHasMic = (TextView) detailsView.findViewById(R.id.txtHasMic);
            TextView txtVirtual = (TextView) detailsView.findViewById(R.id.txtVirtual);
            TextView txtIsExternal = (TextView) detailsView.findViewById(R.id.txtIsExternal);
            // Each run only schedules the next one 250 ms later; onStart starts the cycle and
            // onStop removes it.
            if (refreshTask == null) {
                handler = new Handler();
                refreshTask = new Runnable() {
                    @Override
                    public void run() {
                        handler.postDelayed(this, 250);
                    }
                };
            }
            txtDeviceName.setText(getString(R.string.deviceName, name));
            this.title = getString(R.string.inputDevice, name);
            // The report is reset here before the device name is added, so each built view yields
            // exactly one report.
            this.report.setLength(0);
            this.report.append(txtDeviceName.getText());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.descriptor = device.getDescriptor();
                if (this.descriptor == null)
                    this.descriptor = "null";
                txtDescriptor.setText(getString(R.string.deviceDescriptor, descriptor));
                this.report.append("\n").append(txtDescriptor.getText());
            } else {
                txtDescriptor.setVisibility(View.GONE);
            }
            int sources = device.getSources();
            this.sourceNames = loadSourceNames();
            int source;
            StringBuilder sourcesAndText = new StringBuilder();
            // Iteration follows HashMap order, so the listed sources are not sorted by value.
            for (int sourceKey : this.sourceNames.keySet()) {
                source = sourceKey;
                // A constant with value 0 matches any bit set, so it is listed only when the
                // device reports no sources at all.
                if (source == 0 && sources != 0)
                    continue;
                // Every bit of the constant must be present. With sources 0x101, SOURCE_KEYBOARD
                // (0x101) matches but SOURCE_DPAD (0x201) does not.
                if ((source & sources) == source) {
                    sourcesAndText.append(", ").append(source).append(" ").append(this.sourceNames.get(source));
                }
            }
            if (sourcesAndText.length() > 0)
                sourcesAndText.replace(0, 1, ":");
            txtSources.setText(getString(R.string.sources, sources + sourcesAndText.toString()));
            this.report.append("\n").append(txtSources.getText());

            int deviceId = device.getId();
            txtDeviceId.setText(getString(R.string.deviceId, String.valueOf(deviceId)));
            this.report.append("\n").append(txtDeviceId.getText());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                txtEnabled.setText(getString(R.string.isEnabled, toYesNo(device.isEnabled())));
                this.report.append("\n").append(txtEnabled.getText());
            } else {
                txtEnabled.setVisibility(View.GONE);
            }
            // Errors such as a missing method are caught by the inner block and exceptions by the
            // outer one; either way the external line is hidden and left out of the report.
            try {
                try {
                    txtIsExternal.setText(getString(R.string.isExternal, toYesNo(device.isExternal())));
                    this.report.append("\n").append(txtIsExternal.getText());
                } catch (Error e) {
                    // too old/new
                    txtIsExternal.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // too old/new
                txtIsExternal.setVisibility(View.GONE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                txtVirtual.setText(getString(R.string.isVirtual, toYesNo(device.isVirtual())));
                this.report.append("\n").append(txtVirtual.getText());
            } else {
                txtVirtual.setVisibility(View.GONE);
            }
            TextView txtHasKeys = (TextView) detailsView.findViewById(R.id.txtHasKeys);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.keyCodeNames = loadKeyCodeNames();
                // hasKeys needs a primitive array, so the boxed keys are unboxed in order; result
                // i then answers for keyCodes[i].
                Integer[] keyCodesInteger = this.keyCodeNames.keySet().toArray(new Integer[this.keyCodeNames.keySet().size()]);
                int[] keyCodes = new int[keyCodesInteger.length];
                int keyIndex = 0;
                for (int i : keyCodesInteger) {
                    keyCodes[keyIndex] = i;
                    keyIndex++;
                }
                boolean[] hasKeys = device.hasKeys(keyCodes);
                StringBuilder keysText = new StringBuilder();
                for (int i = 0; i < hasKeys.length; i++) {
                    if (hasKeys[i]) {
                        keysText.append(", ").append(keyCodes[i]).append(" ").append(this.keyCodeNames.get(keyCodes[i]));
                    }
                }
                // Strips the leading ", "; a length of 2 or less means no key matched, which is
                // shown as none.
                if (keysText.length() > 2) {
                    txtHasKeys.setText(getString(R.string.hasKeys, keysText.substring(2)));
                } else {
                    txtHasKeys.setText(getString(R.string.hasKeys, getString(R.string.none)));
                }
                this.report.append("\n").append(txtHasKeys.getText());
            } else {
                txtHasKeys.setVisibility(View.GONE);
            }
            int keyboardType = device.getKeyboardType();
            String keyboardTypeAndText = "";
            // Other keyboard types are shown as the bare number.
            switch (keyboardType) {
                case InputDevice.KEYBOARD_TYPE_NONE:
                    keyboardTypeAndText = " KEYBOARD_TYPE_NONE";
                    break;
                case InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC:
                    keyboardTypeAndText = " KEYBOARD_TYPE_NON_ALPHABETIC";
                    break;
                case InputDevice.KEYBOARD_TYPE_ALPHABETIC:
                    keyboardTypeAndText = " KEYBOARD_TYPE_ALPHABETIC";
                    break;
            }
            // For example, type 2 is shown as "2 KEYBOARD_TYPE_ALPHABETIC".
            txtKeyboardType.setText(getString(R.string.keyboardType, keyboardType + keyboardTypeAndText));
            this.report.append("\n").append(txtKeyboardType.getText());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int controllerNumber = device.getControllerNumber();
                // A controller number equal to -101 hides the line, the same value used above to
                // mark vendor and product ids.
                if (controllerNumber != -101) {
                    txtControllerNumber.setText(getString(R.string.controllerNumber, Integer.toString(controllerNumber)));
                    this.report.append("\n").append(txtControllerNumber.getText());
                } else {
                    txtControllerNumber.setVisibility(View.GONE);
                }
            } else {
                txtControllerNumber.setVisibility(View.GONE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                txtHasMic.setText(getString(R.string.hasMic, toYesNo(device.hasMicrophone())));
                this.report.append("\n").append(txtHasMic.getText());
            } else {
                txtHasMic.setVisibility(View.GONE);
            }
            // Shown only when at least one id is not the marker; for example, 4660 prints as
            // "0x1234".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (vendorId != -101 || productId != -101)) {
                txtVendorId.setText(getString(R.string.vendorId, "0x" + Integer.toHexString(vendorId)));
                this.report.append("\n").append(txtVendorId.getText());

                txtProductId.setText(getString(R.string.productId, "0x" + Integer.toHexString(productId)));
                this.report.append("\n").append(txtProductId.getText());
            } else {
                txtVendorId.setVisibility(View.GONE);
                txtProductId.setVisibility(View.GONE);
            }
            final TextView txtHasVibrator = (TextView) detailsView.findViewById(R.id.txtHasVibrator);
            final TextView txtAmplitudeControl = (TextView) detailsView.findViewById(R.id.txtAmplitudeControl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Vibrator vibrator = device.getVibrator();
                // With no vibrator object, a notice replaces both vibrator lines and the vibrator
                // layout, and the report gets the notice text.
                if (vibrator != null) {
                    txtHasVibrator.setText(getString(R.string.hasVibrator, toYesNo(vibrator.hasVibrator())));
                    this.report.append("\n").append(txtHasVibrator.getText());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        txtAmplitudeControl.setText(getString(R.string.amplitudeControl, toYesNo(vibrator.hasAmplitudeControl())));
                        // The tab indents amplitude control under the vibrator line in the report.
                        this.report.append("\n\t").append(txtAmplitudeControl.getText());
                    } else {
                        txtAmplitudeControl.setVisibility(View.GONE);
                    }
                } else {
                    detailsView.findViewById(R.id.txtVibratorNull).setVisibility(View.VISIBLE);
                    txtHasVibrator.setVisibility(View.GONE);
                    txtAmplitudeControl.setVisibility(View.GONE);
                    detailsView.findViewById(R.id.lytVibrator).setVisibility(View.GONE);
                    this.report.append("\n").append(getString(R.string.vibratorNull));
                }
            } else {
                txtHasVibrator.setVisibility(View.GONE);
                txtAmplitudeControl.setVisibility(View.GONE);
                detailsView.findViewById(R.id.lytVibrator).setVisibility(View.GONE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                this.motionRangeCount = device.getMotionRanges().size();
                txtMotionRanges.setText(getString(R.string.motionRanges, String.valueOf(this.motionRangeCount)));
                this.report.append("\n").append(txtMotionRanges.getText());
            } else {
                txtMotionRanges.setVisibility(View.GONE);
            }
            // Each range gets its own inflated block in lytMotionRanges. Its report lines start
            // with a newline and a tab, and the extra newline before every range after the first
            // leaves a blank line between ranges.
            if (this.motionRangeCount > 0) {
                View[] motionRangeViews = new View[this.motionRangeCount];
                InputDevice.MotionRange motionRange;
                for (int i = 0; i < this.motionRangeCount; i++) {
                    if (i != 0)
                        this.report.append("\n");
                    motionRange = device.getMotionRanges().get(i);
                    motionRangeViews[i] = layoutInflater.inflate(R.layout.layout_motion_range, null);
                    ((LinearLayout) detailsView.findViewById(R.id.lytMotionRanges)).addView(motionRangeViews[i]);
                    TextView txtAxisId = (TextView) motionRangeViews[i].findViewById(R.id.txtAxisId);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && motionRange != null) {
                        txtAxisId.setText(getString(R.string.axisID, String.valueOf(motionRange.getAxis())));
                        this.report.append("\n\t").append(txtAxisId.getText());
                    } else if (motionRange == null) {
                        txtAxisId.setText(R.string.motionRangeNull);
                        txtAxisId.setVisibility(View.VISIBLE);
                        this.report.append("\n\t").append(getString(R.string.motionRangeNull));
                    } else {
                        txtAxisId.setVisibility(View.GONE);
                    }
                    TextView txtMotionSource = (TextView) motionRangeViews[i].findViewById(R.id.txtMotionSource);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && motionRange != null) {
                        source = motionRange.getSource();
                        String sourceText = "";
                        // Only an exact value match gets a name, unlike the bit test used for
                        // device sources; 4098 (SOURCE_TOUCHSCREEN) reads "4098 TOUCHSCREEN",
                        // while a combined value shows only the number.
                        for (int s : this.sourceNames.keySet()) {
                            if (source == s) {
                                sourceText = " " + this.sourceNames.get(s);
                                break;
                            }
                        }
                        txtMotionSource.setText(getString(R.string.motionSource, source + sourceText));
                        this.report.append("\n\t").append(txtMotionSource.getText());
                    } else {
                        txtMotionSource.setVisibility(View.GONE);
                    }
                    TextView txtMax = (TextView) motionRangeViews[i].findViewById(R.id.txtMax);
                    if (motionRange != null) {
                        txtMax.setText(getString(R.string.axisMax, Float.toString(motionRange.getMax())));
                        this.report.append("\n\t").append(txtMax.getText());
                    } else {
                        txtMax.setVisibility(View.GONE);
                    }
                    TextView txtMin = (TextView) motionRangeViews[i].findViewById(R.id.txtMin);
                    if (motionRange != null) {
                        txtMin.setText(getString(R.string.axisMin, String.valueOf(motionRange.getMin())));
                        this.report.append("\n\t").append(txtMin.getText());
                    } else {
                        txtMin.setVisibility(View.GONE);
                    }
                    TextView txtMotionRangeRange = (TextView) motionRangeViews[i].findViewById(R.id.txtMotionRangeRange);
                    if (motionRange != null) {
                        txtMotionRangeRange.setText(getString(R.string.motionRangeRange, String.valueOf(motionRange.getRange())));
                        this.report.append("\n\t").append(txtMotionRangeRange.getText());
                    } else {
                        txtMotionRangeRange.setVisibility(View.GONE);
                    }
                    TextView txtResolution = (TextView) motionRangeViews[i].findViewById(R.id.txtResolution);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && motionRange != null) {
                        txtResolution.setText(getString(R.string.resolution, String.valueOf(motionRange.getResolution())));
                        this.report.append("\n\t").append(txtResolution.getText());
                    } else {
                        txtResolution.setVisibility(View.GONE);
                    }
                    TextView txtFlat = (TextView) motionRangeViews[i].findViewById(R.id.txtFlat);
                    if (motionRange != null) {
                        txtFlat.setText(getString(R.string.flat, Float.toString(motionRange.getFlat())));
                        this.report.append("\n\t").append(txtFlat.getText());
                    } else {
                        txtFlat.setVisibility(View.GONE);
                    }
                    TextView txtFuzz = (TextView) motionRangeViews[i].findViewById(R.id.txtFuzz);
                    if (motionRange != null) {
                        txtFuzz.setText(getString(R.string.fuzz, Float.toString(motionRange.getFuzz())));
                        this.report.append("\n\t").append(txtFuzz.getText());
                    } else {
                        txtFuzz.setVisibility(View.GONE);
                    }
                }
            }
            float pixelsPerDP = this.getResources().getDisplayMetrics().density;
            DisplayMetrics displayMetrics = this.getActivity().getResources().getDisplayMetrics();
            // The margins are converted from pixels to whole dp by truncation and then back to
            // pixels. At density 1.5, a 17 px margin becomes 11 dp and then 16 px.
            int sidePaddingDP = (int) (this.getResources().getDimension(R.dimen.activity_horizontal_margin) / pixelsPerDP);
            int topPaddingDP = (int) (this.getResources().getDimension(R.dimen.activity_vertical_margin) / pixelsPerDP);
            sidePaddingDP = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    sidePaddingDP,
                    displayMetrics
            );
            topPaddingDP = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    topPaddingDP,
                    displayMetrics
            );
            detailsView.setPadding(sidePaddingDP, topPaddingDP, topPaddingDP, sidePaddingDP);
            scroller.addView(detailsView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The listener is registered with a null handler, so callbacks arrive on the
                // calling thread's looper.
                InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
                if (inputManager != null) {
                    // The listener is unregistered in onDestroyView; it does its work only when the
                    // removed id matches the shown device.
                    deviceListener = new InputManager.InputDeviceListener() {
                        @Override
                        public void onInputDeviceAdded(int deviceId) {
                        }

                        @Override
                        public void onInputDeviceChanged(int deviceId) {
                        }

                        @Override
                        public void onInputDeviceRemoved(int deviceId) {
                            if (DeviceDetailsFragment.this.device != null &&
                                    DeviceDetailsFragment.this.device.getId() == deviceId) {
                                Activity activity = DeviceDetailsFragment.this.getActivity();
                                if (activity != null) {
                                    // In the two-pane host, removal refreshes the list, clears the
                                    // detail slot and hides the copy menu item; any other host is
                                    // finished.
                                    if (activity.getClass() == MainActivity.class) {
                                        ((MainActivity) activity).refreshDetails();
                                        ((MainActivity) activity).setDetailFragment(null);
                                        ((MainActivity) context).copyMenuItem.setVisible(false);
                                        ((MainActivity) context).copyMenuItem.setEnabled(false);
                                    } else {
                                        activity.finish();
                                    }
                                }
                            }
                        }
                    };
                    inputManager.registerInputDeviceListener(deviceListener, null);
                }
            }
            // Any host other than MainActivity is cast to DetailsActivity, so another host class
            // would throw ClassCastException here.
            if (context.getClass() == MainActivity.class) {
                ((MainActivity) this.getActivity()).setDetailFragment(this);
                ((MainActivity) this.getActivity()).savedIndex = index;
            } else {
                ((DetailsActivity) this.getActivity()).savedIndex = index;
            }

            Button btnTestInputs = (Button) detailsView.findViewById(R.id.btnTestInputs);
            btnTestInputs.setVisibility(View.VISIBLE);
            btnTestInputs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, InputTestActivity.class);
                    // Passes the device id, not the list index, because ids stay stable while list
                    // positions can shift.
                    intent.putExtra("id", deviceId);
                    startActivity(intent);
                }
            });
        }

        return scroller;
    }

    @Override
    public void onDestroyView() {
        // Unregistering stops removal callbacks from reaching a fragment whose view is gone; it
        // needs the fragment still attached so getActivity is not null.
        if (this.deviceListener != null) {
            ((InputManager) getActivity().getSystemService(Context.INPUT_SERVICE)).unregisterInputDeviceListener(this.deviceListener);
            this.deviceListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // Starts the 250 ms cycle only after a device view has created the task; placeholder and
        // empty pages never start it.
        if (this.refreshTask != null) this.handler.postDelayed(this.refreshTask, 250);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Drops any pending post so the task does not run while the fragment is stopped.
        if (this.refreshTask != null) this.handler.removeCallbacks(this.refreshTask);
        super.onStop();
    }
}
