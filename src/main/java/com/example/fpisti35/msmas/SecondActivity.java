/*
 * Shows the second test's intro screen with a description, six progress spots, a scaled image and
 * cancel, start and manual buttons. onCreate reads the KEY_BTDEVICE flag and, only when it is
 * true, the "device" extra sent by ScanBluetoothActivity; onClick's start path forwards that
 * device to SecondTestActivity under the same key. Cancel asks for confirmation before going back
 * to MainActivity, and the manual button shows the instructions in a dialog.
 */
package com.example.fpisti35.msmas;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SecondActivity extends ActionBar implements View.OnClickListener{

    Button btnCancelSecondActivity;
    Button btnStartSecondActivity;
    Button btnManualSecondActivity;
    TextView textShortDescription;
    /**
     * Read from the preferences that ScanBluetoothActivity writes, and decides whether the device
     * is read and forwarded.
     */
    boolean btDevice;
    /**
     * Stays null when btDevice is false.
     */
    BluetoothDevice device;

    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_activity);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_trampoline);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Defaults to false when the key was never written.
        btDevice = mSharedPreferences.getBoolean(KEY_BTDEVICE, false);
        Log.e("BT Device",String.valueOf(btDevice));
        if (btDevice) {
            // Reads the device that ScanBluetoothActivity's deviceConnected put under "device".
            device = getIntent().getParcelableExtra("device");
        }

        // get button
        btnCancelSecondActivity = (Button) findViewById(R.id.btnCancelSecondActivity);
        btnCancelSecondActivity.setOnClickListener(this);

        btnStartSecondActivity = (Button) findViewById(R.id.btnStartSecondActivity);
        btnStartSecondActivity.setOnClickListener(this);

        btnManualSecondActivity = (Button) findViewById(R.id.btnManualSecondActivity);
        btnManualSecondActivity.setOnClickListener(this);

        // get Textview

        textShortDescription = (TextView) findViewById(R.id.textShortDescription);
        textShortDescription.setText(getResources().getString(R.string.secondTaskShortDesc));

        // spots

        LinearLayout spotLayout = (LinearLayout) findViewById(R.id.spotLayout);
        // Spots with index up to this value are dark: with 2, spots 0 to 2 are dark and 3 to 5
        // light.
        Integer testNumber = 2;

        // Six spots are added to the layout in order, one ImageView each.
        for(int i=0; i<6; i++){
            ImageView image = new ImageView(this);
            if (i<=testNumber) {
                image.setImageResource(R.drawable.dark_spots);
            } else {
                image.setImageResource(R.drawable.light_spots);
            }
            spotLayout.addView(image);
        }

        Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.flamingo_balance);
        // Width and height are each one fifth of mScreenWidth and mScreenHeight, scaled
        // separately: a 1080 by 1920 screen gives a 216 by 384 image; true turns on filtering.
        Bitmap bMapScaled = Bitmap.createScaledBitmap(bMap, mScreenWidth/5, mScreenHeight/5, true);
        ImageView image = (ImageView) findViewById(R.id.imageFlamingo);
        image.setImageBitmap(bMapScaled);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.btnCancelSecondActivity) {
            cancelActivity();
        } else if (id == R.id.btnStartSecondActivity){
            Intent secondIntent = new Intent(getApplicationContext(), SecondTestActivity.class);
            // Without the flag no "device" extra is sent, matching how this activity received it.
            if (btDevice){
                secondIntent.putExtra("device", device);
            }
            startActivity(secondIntent);
            overridePendingTransition(R.anim.left, R.anim.right);
        } else if (id == R.id.btnManualSecondActivity){
            displaySecondManual();
        }
    }

    public void displaySecondManual () {
        AlertDialog.Builder manual = new AlertDialog.Builder(this);
        manual.setTitle("User manual");
        manual.setMessage(getResources().getString(R.string.secondTaskManual));
        manual.setCancelable(true);
        manual.setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    // Close only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = manual.create();
        alert.show();
    }

    public void cancelActivity () {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cancel");
        builder.setMessage("If you cancel the whole process will start again");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Yes restarts from MainActivity; this activity is not finished here.
                        Intent secondIntent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(secondIntent);
                        overridePendingTransition(R.anim.left, R.anim.right);
                    }
                });
        builder.setNeutralButton("No",
                new DialogInterface.OnClickListener() {
                    // No only dismisses the dialog and keeps the user on this screen.
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
