/*
 * Connects to a Bluetooth band with the MiBand library and shows what the band reports in one text
 * view. The BluetoothDevice comes from the launching intent's "device" extra. onCreate wires four
 * buttons and starts the connection right away. A progress dialog is shown while connecting. On
 * success the band vibrates after a short delay. On failure the user may retry. Library callbacks
 * can arrive off the UI thread, so results are wrapped in Messages and sent to a main-looper
 * Handler. That Handler is the only code that writes the text view.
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

public class BluetoothConnectionTestActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "==[mibandtest]==";

    private MiBand miband;
    BluetoothDevice device;
    Button btnBatteryInfo,btnStepCounter,btnEnableSensor,btnDisableSensor;
    private TextView textThirdActivityMessages;

    /**
     * The only message code the Handler acts on; messages with any other what value are ignored.
     */
    private static final int Message_What_ShowLog = 1;

    /**
     * Bound to the main looper, so setText always runs on the UI thread, whichever thread sent the
     * message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_karate);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        textThirdActivityMessages = (TextView)findViewById(R.id.textHeading);


        // The device must be put into the intent as a Parcelable under the key "device"; it is
        // read once here and passed to every connection attempt.
        device = getIntent().getParcelableExtra("device");

        btnBatteryInfo = (Button)findViewById(R.id.textNewPassword);
        btnBatteryInfo.setOnClickListener(this);
        btnStepCounter = (Button)findViewById(R.id.editNewPassword);
        btnStepCounter.setOnClickListener(this);
        btnEnableSensor = (Button)findViewById(R.id.btnChangePassword);
        btnEnableSensor.setOnClickListener(this);
        btnDisableSensor = (Button)findViewById(R.id.textOr);
        btnDisableSensor.setOnClickListener(this);

        // The MiBand instance must exist before connectSelectedBluetooth runs and before any
        // button press, because every action goes through this field.
        miband = new MiBand(this);

        connectSelectedBluetooth();

    }

    @Override
    public void onClick(View v) {
        // Each button id maps to one action: battery info, step count, enable sensor stream, or
        // disable sensor stream.
        final int i = v.getId();
        if(i== R.id.textNewPassword){
            batteryInfo();
        }else if(i== R.id.editNewPassword){
            stepCounter();
        }else if(i== R.id.btnChangePassword){
            enableSensor();
        }else if(i== R.id.textOr){
            disableSensor();
        }
    }


    private void batteryInfo(){
        Log.e(TAG,"Battery info");
        // On success the BatteryInfo text is sent to the Handler; on failure only a log line is
        // written, so the screen keeps its previous text.
        miband.getBatteryInfo(new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                BatteryInfo info = (BatteryInfo) data;
                Log.d(TAG, info.toString());
                Message m = new Message();
                m.what = Message_What_ShowLog;
                m.obj = "Battery info: " + info;
                handler.sendMessage(m);

            }

            @Override
            public void onFail(int errorCode, String msg) {
                Log.d(TAG, "getBatteryInfo fail");
            }
        });
    }

    private void stepCounter(){
        Log.e(TAG,"Steps info");
        // Works like batteryInfo, but for the step count; a failure only writes a log line.
        miband.getStepsInfo(new ActionCallback(){
            @Override
            public void onSuccess(Object data) {
                StepsInfo info = (StepsInfo)data;
                Log.d(TAG, info.toString());
                Message m = new Message();
                m.what = Message_What_ShowLog;
                m.obj = "Steps: " + info;
                handler.sendMessage(m);

            }

            @Override
            public void onFail(int errorCode, String msg) {
                Log.d(TAG,"getStepInfo fail");
            }
        });
    }

    private void enableSensor(){
        Log.e(TAG,"Enable Sensor Notify");
        // The listener is registered before notifications are switched on, so the first packets
        // after enableSensorDataNotify are already handled.
        miband.setSensorDataNotifyListener(new NotifyListener(){
            @Override
            public void onNotify(byte[] data) {
                ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                // Little-endian 16-bit values: command code followed by x, y, z
                int code = (0xff & data[0]) | ((0xff & data[1]) << 8);
                // Each value is read as unsigned and ranges over 0 to 65535; for example, bytes
                // 0x10 then 0x02 give 0x0210, which is 528. A packet shorter than 8 bytes throws
                // ArrayIndexOutOfBoundsException here.
                int x = (0xff & data[2]) | ((0xff & data[3])<<8);
                int y = (0xff & data[4]) | ((0xff & data[5])<<8);
                int z = (0xff & data[6]) | ((0xff & data[7])<<8);
                Message m = new Message();
                m.what = Message_What_ShowLog;

                m.obj = x + " , "+y + " , "+z;
                handler.sendMessage(m);

            }
        });
        miband.enableSensorDataNotify();
    }

    private void disableSensor(){
        Log.e(TAG,"Disable Sensor Notify");
        miband.disableSensorDataNotify();
    }

    private void connectSelectedBluetooth(){
        //progress dialog

        final ProgressDialog nDialog;
        // Cancelable lets the user close the dialog, but no cancel listener is set, so closing it
        // leaves the connection attempt running.
        nDialog = new ProgressDialog(this);
        nDialog.setTitle("Try connect to device");
        nDialog.setMessage("Connect...., If device connected will vibrate once !");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();

        miband.connect(device, new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                Log.e(TAG,"Connection succeeded!!!");
                // After a successful connection a disconnect is only logged; nothing on screen
                // changes.
                miband.setDisconnectedListener(new NotifyListener() {
                    @Override
                    public void onNotify(byte[] data) {
                        Log.d(TAG, "Disconnect!!!");

                    }
                });
                // The dialog stays up for 1500 ms after success, then the band vibrates. Because
                // this sits in finally, the dismiss and vibration still happen if the sleep is
                // interrupted.
                Thread timerThread = new Thread(){
                    public void run(){
                        try{
                            sleep(1500);
                        }catch(InterruptedException e){
                            e.printStackTrace();
                        }finally{
                            nDialog.dismiss();
                            deviceConnected();

                        }
                    }
                };
                timerThread.start();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                Log.d(TAG, "connect fail, code:" + errorCode + ",mgs:" + msg);
                nDialog.dismiss();

                // This runs on the library's callback thread, so the dialog is built on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(BluetoothConnectionTestActivity.this)
                                .setTitle("Error")
                                .setMessage("Connection failed, try again ?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Retrying calls this whole method again, which shows a
                                        // fresh progress dialog and starts a new connect with the
                                        // same device.
                                        connectSelectedBluetooth();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    // Choosing No only closes the alert, so the screen stays open
                                    // without a connection until the activity is restarted.
                                    @Override public void onClick(DialogInterface dialog, int which) {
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
        // The vibration with LED is the signal the progress dialog told the user to expect once
        // the band is connected.
        miband.startVibration(VibrationMode.VIBRATION_WITH_LED);
    }

}
