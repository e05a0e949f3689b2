package com.example.fpisti35.msmas;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Intro screen for the third test. It shows the description, the difficulty spots and the exercise
 * image. Start hands the Bluetooth device on to ThirdTestActivity.
 */
public class ThirdActivity extends ActionBar implements View.OnClickListener{

    //declare widget
    Button btnCancelThirdActivity, btnStartThirdActivity, btnManualThirdActivity;
    TextView textThirdShortDesc;
    BluetoothDevice device;
    Boolean btDevice;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the layout to activity_third_activity.xml
        setContentView(R.layout.activity_third_activity);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_soccer);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // find the cancel button by ID
        btnCancelThirdActivity = (Button) findViewById(R.id.btnCancelThirdActivity);
        // register this class as an OnClickListener
        btnCancelThirdActivity.setOnClickListener(this);

        // find the start button by ID
        btnStartThirdActivity = (Button) findViewById(R.id.btnStartThirdActivity);
        // register this class as an OnClickListener
        btnStartThirdActivity.setOnClickListener(this);

        // find the manual button by ID
        btnManualThirdActivity = (Button) findViewById(R.id.btnManualThirdActivity);
        // register this class as an OnClickListener
        btnManualThirdActivity.setOnClickListener(this);

        // find the text by ID
        textThirdShortDesc = (TextView) findViewById(R.id.textThirdShortDesc);

        // This stored flag decides whether a band is used. It defaults to false when never saved,
        // so the text and the manual use the variants without a band (WhBT).
        btDevice = mSharedPreferences.getBoolean(KEY_BTDEVICE, false);

        if (btDevice) {
            // The device extra is read only when the flag is set. If the extra is absent,
            // getParcelableExtra returns null and that null is passed on at Start.
            device = getIntent().getParcelableExtra("device");
            textThirdShortDesc.setText(getResources().getString(R.string.thirdTaskShortDesc));
        }
        else {
            textThirdShortDesc.setText(getResources().getString(R.string.thirdTaskShortDescWhBT));
        }

        // LinearLayout where need put difficulty level spots
        LinearLayout spotLayout = (LinearLayout) findViewById(R.id.spotLayout);

        // difficulty level of this test
        Integer testNumber = 3;

        // Add as many spot images as much the level is
        for (int i=0; i<6; i++) {
            ImageView image = new ImageView(this);
            // Uses <=, so with testNumber 3 the indices 0 to 3 get dark spots. That gives four
            // dark and two light spots out of six.
            if (i<=testNumber) {
                // Image spot for difficulty level
                image.setImageResource(R.drawable.dark_spots);
            }
            else {
                // Image spot for difficulty level
                image.setImageResource(R.drawable.light_spots);
            }
            spotLayout.addView(image);
        }

        // Show the exercise image scaled to a fifth of the screen size
        Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.running_on_the_spot);
        // Integer division of the screen size. A 1080x1920 screen gives a 216x384 bitmap, so the
        // aspect ratio follows the screen, not the image.
        Bitmap bMapScaled = Bitmap.createScaledBitmap(bMap, mScreenWidth/5, mScreenHeight/5, true);
        ImageView image = (ImageView) findViewById(R.id.imageRunningOnTheSpot);
        image.setImageBitmap(bMapScaled);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnCancelThirdActivity) {
            cancelActivity();
        }
        else if (id == R.id.btnStartThirdActivity) {
            Intent thirdIntent = new Intent(getApplicationContext(), ThirdTestActivity.class);
            if (btDevice) {
                // The device is forwarded only when a band is in use. ThirdTestActivity reads the
                // same flag itself to decide whether to expect it.
                thirdIntent.putExtra("device", device);
            }
            startActivity(thirdIntent);
            overridePendingTransition(R.anim.left, R.anim.right);
        }
        else if (id == R.id.btnManualThirdActivity) {
            displayThirdManual();
        }
    }

    // Method for showing 'User manual'
    public void displayThirdManual() {
        // instantiate the class AlertDialog.Builder and send it to context
        AlertDialog.Builder manual = new AlertDialog.Builder(this);

        // Show a title
        manual.setTitle("User manual");

        // String name of the manual
        if (btDevice){
            manual.setMessage(getResources().getString(R.string.thirdTaskManual));
        }
        else manual.setMessage(getResources().getString(R.string.thirdTaskManualWhBT));

        // Allow you to close it by tapping outside
        manual.setCancelable(true);

        // The Close button and its functionality
        manual.setPositiveButton(
                "Close",
                new DialogInterface.OnClickListener() {
                    // The handler is empty because the dialog button closes the dialog by itself.
                    @Override
                    public void onClick(DialogInterface dialog, int id) { }
                });

        // Actually showing the alertDialog created above
        AlertDialog alert = manual.create();
        alert.show();
    }

    // Method for asking whether to cancel and return to the main screen
    public void cancelActivity() {
        // instantiate the class AlertDialog.Builder and send it to context
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Show a title
        builder.setTitle("Cancel");

        // Message that will be shown
        builder.setMessage("If you cancel the whole process will start again");

        // Allow you to close it if you press 'no'
        builder.setCancelable(true);

        // The YES button and its functionality
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Starts MainActivity with the same slide animation. Nothing is saved or
                        // cleared before leaving.
                        Intent thirdCancel = new Intent(getApplicationContext(),MainActivity.class);
                        startActivity(thirdCancel);
                        overridePendingTransition(R.anim.left, R.anim.right);
                    }
                });

        // The NO button and its functionality
        builder.setNeutralButton(
                "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) { }
                });

        // Actually showing the alertDialog created above
        AlertDialog alert = builder.create();
        alert.show();
    }

}
