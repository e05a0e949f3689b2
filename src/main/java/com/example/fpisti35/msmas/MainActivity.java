/*
 * Shows the home screen, greeting the user by the first name stored through MySQLiteHelper and
 * sending each button press to another screen. onCreate wires the four buttons to onClick, reads
 * the user details and the loggedIn preference, and closes the database; onClick maps the clicked
 * view's id to an activity and starts it with the shared slide animation.
 */
package com.example.fpisti35.msmas;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

public class MainActivity extends ActionBar implements View.OnClickListener {
    ImageButton btnSurvey, btnGraphs, btnTips;
    Button btnTestOnly;
    String loggedIn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_archery);
        getSupportActionBar().setDisplayUseLogoEnabled(true);


        btnSurvey = (ImageButton) findViewById(R.id.btnSurvey);
        btnSurvey.setOnClickListener(this);
        btnGraphs = (ImageButton) findViewById(R.id.btnGraphs);
        btnGraphs.setOnClickListener(this);
        btnTips = (ImageButton) findViewById(R.id.btnTips);
        btnTips.setOnClickListener(this);
        btnTestOnly = (Button) findViewById(R.id.btnTestOnly);
        btnTestOnly.setOnClickListener(this);
        // The test-only button starts hidden, so its branch in onClick runs only once the button
        // is made visible.
        btnTestOnly.setVisibility(View.GONE);

        MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();

        TextView login = (TextView) findViewById(R.id.textwelcome);
        login.setText("Welcome  " + user.get("fname"));

        // Retrieving the value using its key name
        loggedIn = mSharedPreferences.getString("loggedIn", "false");

        // The "false" default means Log.e always receives a string, even when the preference was
        // never set.
        Log.e("Logged in", loggedIn);

        db.close();

    }

    @Override
    public void onClick(View v) {

        // Ids are checked in turn; a view with none of these ids does nothing.
        int id = v.getId();
        if (id == R.id.btnSurvey) {

            Intent firstMental = new Intent(this, MentalSurveyActivity.class);
            startActivity(firstMental);
            // Every screen change here uses the same left and right animation pair as the test
            // screens.
            overridePendingTransition(R.anim.left, R.anim.right);

        } else if (id == R.id.btnGraphs) {

            Intent graphs = new Intent(this, MentalGraphActivity.class);
            startActivity(graphs);
            overridePendingTransition(R.anim.left, R.anim.right);

        } else if (id == R.id.btnTips) {

            Intent tips = new Intent(this, TipsActivity.class);
            startActivity(tips);
            overridePendingTransition(R.anim.left, R.anim.right);

        } else if (id == R.id.btnTestOnly) {

            Intent temp = new Intent(this, TemporaryMenuActivity.class);
            startActivity(temp);
            overridePendingTransition(R.anim.left, R.anim.right);

        }
    }

}
