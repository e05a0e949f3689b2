/*
 * Shows the intro screen for the fourth exercise and passes on a Bluetooth device chosen earlier.
 * onCreate reads a stored flag saying whether a device is in use. Only when that flag is set does
 * it take the device from the launching intent's "device" extra, and onClick forwards the same
 * extra to FourthTestActivity when Start is pressed. The screen also lays out six progress spots,
 * a squat picture scaled to a fifth of the screen and a short description. Manual shows the
 * instructions in a dialog, and Cancel asks for confirmation before returning to MainActivity;
 * onClick routes each button by its view id.
 */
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

public class FourthActivity extends ActionBar implements View.OnClickListener {

    Button btnCancelFourthActivity, btnStartFourthActivity, btnManualFourthActivity;
    /**
     * Records whether a device is in use. It gates both reading and forwarding of device, which
     * stays null when the flag is false.
     */
    Boolean btDevice;
    /**
     * The device handed over by the previous screen. It is kept only so it can be passed on
     * unchanged.
     */
    BluetoothDevice device;
    TextView textFourthShortDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fourth_activity);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_karate);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // getBoolean returns a primitive, so btDevice is never null and the unboxing in the if
        // tests cannot throw. A missing key counts as false.
        btDevice = mSharedPreferences.getBoolean(KEY_BTDEVICE, false);
        // The extra must be stored under the key "device", the same key onClick uses when
        // forwarding it.
        if (btDevice) device = getIntent().getParcelableExtra("device");

        btnCancelFourthActivity = (Button)findViewById(R.id.btnCancelFourthActivity);
        btnCancelFourthActivity.setOnClickListener(this);
        btnStartFourthActivity = (Button)findViewById(R.id.btnStartFourthActivity);
        btnStartFourthActivity.setOnClickListener(this);
        btnManualFourthActivity = (Button)findViewById(R.id.btnManualFourthActivity);
        btnManualFourthActivity.setOnClickListener(this);

        textFourthShortDesc = (TextView) findViewById(R.id.textFourthShortDesc);
        textFourthShortDesc.setText(getResources().getString(R.string.fourthTaskShortDesc));

        LinearLayout spotLayout = (LinearLayout) findViewById(R.id.spotLayout);
        // With testNumber 5, every index from 0 to 5 passes i <= 5, so all six spots get the dark
        // image.
        Integer testNumber = 5;
        for (int i= 0; i < 6; i++) {
            ImageView image = new ImageView(this);

            if (i<=testNumber){
                image.setImageResource(R.drawable.dark_spots);
            }
            else {
                image.setImageResource(R.drawable.light_spots);
            }
            spotLayout.addView(image);

        }

        //loading the image
        Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.squat);
//scaling the image for any resolution
        Bitmap bMapScaled = Bitmap.createScaledBitmap(bMap, mScreenWidth/5, mScreenHeight/5, true);
//setting the image
        ImageView  image = (ImageView) findViewById(R.id.imageSquat);
        // The picture is a fifth of the screen each way, so 1080 by 1920 pixels gives 216 by 384,
        // and its shape follows the screen's ratio.
        image.setImageBitmap(bMapScaled);

    }

    @Override
    public void onClick (View v){
        // Ids other than the three buttons match no case and are ignored.
        switch (v.getId()){
            case R.id.btnCancelFourthActivity:
                cancelActivity();
                break;
            case R.id.btnStartFourthActivity:
                Intent thirdIntent = new Intent(this.getApplicationContext(), FourthTestActivity.class);
                // The device is attached only when the flag is set, under the same "device" key,
                // so FourthTestActivity can read it the way this screen did.
                if (btDevice) thirdIntent.putExtra("device", device);
                startActivity(thirdIntent);
                overridePendingTransition(R.anim.left, R.anim.right);
                break;
            case R.id.btnManualFourthActivity:
                displayFourthManual();
                break;
        }
    }

    /**
     * Shows the manual text from a string resource. The Close listener is empty because a dialog
     * button dismisses the dialog by itself.
     */
    public void displayFourthManual(){
        AlertDialog.Builder manual = new AlertDialog.Builder(this);
        manual.setTitle("User manual");
        manual.setMessage(getResources().getString(R.string.fourthTaskManual));
        manual.setCancelable(true);
        manual.setPositiveButton("Close", new DialogInterface.OnClickListener(){
            @Override
            public void onClick (DialogInterface dialog, int id){

            }
        });
        AlertDialog alert = manual.create();
        alert.show();
    }

    /**
     * Asks before restarting. Only "Yes" opens MainActivity with the slide animation; "No", a back
     * press or a touch outside the dialog simply close it.
     */
    public void cancelActivity(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cancel");
        builder.setMessage("If you cancel the whole process will start again");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
            @Override
            public void onClick (DialogInterface dialog, int id){
                Intent fourthCancel = new Intent(FourthActivity.this.getApplicationContext(), MainActivity.class);
                startActivity(fourthCancel);
                overridePendingTransition(R.anim.left, R.anim.right);
            }
        });
        builder.setNeutralButton("No", new DialogInterface.OnClickListener(){
            @Override
            public void onClick (DialogInterface dialog, int id){

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
