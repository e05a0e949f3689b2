/*
 * Connects to a band device passed in the starting Intent and lets buttons read battery and step
 * data or switch accelerometer notifications on and off. Each result from a library callback is
 * wrapped in a Message and posted to a Handler on the main looper, which writes it into the
 * TextView. On connect success, a background thread waits 1.5 s, closes the progress dialog and
 * makes the band vibrate. On failure, the user is offered a retry that runs the whole connect step
 * again.
 */
package com.example.fpisti35.msmas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zhaoxiaodan.miband.ActionCallback;
import com.zhaoxiaodan.miband.MiBand;
import com.zhaoxiaodan.miband.listeners.NotifyListener;
import com.zhaoxiaodan.miband.model.BatteryInfo;
import com.zhaoxiaodan.miband.model.StepsInfo;
import com.zhaoxiaodan.miband.model.VibrationMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MiBandTestActivity extends AppCompatActivity implements View.OnClickListener {

    BluetoothDevice device;
    Button btnBatteryInfo, btnStepCounter, btnEnableSensor, btnDisableSensor;
    TextView textThirdActivityMessages;

    private static final String TAG = "==[mibandtest]==";

    private MiBand miband;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_band_test);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_karate);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Read from the "device" extra of the starting Intent; connectSelectedBluetooth connects
        // to it.
        device = getIntent().getParcelableExtra("device");

        textThirdActivityMessages = (TextView)findViewById(R.id.textThirdActivityMessages);

        btnBatteryInfo = (Button)findViewById(R.id.btnBatteryInfo);
        btnBatteryInfo.setOnClickListener(this);
        btnStepCounter = (Button)findViewById(R.id.btnStepCounter);
        btnStepCounter.setOnClickListener(this);
        btnEnableSensor = (Button)findViewById(R.id.btnEnableSensor);
        btnEnableSensor.setOnClickListener(this);
        btnDisableSensor = (Button)findViewById(R.id.btnDisableSensor);
        btnDisableSensor.setOnClickListener(this);

        // Created before connectSelectedBluetooth, which uses it, and every button action goes
        // through this same instance.
        miband = new MiBand(this);
        connectSelectedBluetooth();
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBatteryInfo) {
            batteryInfo();
        } else if (id == R.id.btnStepCounter) {
            stepCounter();
        } else if (id == R.id.btnEnableSensor) {
            enableSensor();
        } else if (id == R.id.btnDisableSensor) {
            disableSensor();
        }
    }

    /**
     * The only message kind the handler acts on; any other what value is ignored.
     */
    private static final int Message_What_ShowLog = 1;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread calls
     * sendMessage.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message m) {

            switch (m.what) {
                case Message_What_ShowLog:
                    String text = (String) m.obj;
                    textThirdActivityMessages.setText(text);
                    break;

                default:
                    break;
            }
        }
    };

    private void batteryInfo(){
        Log.e(TAG, "Battery info");
        miband.getBatteryInfo(new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                // The cast relies on getBatteryInfo handing a BatteryInfo to onSuccess; the shown
                // text is its toString.
                BatteryInfo info = (BatteryInfo) data;
                Log.d(TAG, info.toString());

                Message m = new Message();
                m.what = Message_What_ShowLog;
                m.obj = "Battery info: " + info;
                handler.sendMessage(m);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // Failure is only logged, and the TextView keeps its previous text.
                Log.d(TAG, "getBatteryInfo fail");
            }
        });
    }

    private void stepCounter(){
        Log.e(TAG, "Steps info");
        miband.getStepsInfo(new ActionCallback() {

            @Override
            public void onSuccess(Object data) {
                StepsInfo info = (StepsInfo) data;
                Log.d(TAG, info.toString());

                Message m = new Message();
                m.what = Message_What_ShowLog;
                m.obj = "Steps: " + info;
                handler.sendMessage(m);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                Log.d(TAG, "getStepInfo fail");
            }

        });
    }

    private void enableSensor(){
        Log.e(TAG, "Enable Sensor Notify");
        miband.setSensorDataNotifyListener(new NotifyListener() {

            @Override
            public void onNotify(byte[] data) {
                ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                // Reads unsigned little-endian 16-bit values from bytes 0 to 7, so each
                // notification must carry at least 8 bytes. Bytes 0x10 and 0x02 give 0x10 | (0x02
                // << 8) = 528.
                int i = 0;
                // the first little-endian 16-bit value is read but not shown
                int first = (data[i++] & 0xff) | ((data[i++] & 0xff) << 8);
                // Masking with 0xff keeps each byte unsigned, so values range from 0 to 65535, and
                // bytes 0xff, 0xff read as 65535 rather than -1.
                int x = (data[i++] & 0xff) | ((data[i++] & 0xff) << 8);
                int y = (data[i++] & 0xff) | ((data[i++] & 0xff) << 8);
                int z = (data[i++] & 0xff) | ((data[i++] & 0xff) << 8);

                Message m = new Message();
                m.what = Message_What_ShowLog;
                // Only x, y and z are shown, joined with " , ".
                m.obj = x + " , " + y + " , " + z;
                handler.sendMessage(m);
            }

        });
        miband.enableSensorDataNotify();
    }

    private void disableSensor(){
        Log.e(TAG, "Disable Sensor Notify");
        miband.disableSensorDataNotify();
    }

    private void connectSelectedBluetooth(){
        // Final so that the connect callbacks and the timer thread can dismiss it. Each call,
        // including a retry, creates a new dialog.
        final ProgressDialog nDialog = new ProgressDialog(this);
        nDialog.setTitle("Try connect to device");
        nDialog.setMessage("Connect...., If device connected will vibrate once !");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();

        miband.connect(device, new ActionCallback() {

            @Override
            public void onSuccess(Object data) {
                Log.e(TAG, "Connection succeeded!!!");

                // Disconnects are only logged, and no reconnect or screen change follows.
                miband.setDisconnectedListener(new NotifyListener() {

                    @Override
                    public void onNotify(byte[] data) {
                        Log.d(TAG, "Disconnect!!!");
                    }

                });

                // Waits 1.5 s before closing the dialog and vibrating. The finally block means an
                // interrupted sleep still dismisses the dialog and vibrates.
                Thread timerThread = new Thread() {
                    public void run() {
                        try {
                            sleep(1500);     //sleep 1,5 second
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            nDialog.dismiss();

                            // Runs on this timer thread, not on the UI thread.
                            deviceConnected();
                        }
                    }
                };
                timerThread.start();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                Log.d(TAG, "connect fail, code:" + errorCode + ",mgs:" + msg);

                // Dismissed before asking, since a retry creates its own progress dialog in
                // connectSelectedBluetooth.
                nDialog.dismiss();
                // This runs on the library's callback thread, so the dialog is built on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(MiBandTestActivity.this)
                                .setTitle("Error")
                                .setMessage("Connection failed, try again ?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Restarts the whole sequence, with a new progress dialog
                                        // and a new connect call for the same device.
                                        connectSelectedBluetooth();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    // No closes the dialog and leaves the activity unconnected.
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                });
            }

        });

    }

    private void deviceConnected(){
        // Called after a successful connect, giving the single vibration that the progress dialog
        // text tells the user to expect.
        miband.startVibration(VibrationMode.VIBRATION_WITH_LED);
    }

}
