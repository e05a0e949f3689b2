/*
 * Shows the scores kept in the shared preferences and uploads them to a server in a chain of
 * background tasks: a network check, then the mental survey, then the physical tests. onCreate
 * fills the results text and, on first creation, starts NetCheck. A reachable connection starts
 * ProcessSaveMental, and only its success reply starts ProcessSavePhysical. The tasks share the
 * activity's fields: displayResults must fill the scores before any upload reads them, and
 * ProcessSaveMental sets uid, date and time, which ProcessSavePhysical reuses. Each successful
 * reply is also written to the local SQLite helper, and every failure is shown in textSaveError.
 */
package com.example.fpisti35.msmas;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveActivity extends ActionBar implements View.OnClickListener {

    /**
     * Written by ProcessSaveMental on its background thread and read again by ProcessSavePhysical,
     * so both uploads carry the same user id and timestamp.
     */
    String uid, date, time;
    String currentDay, currentMonth;
    /**
     * Boxed scores filled by displayResults. String.valueOf turns each one into its decimal text
     * for the upload, so a score never recorded is sent as "0".
     */
    Integer goalSetting, automaticity, emotionalControl, imagery, activation, selfTalk;
    Integer relaxation, attentionalControl;
    Integer firstTest, secondTest, thirdTest, fourthTest;
    Integer memoryGame;
    TextView textSave, textSaveError;
    Button btnCloseSave;
    /**
     * Captured once, when the activity object is created, so the uploaded date and time are the
     * moment this screen opened rather than the moment of the request.
     */
    Calendar dateAndTime = Calendar.getInstance();
    /**
     * Calendar fields read from dateAndTime in ProcessSaveMental and turned into the zero-padded
     * date and time strings.
     */
    Integer year, monthOfYear, dayOfMonth, hourOfDay, minute;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_diving);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        btnCloseSave = (Button) findViewById(R.id.btnCloseSave);
        btnCloseSave.setOnClickListener(this);
        textSaveError = (TextView) findViewById(R.id.textSaveError);
        textSave = (TextView) findViewById(R.id.textSave);
        // Must run before NetAsync so the score fields are set before the upload tasks convert
        // them to strings.
        displayResults();
        // On a restored instance the results text is still rebuilt, but no new network check or
        // upload is started.
        if (savedInstanceState == null) {
            NetAsync();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; clicks from other views fall through the switch and do
        // nothing.
        switch(v.getId()) {
            case (R.id.btnCloseSave):
                // Returns to MainActivity and replaces the default transition with the left/right
                // animations, which must be requested right after startActivity.
                Intent closeIntent = new Intent(v.getContext(), MainActivity.class);
                startActivity(closeIntent);
                overridePendingTransition(R.anim.left, R.anim.right);
                break;
        }
    }

    public void displayResults() {
        // getInt falls back to 0 when a key is absent, so a test that was never done shows and
        // uploads as 0.
        goalSetting = mSharedPreferences.getInt(KEY_GOALSETTING, 0);
        automaticity = mSharedPreferences.getInt(KEY_AUTOMATICITY, 0);
        emotionalControl = mSharedPreferences.getInt(KEY_EMOTIONAL, 0);
        imagery = mSharedPreferences.getInt(KEY_IMAGERY, 0);
        activation = mSharedPreferences.getInt(KEY_ACTIVATION, 0);
        selfTalk = mSharedPreferences.getInt(KEY_SELFTALK, 0);
        relaxation = mSharedPreferences.getInt(KEY_RELAXATION, 0);
        attentionalControl = mSharedPreferences.getInt(KEY_ATTENTIONAL, 0);
        firstTest = mSharedPreferences.getInt(KEY_FIRSTACTIVITY, 0);
        secondTest = mSharedPreferences.getInt(KEY_SECONDACTIVITY, 0);
        thirdTest = mSharedPreferences.getInt(KEY_THIRDACTIVITY, 0);
        fourthTest = mSharedPreferences.getInt(KEY_FOURTHACTIVITY, 0);
        memoryGame = mSharedPreferences.getInt(KEY_MEMORYGAME, 0);

        // Builds one HTML string so each value renders in red; the double line breaks split it
        // into three groups: the eight mental skills, the four activities and the memory game.
        textSave.setText(Html.fromHtml("Goal settings: "
                + "<font color='#FF0000'>" + goalSetting + "</font>" + "<br/>"
                + "Automaticity: " + "<font color='#FF0000'>" + automaticity + "</font>" + "<br/>"
                + "Emotional Control: " + "<font color='#FF0000'>" + emotionalControl + "</font>" + "<br/>"
                + "Imagery: " + "<font color='#FF0000'>" + imagery + "</font>" + "<br/>"
                + "Activation: " + "<font color='#FF0000'>" + activation + "</font>" + "<br/>"
                + "Self Talk: " + "<font color='#FF0000'>" + selfTalk + "</font>" + "<br/>"
                + "Relaxation: " + "<font color='#FF0000'>" + relaxation + "</font>" + "<br/>"
                + "Attentional Control: " + "<font color='#FF0000'>" + attentionalControl + "</font>" + "<br/><br/>"
                + "First Activity: " + "<font color='#FF0000'>" + firstTest + "</font>" + "<br/>"
                + "Second Activity: " + "<font color='#FF0000'>" + secondTest + "</font>" + "<br/>"
                + "Third Activity: " + "<font color='#FF0000'>" + thirdTest + "</font>" + "<br/>"
                + "Fourth Activity: " + "<font color='#FF0000'>" + fourthTest + "</font>" + "<br/><br/>"
                + "Memory Game: " + "<font color='#FF0000'>" + memoryGame + "</font>"
        ));
    }

    /**
     * Async Task to get and send data to My Sql database through JSON respone.
     **/
    private class ProcessSaveMental extends AsyncTask<String, String, JSONObject> {

        /**
         * Shown while the mental upload runs and dismissed in every branch of onPostExecute.
         */
        private ProgressDialog pDialog;

        /**
         * *
         * Defining Process dialog
         **/
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created and shown on the UI thread in onPreExecute, before doInBackground starts.
            pDialog = new ProgressDialog(SaveActivity.this);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Save mental data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected JSONObject doInBackground(String... args) {

            // Reads the logged-in user from the local database and closes it right away; only the
            // "uid" entry is used, and it is passed on as null if the map lacks it.
            MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());

            HashMap<String, String> user = db.getUserDetails();
            uid = user.get("uid");
            db.close();

            //get current date time with Calendar

            year = dateAndTime.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so one is added: March reads as 2, becomes 3 and is
            // padded to "03".
            monthOfYear = dateAndTime.get(Calendar.MONTH) + 1;
            if (monthOfYear < 10) {
                currentMonth = "0" + monthOfYear;
            } else {
                currentMonth = String.valueOf(monthOfYear);
            }

            dayOfMonth = dateAndTime.get(Calendar.DAY_OF_MONTH);
            if (dayOfMonth < 10) {
                currentDay = "0" + dayOfMonth;
            } else {
                currentDay = String.valueOf(dayOfMonth);
            }

            // Day first, then month, then year, separated by dashes: day 5 and month 3 give
            // "05-03-" followed by the four-digit year.
            date = currentDay + "-" + currentMonth + "-" + year;

            hourOfDay = dateAndTime.get(Calendar.HOUR_OF_DAY);
            minute = dateAndTime.get(Calendar.MINUTE);

            String currentHour;
            String currentMinute;

            // Hours come from HOUR_OF_DAY, so the time is on a 24-hour clock; hour 9 and minute 7
            // give "09:07".
            if (hourOfDay < 10) {
                currentHour = "0" + hourOfDay;
            } else {
                currentHour = String.valueOf(hourOfDay);
            }

            if (minute < 10) {
                currentMinute = "0" + minute;
            } else {
                currentMinute = String.valueOf(minute);
            }

            time = currentHour + ":" + currentMinute;

            MentalSurveyFunctions mentalFunction = new MentalSurveyFunctions();
            // Sends the eight mental scores with uid, date and time; the returned object may be
            // null, which onPostExecute reports as an error.
            JSONObject json = mentalFunction.addMentalSurvey(uid, String.valueOf(goalSetting),
                    String.valueOf(automaticity), String.valueOf(emotionalControl),
                    String.valueOf(imagery), String.valueOf(activation), String.valueOf(selfTalk),
                    String.valueOf(relaxation), String.valueOf(attentionalControl), date, time);
            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                // JSONObject.getString throws JSONException for a missing key rather than
                // returning null, so a reply without the success key ends in the catch block.
                if (json != null && json.getString(KEY_SUCCESS) != null) {
                    textSaveError.setText("");
                    String res = json.getString(KEY_SUCCESS);

                    // Read before branching, so a reply must carry both the success and error
                    // keys, or the catch block reports an error even when the upload worked.
                    String red = json.getString(KEY_ERROR);

                    // A success value of 1 means saved; otherwise the error value picks the
                    // message, 2 for a failed insert and 3 for an unknown tag.
                    if (Integer.parseInt(res) == 1) {
                        pDialog.setTitle("Getting Mental Data");
                        pDialog.setMessage("Loading Info");
                        textSaveError.setText("Successfully Saved");
                        // The local row is built from the server's echoed "mental" object, not
                        // from the activity's fields, so it matches what the server stored.
                        JSONObject json_mental = json.getJSONObject("mental");

                        // Store the saved survey in the local database
                        MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
                        db.addMental(new Mental(json_mental.getString(KEY_UID),
                                Integer.parseInt(json_mental.getString(KEY_GOALSETTING)),
                                Integer.parseInt(json_mental.getString(KEY_AUTOMATICITY)),
                                Integer.parseInt(json_mental.getString(KEY_EMOTIONAL)),
                                Integer.parseInt(json_mental.getString(KEY_IMAGERY)),
                                Integer.parseInt(json_mental.getString(KEY_ACTIVATION)),
                                Integer.parseInt(json_mental.getString(KEY_SELFTALK)),
                                Integer.parseInt(json_mental.getString(KEY_RELAXATION)),
                                Integer.parseInt(json_mental.getString(KEY_ATTENTIONAL)),
                                json_mental.getString(KEY_DATE),
                                json_mental.getString(KEY_TIME)));
                        db.close();
                        pDialog.dismiss();
                        // Starts the second upload only after the mental save succeeded; uid, date
                        // and time are already set by this task's doInBackground.
                        new ProcessSavePhysical().execute();

                    } else if (Integer.parseInt(red) == 2) {
                        pDialog.dismiss();
                        textSaveError.setText("Database inserting error");

                    } else if (Integer.parseInt(red) == 3) {
                        pDialog.dismiss();
                        textSaveError.setText("Invalid Tag");

                    } else {
                        pDialog.dismiss();
                        textSaveError.setText("Error occurred in registration");
                    }
                } else {
                    pDialog.dismiss();
                    textSaveError.setText("Error occurred in registration");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                pDialog.dismiss();
                textSaveError.setText("Error occurred in registration");
            }
        }
    }
    /**
     * Second step of the chain, reached only from ProcessSaveMental's success branch; it makes no
     * network check of its own and relies on NetCheck having passed.
     */
    private class ProcessSavePhysical extends AsyncTask<String, String, JSONObject> {

        private ProgressDialog pDialog2;

        /**
         * *
         * Defining Process dialog
         **/
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog2 = new ProgressDialog(SaveActivity.this);
            pDialog2.setTitle("Contacting Servers");
            pDialog2.setMessage("Save physical data ...");
            pDialog2.setIndeterminate(false);
            pDialog2.setCancelable(true);
            pDialog2.show();
        }

        protected JSONObject doInBackground(String... args) {

            PhysicalTestFunctions physicalFunction = new PhysicalTestFunctions();
            // The memory game score comes first, ahead of the four activity scores, then the
            // shared date and time.
            JSONObject json = physicalFunction.addPhysicalTests(uid, String.valueOf(memoryGame), String.valueOf(firstTest),
                    String.valueOf(secondTest), String.valueOf(thirdTest), String.valueOf(fourthTest), date, time);
            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            try {
                if (json != null && json.getString(KEY_SUCCESS) != null) {
                    textSaveError.setText("");
                    String res = json.getString(KEY_SUCCESS);

                    String red = json.getString(KEY_ERROR);

                    // Same reply rules as the mental upload: 1 in the success key means saved, and
                    // 2 or 3 in the error key select the message.
                    if (Integer.parseInt(res) == 1) {
                        pDialog2.setTitle("Getting Physical Data");
                        pDialog2.setMessage("Loading Info");
                        textSaveError.setText("Successfully Saved");
                        JSONObject json_physical = json.getJSONObject("physical");

                        // Store the saved tests in the local database
                        MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
                        // As with the mental save, the local row is built from the "physical"
                        // object echoed in the reply.
                        db.addPhysical(new Physical(json_physical.getString(KEY_UID),
                                Integer.parseInt(json_physical.getString(KEY_MEMORYGAME)),
                                Integer.parseInt(json_physical.getString(KEY_FIRSTACTIVITY)),
                                Integer.parseInt(json_physical.getString(KEY_SECONDACTIVITY)),
                                Integer.parseInt(json_physical.getString(KEY_THIRDACTIVITY)),
                                Integer.parseInt(json_physical.getString(KEY_FOURTHACTIVITY)),
                                json_physical.getString(KEY_DATE),
                                json_physical.getString(KEY_TIME)));
                        db.close();
                        // End of the chain; a successful physical save starts no further task and
                        // leaves "Successfully Saved" on screen.
                        pDialog2.dismiss();

                    } else if (Integer.parseInt(red) == 2) {
                        pDialog2.dismiss();
                        textSaveError.setText("Database inserting error");

                    } else if (Integer.parseInt(red) == 3) {
                        pDialog2.dismiss();
                        textSaveError.setText("Invalid Tag");

                    } else {
                        pDialog2.dismiss();
                        textSaveError.setText("Error occurred in registration");
                    }
                } else {
                    pDialog2.dismiss();
                    textSaveError.setText("Error occurred in registration");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                pDialog2.dismiss();
                textSaveError.setText("Error occurred in registration");
            }
        }
    }
    /**
     * Called from onCreate on the first creation only, so a recreated screen does not save the
     * scores again.
     */
    public void NetAsync() {
        new NetCheck().execute();
    }

    /**
     * Decides whether the upload chain may start, in two stages: the system must report an active
     * connected network, and an HTTP request to a public host must then return 200.
     */
    private class NetCheck extends AsyncTask<String, String, Boolean> {
        private ProgressDialog nDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            nDialog = new ProgressDialog(SaveActivity.this);
            nDialog.setMessage("Loading..");
            nDialog.setTitle("Checking Network");
            nDialog.setIndeterminate(false);
            nDialog.setCancelable(true);
            nDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            /*
             * Gets connectivity info from android system and ensures Internet access.
             */
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, which the next check
            // treats as offline.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    URL url = new URL("http://www.google.com");
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    // Only the connect phase is limited, to 3000 ms; no read timeout is set, so
                    // waiting for the response code has no explicit limit.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    // Any code other than 200 counts as offline, and the connection is closed in
                    // both cases.
                    if (urlc.getResponseCode() == 200) {
                        urlc.disconnect();
                        return true;
                    }
                    urlc.disconnect();
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached when the network is down, the response is not 200 or an exception was
            // caught, so each of these cases blocks the upload.
            return false;

        }

        @Override
        protected void onPostExecute(Boolean connected) {
            // The dialog is dismissed in both branches; only a confirmed connection starts
            // ProcessSaveMental, otherwise the error text is shown and nothing is uploaded.
            if (connected) {
                nDialog.dismiss();
                new ProcessSaveMental().execute();
            } else {
                nDialog.dismiss();
                textSaveError.setText("Error in Network Connection");
            }
        }
    }
}
