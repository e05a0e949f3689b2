/*
 * Robolectric tests of band pairing with a shadowed Bluetooth adapter and a device named "MI Band"
 * at a fixed address. Each test builds ScanBluetoothActivity or ManualScanActivity and checks the
 * rows, dialogs, started intents, vibrator, battery text and the btDevice preference. The @Before
 * method turns Bluetooth on for every test; each test then sets bonded devices, sensors or battery
 * capacity before building the activity it needs. Results of background work are polled with
 * TestSupport.await, and pending main-thread tasks are run by idling the main looper.
 */
package com.example.fpisti35.msmas;

import static com.example.fpisti35.msmas.TestSupport.prefs;
import static com.example.fpisti35.msmas.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * RobolectricTestRunner supplies the shadowed Android framework, so shadowOf can set the
 * Bluetooth, battery, sensor and vibrator state.
 */
@RunWith(RobolectricTestRunner.class)
public class BandPairingTest {

    private BluetoothAdapter adapter;
    private BluetoothDevice band;

    @Before
    public void bluetoothOn() {
        // The Bluetooth feature flag and an enabled adapter make the test device look like a phone
        // with Bluetooth turned on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The band's shadow name is what the list rows are expected to show as "MI Band".
        band = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(band).setName("MI Band");
    }

