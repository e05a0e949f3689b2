/*
 * Shows the intro screen for the first exercise: a short description, a row of six progress spots,
 * a circle picture sized to the screen and three buttons. The activity itself is the one click
 * listener for all three buttons and tells them apart by view id. Start opens FirstTestActivity
 * with a slide animation, Manual shows an instructions dialog, and Cancel asks for confirmation
 * before going back to MainActivity. All views are looked up and wired in onCreate after
 * setContentView has inflated the layout, so the buttons only work once that has happened.
 */
package com.example.fpisti35.msmas;

import android.app.AlertDialog;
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

public class FirstActivity extends ActionBar implements View.OnClickListener {

    /**
     * All three buttons share this activity as their listener, so onClick has to tell them apart
     * by view id.
     */
    Button btnCancelFirstActivity, btnStartFirstActivity, btnManualFirstActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_activity);

        // The basketball icon is set as the logo, and setDisplayUseLogoEnabled makes the bar show
        // it instead of the app icon.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_basketball);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        btnCancelFirstActivity = (Button)findViewById(R.id.btnCancelFirstActivity);
        btnCancelFirstActivity.setOnClickListener(this);
        btnStartFirstActivity = (Button)findViewById(R.id.btnStartFirstActivity);
        btnStartFirstActivity.setOnClickListener(this);
        btnManualFirstActivity = (Button)findViewById(R.id.btnManualFirstActivity);
        btnManualFirstActivity.setOnClickListener(this);

        TextView shortDescription = (TextView) findViewById(R.id.textFirstShortDescription);
        shortDescription.setText(getResources().getString(R.string.firstTaskShortDesc));

        LinearLayout spotLayout = (LinearLayout) findViewById(R.id.spotLayout);
        // The spots mark progress through six exercises. Every index up to testNumber gets the
        // dark image, so with 1 the indices 0 and 1 are dark and 2 to 5 are light.
        Integer testNumber = 1;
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
        Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.circle);
        //scaling the image for any resolution
        Bitmap bMapScaled = Bitmap.createScaledBitmap(bMap, mScreenWidth/4, mScreenHeight/4, true);
        //setting the image
        ImageView image = (ImageView) findViewById(R.id.imageCircle);
        // The circle is a quarter of the screen each way, so 1080 by 1920 pixels gives 270 by 480,
        // and its shape follows the screen's ratio rather than the bitmap's.
        image.setImageBitmap(bMapScaled);
    }

    @Override
    public void onClick (View v){
        // Any id other than the three buttons matches no case and does nothing.
        switch (v.getId()){

            case R.id.btnCancelFirstActivity:
                cancelActivity();
                break;
            case R.id.btnStartFirstActivity:
                // The custom left/right animations replace the default transition and take effect
                // because they are set right after startActivity.
                Intent firstIntent = new Intent(this.getApplicationContext(), FirstTestActivity.class);
                startActivity(firstIntent);
                overridePendingTransition(R.anim.left, R.anim.right);
                break;
            case R.id.btnManualFirstActivity:
                displayFirstManual();
                break;
        }
    }

    /**
     * Builds the manual dialog from a string resource. The Close listener is empty because
     * pressing a dialog button already dismisses the dialog.
     */
    public void displayFirstManual(){
        AlertDialog.Builder manual = new AlertDialog.Builder(this);
        manual.setTitle("User manual");
        manual.setMessage(getResources().getString(R.string.firstTaskManual));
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
     * Asks before leaving. Only "Yes" opens MainActivity. "No", a back press or a touch outside
     * the dialog (allowed by setCancelable true) just close it.
     */
    public void cancelActivity(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cancel");
        builder.setMessage("If you cancel the whole process will start again");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
            @Override
            public void onClick (DialogInterface dialog, int id){
                Intent secondIntent = new Intent(FirstActivity.this.getApplicationContext(), MainActivity.class);
                startActivity(secondIntent);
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
