/*
 * Starts a Bluetooth LE scan when created and fills a list as devices report in. Each device is
 * added once, with the device object in foundDeviceArrayList and its name and address row in
 * mapData at the same index. A tap stops the scan and passes the chosen device to
 * MiBandTestActivity. Destroying the screen also stops the scan if one was started.
 */
package com.example.fpisti35.msmas;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Scans for nearby Bluetooth LE devices and lists each one found by name and address. Picking one
 * opens the band connection test screen with it.
 */
public class ManualScanActivity extends ActionBar {

    ListView listViewPairedDevice;
    TextView textBluetoothScan;
    BluetoothLeScanner scanner;
    /**
     * Holds the device objects in the order rows were added; the click handler looks devices up
     * here by row position.
     */
    ArrayList<BluetoothDevice> foundDeviceArrayList = new ArrayList<>();
    List<HashMap<String, String>> mapData = new ArrayList<>();
    SimpleAdapter adapter;

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // The same device can appear in many scan results; one already in the list is skipped,
            // so it gets only one row.
            if (!foundDeviceArrayList.contains(device)) {
                foundDeviceArrayList.add(device);
                HashMap<String, String> map = new HashMap<>();
                // getName can be null for a device that advertises no name, in which case the
                // row's name field stays blank.
                map.put("deviceID", device.getName());
                map.put("macAddress", device.getAddress());
                mapData.add(map);
                adapter.notifyDataSetChanged();
                textBluetoothScan.setText("Found devices:");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_bluetooth);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_karate);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        textBluetoothScan = (TextView) findViewById(R.id.textBluetoothScan);
        // The manual search button in this layout is hidden on this screen.
        findViewById(R.id.btnManualSearch).setVisibility(View.GONE);
        listViewPairedDevice = (ListView) findViewById(R.id.listViewPairedDevice);

        // Rows and devices are added together, so a row's position is its device's index.
        adapter = new SimpleAdapter(getBaseContext(), mapData, R.layout.list_bluetooth_device,
                new String[]{"deviceID", "macAddress"}, new int[]{R.id.deviceID, R.id.macAddress});
        listViewPairedDevice.setAdapter(adapter);
        listViewPairedDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // scanner is not null here, since rows are added only by the callback, which is
                // registered only after a non-null scanner started scanning.
                scanner.stopScan(scanCallback);
                Intent intent = new Intent(ManualScanActivity.this, MiBandTestActivity.class);
                intent.putExtra("device", foundDeviceArrayList.get(position));
                startActivity(intent);
                overridePendingTransition(R.anim.left, R.anim.right);
            }
        });

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth off, there is no LE scanner. Then no scan starts, and
        // onDestroy skips stopScan.
        scanner = bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            textBluetoothScan.setText("Bluetooth is off or not supported");
        } else {
            textBluetoothScan.setText("Searching for devices...");
            scanner.startScan(scanCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }
}
