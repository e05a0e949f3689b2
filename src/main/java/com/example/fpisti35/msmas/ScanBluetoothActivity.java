/*
 * Lets the user pick a bonded Bluetooth device, connects to it through the MiBand library, and
 * runs a timed confirmation sequence before handing the device to SecondActivity. onCreate checks
 * for Bluetooth support and offers a start, skip or cancel dialog, and onStart and
 * onActivityResult fill the list through setup. A list click stores the device and calls
 * connectSelectedBluetooth; on success a one-second Timer posts bluetoothFunctions to a Handler,
 * which runs one step per tick chosen by the shared index field: vibrate, register a notify
 * listener, query the battery, then show the battery dialog. Continue records KEY_BTDEVICE as true
 * and every no-device path records it as false.
 */
package com.example.fpisti35.msmas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zhaoxiaodan.miband.ActionCallback;
import com.zhaoxiaodan.miband.MiBand;
import com.zhaoxiaodan.miband.listeners.NotifyListener;
import com.zhaoxiaodan.miband.model.BatteryInfo;
import com.zhaoxiaodan.miband.model.VibrationMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ScanBluetoothActivity extends ActionBar implements View.OnClickListener {

    /**
     * Selected bonded device, set on a list click and reused by connect retries and by
     * deviceConnected, which passes it on as the "device" extra.
     */
    BluetoothDevice device;
    ListView listViewPairedDevice;
    TextView textBluetoothScan;
    Button btnManualSearch;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Filled in the same order as the adapter's rows, so a clicked row position indexes the
     * matching device here.
     */
    ArrayList<BluetoothDevice> pairedDeviceArrayList;
    /**
     * Request code that onActivityResult matches to recognise the enable-Bluetooth prompt's
     * answer.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private MiBand miband;
    private static final String TAG="==[mibandtest]==";

    /**
     * Only one timer runs at a time: bluetoothTimer cancels the old one, and step 4, the error
     * branch and onDestroy stop it.
     */
    Timer mTimer;
    TimerTask mTimerTask;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it run on
     * the main looper, where dialogs and Toasts may be used.
     */
    Handler BluetoothFunctions = new Handler();
    /**
     * Step counter for bluetoothFunctions: 1 vibrate, 2 listener, 3 battery query, 4 show result;
     * 0 or any other value takes the error branch.
     */
    Integer index = 0;
    /**
     * Progress dialog of the current connection attempt, dismissed by onFail, by step 4 or by the
     * error branch.
     */
    ProgressDialog nDialog;
    /**
     * Text of the last battery reading, written by the getBatteryInfo callback and read by
     * displayBatteryInfo.
     */
    String batteryInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_bluetooth);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_karate);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // get TextView's
        textBluetoothScan = (TextView) findViewById(R.id.textBluetoothScan);

        // get listview
        listViewPairedDevice = (ListView) findViewById(R.id.listViewPairedDevice);

        // get button
        btnManualSearch = (Button) findViewById(R.id.btnManualSearch);
        // Clicks go to this class's onClick, which handles only the manual search button.
        btnManualSearch.setOnClickListener(this);

        // Without Bluetooth support, continue to the next test without a device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            Toast.makeText(this, "FEATURE_BLUETOOTH NOT support", Toast.LENGTH_LONG).show();
            finish();
            // Storing false tells SecondActivity not to read a "device" extra.
            preferenceEditor.putBoolean(KEY_BTDEVICE,false);
            preferenceEditor.commit();
            Intent secondIntent = new Intent(getApplicationContext(), SecondActivity.class);
            startActivity(secondIntent);
            overridePendingTransition(R.anim.left, R.anim.right);
        }

        // Initializes Bluetooth adapter.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter, continue to the next test without a device.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not supported on this hardware platform", Toast.LENGTH_LONG).show();
            finish();
            preferenceEditor.putBoolean(KEY_BTDEVICE,false);
            preferenceEditor.commit();
            Intent secondIntent = new Intent(getApplicationContext(), SecondActivity.class);
            startActivity(secondIntent);
            overridePendingTransition(R.anim.left, R.anim.right);
        }

        // Created up front so connectSelectedBluetooth and the step methods share one MiBand
        // instance.
        miband = new MiBand(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Mi Band Connection");
        builder.setMessage("For the following tests bluetooth connection is required. Please connect to fitness band first? ");
        builder.setCancelable(true);
        // The empty handler only closes the dialog, leaving the user to pick a device from the
        // list.
        builder.setPositiveButton("Start",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // Skips the device: the flag is stored as false before moving on to SecondActivity.
        builder.setNeutralButton("No BT device",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        preferenceEditor.putBoolean(KEY_BTDEVICE,false);
                        preferenceEditor.commit();
                        Intent secondIntent = new Intent(getApplicationContext(), SecondActivity.class);
                        startActivity(secondIntent);
                        overridePendingTransition(R.anim.left, R.anim.right);
                    }
                });
        // Cancel goes back to MainActivity without changing the stored flag.
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent secondIntent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(secondIntent);
                        overridePendingTransition(R.anim.left, R.anim.right);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnManualSearch) {
            Intent manualSearch = new Intent();
            manualSearch.setClass(ScanBluetoothActivity.this, ManualScanActivity.class);
            startActivity(manualSearch);
            // Same slide animation pair as every other transition here.
            overridePendingTransition(R.anim.left, R.anim.right);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Ask the user to enable Bluetooth if it is turned off.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        // Runs even while Bluetooth is off; if the user then enables it, onActivityResult calls
        // setup again. Because onStart runs on every return to this screen, the list is rebuilt
        // each time.
        setup();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth is on now, so the paired devices can be listed.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            setup();
        }
    }

    private void setup() {

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // With no bonded devices the list keeps no new adapter and the text points to manual
        // search.
        if (pairedDevices.size() > 0) {
            //Loop through paired devices
            pairedDeviceArrayList = new ArrayList<>();
            List<HashMap<String, String>> mapData = new ArrayList<>();
            for (BluetoothDevice device : pairedDevices) {
                pairedDeviceArrayList.add(device);
                final HashMap<String, String> map = new HashMap<>();
                map.put("deviceID", device.getName());
                map.put("macAddress", device.getAddress());
                mapData.add(map);
        }
            // Keys are paired by position with the view ids in to, so "deviceID" fills
            // R.id.deviceID and "macAddress" fills R.id.macAddress.
            final String[] from = new String[]{"deviceID", "macAddress"};

            // Ids of views in list_bluetooth_device
            final int[] to = new int[]{R.id.deviceID, R.id.macAddress};

            // Instantiating an adapter to store each items

            final SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), mapData, R.layout.list_bluetooth_device, from, to);

            listViewPairedDevice.setAdapter(adapter);
            listViewPairedDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row position 0 maps to the first device added above, since both lists were
                    // filled in one loop.
                    device = pairedDeviceArrayList.get(position);
                    Toast.makeText(ScanBluetoothActivity.this, "Name: " + device.getName() + "\n" + "Address: " + device.getAddress(), Toast.LENGTH_LONG).show();
                    connectSelectedBluetooth();
                }
            });

        } else {
            textBluetoothScan.setText("The paired devices list is empty, Please use Manual Search button?");
        }
    }

    private void connectSelectedBluetooth() {

        // A new dialog per attempt, so a retry from onFail shows its own progress dialog.
        nDialog = new ProgressDialog(ScanBluetoothActivity.this);
        nDialog.setTitle("Attempting connection to device");
        nDialog.setMessage("Connect...., If device connected it will vibrate !");
        nDialog.setIndeterminate(false);
        nDialog.setCancelable(true);
        nDialog.show();

        miband.connect(device, new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                Log.e(TAG, "Connection succeeded!!!");

                // Disconnects are only logged; the step sequence is not stopped by them.
                miband.setDisconnectedListener(new NotifyListener() {
                    @Override
                    public void onNotify(byte[] data) {
                        Log.d(TAG, "Disconnect!!!");
                    }
                });

                Thread timerThread = new Thread() {
                    public void run() {
                        try {
                            // Waits one second after connecting before the sequence starts.
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();

                        } finally {
                            // The finally block starts the sequence even if the sleep is
                            // interrupted, and setting index to 1 restarts it from the vibration
                            // step after an earlier run ended at 0 or 4.
                            index = 1;
                            bluetoothTimer();
                        }
                    }
                };
                timerThread.start();
            }

            @Override
            public void onFail(int errorCode, String msg) {
                Log.d(TAG, "connect fail, code:" + errorCode + ",mgs:" + msg);
                // Closes the progress dialog before offering a retry.
                nDialog.dismiss();
                // This runs on the library's callback thread, so the dialog is built on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(ScanBluetoothActivity.this)
                                .setTitle("Error")
                                .setMessage("Connection failed, try again ?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Retries with the same stored device and a new
                                                // progress dialog.
                                                connectSelectedBluetooth();
                                            }
                                        }
                                )
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                });
            }
        });

    }

    /**
     * Timer runs this on its own thread, so it only posts bluetoothFunctions to the main-looper
     * Handler.
     */
    private class BluetoothTask extends TimerTask {
        @Override
        public void run() {
            BluetoothFunctions.post(new Runnable() {
                public void run() {
                    bluetoothFunctions();
                }
            });
        }
    }

    private void bluetoothTimer() {
        // A new connection restarts the sequence, so the previous one's timer stops here.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // A cancelled Timer cannot be scheduled again, so a new one is created each time.
        mTimer = new Timer();
        mTimerTask = new BluetoothTask();
        // First tick after 1000 ms, then every 1000 ms: connected at 0 s, index set at 1 s,
        // vibrate at 2 s, listener at 3 s, battery request at 4 s, and result dialog at the first
        // tick after the battery callback sets index to 4.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    private void bluetoothFunctions() {

        // Steps 1 and 2 advance index themselves; step 3 advances only in the battery callback, so
        // the request repeats each tick until one succeeds.
        if (index == 1){
            confirmationVibration();
        }else if (index == 2) {
            setNormalNotifyListener();
        }else if (index == 3) {
            getBatteryInfo();
        }else if (index == 4){
            // Stopping the timer here makes the battery dialog appear only once.
            nDialog.dismiss();
            mTimer.cancel();
            displayBatteryInfo();
        }else{
            Toast.makeText(ScanBluetoothActivity.this, "Something went wrong please try again?", Toast.LENGTH_LONG).show();
            // Resets the counter so a later successful connection starts from a known value.
            index=0;
            nDialog.dismiss();
            mTimer.cancel();
        }

    }

    public void confirmationVibration() {
        miband.startVibration(VibrationMode.VIBRATION_WITH_LED);
        // The next tick registers the notify listener.
        index = 2;
    }

    public void setNormalNotifyListener() {
        // Incoming notifications are only logged as byte arrays.
        miband.setNormalNotifyListener(new NotifyListener() {
            @Override
            public void onNotify(byte[] data) {
                Log.d(TAG, "NormalNotifyListener:" + Arrays.toString(data));
            }
        });
        // The next tick requests the battery info.
        index = 3;
    }

    public void getBatteryInfo() {
        miband.getBatteryInfo(new ActionCallback() {
            @Override
            public void onSuccess(Object data) {
                BatteryInfo info = (BatteryInfo) data;
                // Uses BatteryInfo's string form as the dialog text.
                batteryInfo = String.valueOf(info);
                Log.d(TAG, info.toString());
                // Lets the next tick show the result.
                index = 4;
            }

            @Override
            public void onFail(int errorCode, String msg) {
                // index stays at 3, so the next tick asks again.
                Log.d(TAG, "getBatteryInfo fail");
            }
        });

    }

    public void displayBatteryInfo(){
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setTitle("Battery Info");
        builder2.setMessage(batteryInfo);
        builder2.setCancelable(true);
        // Continue is the way on to SecondActivity with the device; cancelling the dialog leaves
        // the user on this screen.
        builder2.setPositiveButton("Continue",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deviceConnected();
                    }
                });
        AlertDialog alert2 = builder2.create();
        alert2.show();
    }


    private void deviceConnected() {

        // True makes SecondActivity read the "device" extra set below.
        preferenceEditor.putBoolean(KEY_BTDEVICE,true);
        preferenceEditor.commit();

        Intent intent = new Intent();
        // BluetoothDevice is Parcelable, so it can travel in the intent.
        intent.putExtra("device", device);
        intent.setClass(ScanBluetoothActivity.this, SecondActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left, R.anim.right);
        // Removes this screen from the back stack once the device is handed over.
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so no steps run after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
