/*
 * Shows a portrait splash screen for up to five seconds, then opens the main screen or the login
 * screen depending on a stored "loggedIn" flag. A background thread waits on its own monitor. A
 * touch calls notify on that same thread object to end the wait early. After the wait,
 * goToNextPage picks the destination and finishes the splash.
 */
package com.example.fpisti35.msmas;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class SplashScreen extends AppCompatActivity {

    RelativeLayout mRelativeLayout;
    Thread timer;
    String loggedIn = null;
    SharedPreferences.Editor preferenceEditor;
    private static final String USERNAME_FILE = "UserNameFile";
    SharedPreferences mSharedPreferences = null;
    private static final int PREFERENCE_MODE_PRIVATE = MODE_PRIVATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        getSupportActionBar().hide();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mRelativeLayout = (RelativeLayout)findViewById(R.id.layout);
        mSharedPreferences = getSharedPreferences(USERNAME_FILE, PREFERENCE_MODE_PRIVATE);
        preferenceEditor = mSharedPreferences.edit();

        timer = new Thread() {
            public void run () {
                try {
                    // Inside the anonymous Thread, this is the same object as timer, so the notify
                    // in onTouchEvent wakes this wait.
                    synchronized (this) {
                        wait(5000);
                    }
                }
                catch(InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    // Runs after a timeout, a touch or an interrupt, so the splash always moves
                    // on.
                    goToNextPage();
                }
            }
        };
        timer.start();
    }

    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Notifying requires holding the thread object's monitor, which is why the block
            // synchronizes on it.
            synchronized (timer) {
                timer.notify();
            }
        }
        // Returning true consumes every touch on the screen.
        return true;
    }

    public void goToNextPage() {
        // The flag is stored as a string: only "true" opens MainActivity. The default "false" and
        // any other value open LoginActivity.
        loggedIn = mSharedPreferences.getString("loggedIn", "false");
        Log.e("Logged in, s_screen", "-" + loggedIn +"-");

        if (loggedIn.equals("true")) {
            Intent mainScreen = new Intent(this, MainActivity.class);
            startActivity(mainScreen);
            overridePendingTransition(R.anim.left, R.anim.right);
        }
        else {
            Intent login = new Intent(this, LoginActivity.class);
            startActivity(login);
            overridePendingTransition(R.anim.left, R.anim.right);
        }
        // Finishing removes the splash, so Back does not return to it.
        finish();
    }
}