    @Test
    public void pickingAPairedBandConnectsVibratesShowsBatteryAndGoesOnWithIt() throws Exception {
        // The band is the only bonded device, so it fills the paired list's first row.
        shadowOf(adapter).setBondedDevices(Collections.singleton(band));
        ScanBluetoothActivity scan = Robolectric.buildActivity(ScanBluetoothActivity.class).setup().get();
        // Capacity 77 is set before the pick because the battery dialog is expected to read
        // "level: 77%".
        shadowOf((BatteryManager) scan.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        // The dialog shown at startup is answered with its positive button before the list is
        // used.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        ListView list = scan.findViewById(R.id.listViewPairedDevice);
        // getView(0) builds the first row so the name and address bound into it can be read.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("MI Band", ((TextView) row.findViewById(R.id.deviceID)).getText().toString());
        assertEquals("AA:BB:CC:DD:EE:FF", ((TextView) row.findViewById(R.id.macAddress)).getText().toString());
        list.performItemClick(row, 0, 0);
        // Cancelled once it vibrates and picked again: the sequence starts over and ends in one dialog.
        TestSupport.await(5, () -> shadowOf((Vibrator) scan.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        ShadowDialog.getLatestDialog().cancel();
        list.performItemClick(row, 0, 0);

        // Allows up to 10 seconds for the restarted sequence to reach the battery dialog.
        TestSupport.await(10, () -> "Battery Info".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertTrue(shadowOf((Vibrator) scan.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        AlertDialog battery = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("level: 77%", shadowOf(battery).getMessage().toString());
        // Waiting over a second and then draining the main looper shows that no later dialog
        // replaces the battery dialog, so the cancelled first attempt left nothing pending.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(battery, ShadowAlertDialog.getLatestAlertDialog());
        press(battery, DialogInterface.BUTTON_POSITIVE);

        // Confirming the battery dialog must start SecondActivity with the same device and store
        // btDevice as true.
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(band, next.getParcelableExtra("device"));
        assertTrue(prefs().getBoolean("btDevice", false));
    }

    @Test
    public void acceptingTheBluetoothRequestListsThePairedBand() {
        // With Bluetooth off, setup must start the system request to enable it.
        shadowOf(adapter).setEnabled(false);
        ScanBluetoothActivity scan = Robolectric.buildActivity(ScanBluetoothActivity.class).setup().get();
        Intent enable = shadowOf(scan).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

        // The band is bonded only after the request, so a count of 1 shows the list is built when
        // the result comes back.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(band));
        shadowOf(scan).receiveResult(enable, Activity.RESULT_OK, null);
        ListView list = scan.findViewById(R.id.listViewPairedDevice);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void withoutPairedDevicesTheListSaysSoAndNoBtDeviceGoesOnWithout() {
        // No bonded devices are set, so the paired list is empty and the hint text is shown.
        ScanBluetoothActivity scan = Robolectric.buildActivity(ScanBluetoothActivity.class).setup().get();
        assertEquals("The paired devices list is empty, Please use Manual Search button?",
                ((TextView) scan.findViewById(R.id.textBluetoothScan)).getText().toString());

        // btDevice is set to true first, so the later assertion shows the neutral button clears it
        // rather than it never being set.
        prefs().edit().putBoolean("btDevice", true).commit();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(SecondActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs().getBoolean("btDevice", true));
    }

    @Test
    public void manualScanListsAFoundBandAndItsTestScreenShowsBatteryStepsAndSensor() throws Exception {
        ScanBluetoothActivity scan = Robolectric.buildActivity(ScanBluetoothActivity.class).setup().get();
        scan.findViewById(R.id.btnManualSearch).performClick();
        Intent manual = shadowOf(scan).getNextStartedActivity();
        assertEquals(ManualScanActivity.class.getName(), manual.getComponent().getClassName());

        ManualScanActivity manualScan = Robolectric.buildActivity(ManualScanActivity.class, manual).setup().get();
        // A scan result with RSSI -50 and no scan record; the callback only uses its device.
        ScanResult found = new ScanResult(band, null, -50, 0L);
        // Delivering to every callback on the shadow scanner reaches the one ManualScanActivity
        // registered in onCreate.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(0, found);
        }
        ListView list = manualScan.findViewById(R.id.listViewPairedDevice);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("MI Band", ((TextView) row.findViewById(R.id.deviceID)).getText().toString());
        assertEquals("AA:BB:CC:DD:EE:FF", ((TextView) row.findViewById(R.id.macAddress)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent test = shadowOf(manualScan).getNextStartedActivity();
        assertEquals(MiBandTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(band, test.getParcelableExtra("device"));

        // The band reads the phone's accelerometer and battery, which must be there at connect.
        ActivityController<MiBandTestActivity> controller = Robolectric.buildActivity(MiBandTestActivity.class, test);
        // get() creates the activity without running its lifecycle, so the sensor and battery
        // shadows can be set on its services before setup runs onCreate.
        MiBandTestActivity miBand = controller.get();
        SensorManager sensors = (SensorManager) miBand.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf((BatteryManager) miBand.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        controller.setup();
        // The connecting dialog is the latest one after setup; when it stops showing, the
        // connection is treated as done.
        Dialog connecting = ShadowDialog.getLatestDialog();
        TestSupport.await(5, () -> !connecting.isShowing());
        TextView messages = miBand.findViewById(R.id.textThirdActivityMessages);

        miBand.findViewById(R.id.btnBatteryInfo).performClick();
        TestSupport.await(2, () -> "Battery info: level: 77%".equals(messages.getText().toString()));

        // Each pass sends a z reading of 14 followed by 9, a peak and a drop; two passes are
        // expected to count as 2 steps.
        for (int stride = 0; stride < 2; stride++) {
            accelerate(sensors, accelerometer, 0f, 0f, 14f);
            accelerate(sensors, accelerometer, 0f, 0f, 9f);
        }
        miBand.findViewById(R.id.btnStepCounter).performClick();
        TestSupport.await(2, () -> "Steps: steps: 2".equals(messages.getText().toString()));

        // Once enabled, readings of 1.5, 0.25 and 9.75 are expected as 1500, 250 and 9750, each
        // value times 1000.
        miBand.findViewById(R.id.btnEnableSensor).performClick();
        accelerate(sensors, accelerometer, 1.5f, 0.25f, 9.75f);
        TestSupport.await(2, () -> "1500 , 250 , 9750".equals(messages.getText().toString()));
        // After disabling, a new reading and an idle looper must leave the text as it was, so no
        // listener still writes to it.
        miBand.findViewById(R.id.btnDisableSensor).performClick();
        accelerate(sensors, accelerometer, 2f, 0.5f, 9.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1500 , 250 , 9750", messages.getText().toString());
    }

    /**
     * Sends one accelerometer event with the given x, y and z values to every listener registered
     * on the shadow sensor manager.
     */
    private static void accelerate(SensorManager sensors, Sensor accelerometer, float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {x, y, z}).build());
    }
}
