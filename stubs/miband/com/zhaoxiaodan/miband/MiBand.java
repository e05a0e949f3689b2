// Stand-in for the Mi Band SDK (com.zhaoxiaodan.miband): the band's sensors are replaced by the
// phone's own (accelerometer, battery, vibrator).
package com.zhaoxiaodan.miband;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Vibrator;

import com.zhaoxiaodan.miband.listeners.NotifyListener;
import com.zhaoxiaodan.miband.model.BatteryInfo;
import com.zhaoxiaodan.miband.model.StepsInfo;
import com.zhaoxiaodan.miband.model.VibrationMode;

public class MiBand {
    // A stride is the acceleration magnitude rising above HIGH and then falling back below LOW.
    private static final float STEP_HIGH = 12f;
    private static final float STEP_LOW = 10f;

    private final Context context;
    private NotifyListener disconnectedListener;
    private NotifyListener normalNotifyListener;
    private NotifyListener sensorDataListener;
    private boolean sensorNotifyEnabled;
    private boolean above;
    private int steps;
    private int counter;
    private SensorManager sensorManager;

    private final SensorEventListener accelListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0], y = event.values[1], z = event.values[2];
            double magnitude = Math.sqrt(x * x + y * y + z * z);
            if (!above && magnitude > STEP_HIGH) {
                above = true;
            } else if (above && magnitude < STEP_LOW) {
                above = false;
                steps++;
            }
            NotifyListener listener = sensorDataListener;
            if (sensorNotifyEnabled && listener != null) {
                counter = (counter + 1) & 0xFFFF;
                byte[] packet = new byte[8];
                put16(packet, 0, counter);
                put16(packet, 2, (int) Math.round(x * 1000.0));
                put16(packet, 4, (int) Math.round(y * 1000.0));
                put16(packet, 6, (int) Math.round(z * 1000.0));
                listener.onNotify(packet);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public MiBand(Context context) {
        this.context = context;
    }

    private static void put16(byte[] b, int offset, int value) {
        value &= 0xFFFF;
        b[offset] = (byte) (value & 0xFF);
        b[offset + 1] = (byte) (value >> 8);
    }

    /**
     * Only a null device is rejected; success is reported at once after hooking the phone's
     * accelerometer, whereas the library opens a Bluetooth GATT connection to the band and reports
     * its outcome.
     */
    public void connect(BluetoothDevice device, ActionCallback callback) {
        if (device == null) {
            callback.onFail(-1, "no device");
            return;
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(accelListener);
        }
        steps = 0;
        above = false;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accel != null) {
                sensorManager.registerListener(accelListener, accel, SensorManager.SENSOR_DELAY_GAME);
            }
        }
        callback.onSuccess(device);
    }

    /**
     * The listener is stored but never called here, so no disconnect is ever reported; the library
     * calls it when the band disconnects.
     */
    public void setDisconnectedListener(NotifyListener listener) {
        disconnectedListener = listener;
    }

    public void setNormalNotifyListener(NotifyListener listener) {
        normalNotifyListener = listener;
    }

    public void setSensorDataNotifyListener(NotifyListener listener) {
        sensorDataListener = listener;
    }

    public void enableSensorDataNotify() {
        sensorNotifyEnabled = true;
    }

    public void disableSensorDataNotify() {
        sensorNotifyEnabled = false;
    }

    /**
     * The mode is ignored and the phone vibrates for 200 ms, while the library sends the vibration
     * command to the band.
     */
    public void startVibration(VibrationMode mode) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    public void getBatteryInfo(ActionCallback callback) {
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int level = manager == null ? Integer.MIN_VALUE
                : manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        if (level < 0) {
            callback.onFail(-1, "battery level unavailable");
            return;
        }
        callback.onSuccess(new BatteryInfo(level));
    }

    public void getStepsInfo(ActionCallback callback) {
        callback.onSuccess(new StepsInfo(steps));
    }
}
