package com.example.fpisti35.msmas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the first test. A 5-second countdown comes first, then a ball is steered by tilting the
 * device for about 30 seconds. Points are scored for keeping it near the centre. Screen size,
 * preferences and keys come from the ActionBar base class.
 */
public class FirstTestActivity extends ActionBar implements SensorEventListener{

    FrameLayout mainView;
    private PowerManager pm;
    private PowerManager.WakeLock wl;

    CircleView mCircleView = null;
    PointF mCirclePosition, mCircleSpeed;

    //Display
    TextView textTime, textSpeed, textScore, text5sSecond;

    //Timer
    Timer mTimer;
    TimerTask mTimerTask;
    /**
     * These handlers are created along with the activity on the main thread. Runnables posted from
     * the Timer threads therefore run there and may touch views.
     */
    Handler DisplayCountDown = new Handler();
    Handler RedrawHandler = new Handler();
    Handler DisplayResult = new Handler();

    //ints
    Integer mCounter = 0, mTime = 0, mSpeed = 0, mScore = 0, countDown5sec = 5;

    // variables for the accelerometer sensor
    private Sensor senAccelerometer;
    private SensorManager sensorManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_test_activity);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_baminton);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        mainView = (FrameLayout)findViewById(R.id.main_view);

        pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running during the test. It is released in onPause
        // and taken again in onResume while the test runs.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "no sleep");
        wl.acquire();

        textTime = (TextView)findViewById(R.id.textTime);
        textTime.setVisibility(View.GONE);
        textSpeed = (TextView)findViewById(R.id.textSpeed);
        textSpeed.setVisibility(View.GONE);
        textScore = (TextView)findViewById(R.id.textScore);
        textScore.setVisibility(View.GONE);

        text5sSecond = (TextView) findViewById(R.id.text5sSecond);

        LinearLayout spotLayout = (LinearLayout) findViewById(R.id.spotLayout);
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

        // The ball starts at the screen centre, which is the same point displayResults scores
        // against. mSpeed starts at 1 so that tilt moves the ball from the first tick.
        mCirclePosition = new PointF();
        mCircleSpeed = new PointF();
        mCirclePosition.x = mScreenWidth/2;
        mCirclePosition.y = mScreenHeight/2;
        mCircleSpeed.x = 0;
        mCircleSpeed.y = 0;
        mSpeed =1;

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        senAccelerometer = sensorManager .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Readings arrive before the ball exists. They only set mCircleSpeed, which is not used
        // until the movement timer starts.
        sensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        countDown5s();
    }

    private void countDown5s(){
        mTimer = new Timer();
        mTimerTask = new CountDownTask();
        // The first tick comes after 1 s and then one every second. displayCountDown shows 5 down
        // to 0, so the ball appears about 6 s after start.
        mTimer.schedule(mTimerTask, 1000,1000);
    }

    private class CountDownTask extends TimerTask{
        @Override
        public void run(){
            DisplayCountDown.post(new Runnable(){
                public void run(){
                    displayCountDown();
                }
            });
        }
    }

    /**
     * Runs on the main thread. countDown5sec drops after each display and reaches 0 on the sixth
     * tick. At that point the countdown timer is cancelled before mTimer is reused for movement.
     */
    private void displayCountDown(){
        text5sSecond.setText(String.valueOf(countDown5sec));
        if (countDown5sec == 0){
            //stopping the countdown timer
            if (mTimer!=null){
                mTimer.cancel();
                mTimer = null;
                mTimerTask = null;
            }
            //creating the 'ball'
            mCircleView = new CircleView(FirstTestActivity.this, mScreenWidth, mScreenHeight, mCirclePosition.x, mCirclePosition.y);

            //adding the 'ball' to the frame layout
            mainView.addView(mCircleView);

            //invalidation, calling the ondraw() method
            mCircleView.invalidate();

            //Display the Time, Speed and Score TextViews
            textTime.setVisibility(View.VISIBLE);
            textSpeed.setVisibility(View.VISIBLE);
            textScore.setVisibility(View.VISIBLE);
            text5sSecond.setVisibility(View.GONE);

            //starting the movement timer
            mTimer = new Timer();
            // The view is added before this timer starts, so MovementTask never sees a null
            // mCircleView. A 10 ms period gives about 100 ticks per second, and displayResults
            // counts those as one second.
            mTimerTask = new MovementTask();
            mTimer.schedule(mTimerTask, 10,10);
        }
        countDown5sec--;
    }

    @Override
    public void onSensorChanged (SensorEvent sensorEvent) {
        //getting the sensor of the event
        Sensor mySensor = sensorEvent.sensor;
        //if the event comes from the accelerometer
        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            //getting the x and y values
            mCircleSpeed.x = -sensorEvent.values[0]*mSpeed;
            // x is negated and y is not, so the ball rolls toward the lowered edge, with screen x
            // growing rightward and y downward. mSpeed rises every second, so the same tilt moves
            // the ball faster as the test goes on.
            mCircleSpeed.y = sensorEvent.values[1]*mSpeed;
        }

    }

    @Override
    public void onAccuracyChanged (Sensor sensor, int acc) {
    }

    //moves the circle and posts the UI updates
    class MovementTask extends TimerTask {
        /**
         * Runs on the Timer thread. A coordinate only moves while it is inside [0, size). Passing
         * the far edge resets it to 0, and going below 0 sets it to size-1, so the ball wraps
         * around. Views change only through the posted Runnables.
         */
        public void run() {
            Log.d("Circle position", "Circle Position - "+mCirclePosition.x+":"+mCirclePosition.y);

            // horizontal movement
            if(mCirclePosition.x < mScreenWidth && mCirclePosition.x >= 0) {
                mCirclePosition.x = mCirclePosition.x + mCircleSpeed.x;
            }
            //vertical movement
            if(mCirclePosition.y < mScreenHeight && mCirclePosition.y >= 0) {
                mCirclePosition.y = mCirclePosition.y + mCircleSpeed.y;
            }
            //horizontal restart position
            if (mCirclePosition.x > mScreenWidth) {
                mCirclePosition.x = 0;
            }
            //vertical restart position
            if (mCirclePosition.y > mScreenHeight){
                mCirclePosition.y = 0;
            }
            //horizontal restart negative
            if (mCirclePosition.x< 0) {
                mCirclePosition.x = mScreenWidth-1;
            }
            //vertical restart negative
            if (mCirclePosition.y< 0) {
                mCirclePosition.y = mScreenHeight-1;
            }

            //reseting the positions of the circle
            mCircleView.mX = mCirclePosition.x;
            mCircleView.mY = mCirclePosition.y;

            DisplayResult.post(new Runnable(){
                public void run(){
                    // a tick queued before the timer was cancelled is dropped
                    if (mTimer!=null) displayResults();
                }
            });
            //recalling for the ondraw() method
            RedrawHandler.post(new Runnable(){
                public void run(){
                    mCircleView.invalidate();
                }
            });
        }
    }

    /**
     * Stops whichever timer is running, drops the sensor and releases the wake lock. onResume
     * re-registers the sensor and, until the test has ended, restarts the timer and takes the wake
     * lock again.
     */
    @Override
    public void onPause (){
        super.onPause();
        if (mTimer!=null){
            mTimer.cancel();
            mTimer = null;
            mTimerTask = null;
        }

        sensorManager.unregisterListener(this);
        if (wl.isHeld()) wl.release();
    }

    @Override
    public void onResume (){
        super.onResume();
        sensorManager.registerListener(this, senAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        //restarting the timer stopped in onPause
        if (mTimer==null && mTime<=30){
            wl.acquire();
            if (mCircleView==null) countDown5s();
            else {
                mTimer = new Timer();
                mTimerTask = new MovementTask();
                mTimer.schedule(mTimerTask, 10,10);
            }
        }
    }

    //updates time, speed and score
    public void displayResults() {
        // Called once per 10 ms tick. mCounter runs from 0 to 100, so the labels refresh and mTime
        // and mSpeed rise every 101 ticks, about once a second. The shown speed is mSpeed/2 by
        // integer division: mSpeed 1 shows 0 and mSpeed 7 shows 3.
        if (mCounter == 100) {
            textTime.setText("Time: " + mTime);
            textSpeed.setText("Speed: " + String.valueOf(mSpeed / 2));
            textScore.setText("Score: " + mScore);
            mTime++;
            mSpeed++;
            mCounter = 0;
        } else mCounter++;

        // On every 20th tick, a point is scored if the ball is strictly within mScreenWidth/50 of
        // the centre on both axes. The vertical check also uses the width. With a width of 1080,
        // the centre x is 540 and the tolerance is 21, so 519 < x < 561 is required.
        if ((mCounter % 20 == 0)
                && ((mCirclePosition.x - mScreenWidth / 2 < mScreenWidth / 50)
                && (mScreenWidth / 2 - mCirclePosition.x < mScreenWidth / 50))
                && (mCirclePosition.y - mScreenHeight / 2 < mScreenWidth / 50)
                && (mScreenHeight / 2 - mCirclePosition.y < mScreenWidth / 50)) mScore++;

        //ending the test
        if (mTime > 30) {
            // The test ends when mTime passes 30, that is after 31 counted seconds. The timer is
            // cancelled and the sensor dropped before the dialog appears, so the ball stops moving
            // behind it.
            if (mTimer!=null){
                mTimer.cancel();
                mTimer = null;
                mTimerTask = null;
            }
            // stopping accelerometer
            sensorManager.unregisterListener(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Finished");
            builder.setMessage("Well done, you have finished the first physical activity");
            builder.setCancelable(true);
            //setting the score in the sharedpreferences
            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener(){
                @Override
                public void onClick (DialogInterface dialog, int id){
                    // commit writes synchronously, so the score is stored before the next screen
                    // starts.
                    preferenceEditor.putInt(KEY_FIRSTACTIVITY, mScore);
                    preferenceEditor.commit();
                    Intent secondIntent = new Intent(FirstTestActivity.this.getApplicationContext(), ScanBluetoothActivity.class);
                    startActivity(secondIntent);
                    overridePendingTransition(R.anim.left, R.anim.right);
                }
            });
            //cancelling the whole process
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener(){
                @Override
                public void onClick (DialogInterface dialog, int id){
                    Intent mainIntent = new Intent(FirstTestActivity.this.getApplicationContext(), MainActivity.class);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.left, R.anim.right);
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
            }
    }

    //killing the whole app
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nothing runs after killProcess, and any state not already committed is lost.
        System.runFinalizersOnExit(true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
