/*
 * Builds a page of tips that compares a user's first-listed mental survey and physical test scores
 * with their recent averages. A chain of background tasks runs in a fixed order: a network probe,
 * then the mental loader, which reads the local user id and fetches survey rows through
 * MentalSurveyFunctions, then the physical loader, which uses that id to fetch test rows through
 * PhysicalTestFunctions. Each loader copies its rows into activity fields and into a local graph
 * table that it empties first. Only when both fetches return more than one row does the physical
 * loader call averages, which computes truncated integer means and hands off to displayResults to
 * build and show one HTML string. Failed checks, error replies and short histories stop the chain
 * with an error text or a warning dialog.
 */
package com.example.fpisti35.msmas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns all loaded rows, the averages and the results text. The inner tasks write
 * these fields from their onPostExecute callbacks on the UI thread, except uid, which is written
 * in a background step.
 */
public class TipsActivity extends ActionBar implements View.OnClickListener {

    /**
     * Leads back to MainActivity; wired to onClick in onCreate.
     */
    Button btnCloseTips;
    /**
     * Shows both the error messages and the final HTML tips. Each loader clears it to empty before
     * it looks at the reply codes.
     */
    TextView textTips;

    /**
     * Written by the mental loader's background step and read by the physical loader's background
     * step. The physical loader is only started from the mental loader's onPostExecute, so the id
     * is set by the time it is read.
     */
    String uid;

    /** Integer array to hold values from Mental Survey, Physical Tests */
    Integer[] aGoalSetting, aAutomaticity, aEmotionalControl, aImagery, aActivation, aSelfTalk, aRelaxation,
            aAttentionalControl, aMemoryGame, aFirstTest, aSecondTest, aThirdTest, aFourthTest;
    /**
     * Shared by both loaders. The mental loader allocates and fills them, then the physical loader
     * replaces them with new arrays of the physical row count, so after both run they hold
     * physical rows. Their values are only used to build the rows inserted into the local tables.
     */
    String[] aUid, aDate, aTime;
    /**
     * Record ids per row, each array filled by its own loader and only used to build the inserted
     * Mental and Physical objects.
     */
    Integer[] aMentalID, aPhysicalID;

    /**
     * Set first to the mental row count, then overwritten by the physical row count. averages()
     * divides the physical sums by it and the mental sums by the mental arrays' length.
     */
    Integer numberOfCases = 0;

    /**
     * Hold the sums during averages() and the truncated means afterwards. They start at 0 and
     * nothing resets them, so the means come out right only on the first averages() call for this
     * instance.
     */
    Integer avGoalSetting = 0, avAutomaticity = 0, avEmotionalControl = 0, avImagery = 0, avActivation = 0,
            avSelfTalk = 0, avRelaxation = 0, avAttentionalControl = 0, avMemoryGame = 0, avFirstTest = 0,
            avSecondTest = 0, avThirdTest = 0, avFourthTest = 0;

    /** JSONArray current and last five physical and mental results */
    JSONArray physicalResults = null, mentalResults = null;

    /**
     * HTML text built up in steps: each loader appends a success line, then displayResults appends
     * one block per score and renders the whole string. Parts are separated with <br/> tags, which
     * Html.fromHtml turns into line breaks.
     */
    String results = "";

    /**
     * Sets up the layout, action bar and button, then starts the load chain. No data is on screen
     * until the chain reaches displayResults or reports an error.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);

        // Home must be shown and the logo option enabled for the logo set next to be drawn.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_hockey); // instead of app icon.
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Close Tips Button
        btnCloseTips = (Button) findViewById(R.id.btnCloseTips);
        // The activity itself is the listener, so onClick has to check the view id.
        btnCloseTips.setOnClickListener(this);

        // TextView to show the results
        textTips = (TextView) findViewById(R.id.textTips);

        // Starts the chain; every later step is started from the previous task's onPostExecute,
        // not from here.
        NetAsync();

    }

    /** Async Task to check wether internet connection is working */
    private class NetCheck extends AsyncTask<String, String, Boolean>
    {
        /**
         * Created in onPreExecute and dismissed in both branches of onPostExecute.
         */
        private ProgressDialog nDialog;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            nDialog = new ProgressDialog(TipsActivity.this);
            nDialog.setTitle("Checking Network");
            nDialog.setMessage("Loading..");
            nDialog.setIndeterminate(false);
            // Cancelable: pressing back hides the dialog but does not cancel the task, so
            // onPostExecute still runs and continues the chain.
            nDialog.setCancelable(true);
            nDialog.show();
        }

        /** Gets current device state and checks for working internet connection by trying Google. */
        @Override
        protected Boolean doInBackground(String... args){
            // A null active network, or one that is not connected, skips the probe and returns
            // false.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    //Check if we can access the site
                    URL url = new URL("http://www.google.com");
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    // Only the connect step is limited to 3000 ms; reading the status in
                    // getResponseCode uses the connection's default read timeout.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    // Only HTTP 200 counts as a working connection; any other status falls through
                    // to the disconnect and false.
                    if (urlc.getResponseCode() == 200) { // Successful response
                        // The connection is disconnected on both the 200 and the non-200 path
                        // before returning.
                        urlc.disconnect();
                        return true;
                    }
                    urlc.disconnect();
                } catch (MalformedURLException e1) {
                    // Exceptions are logged and swallowed, and the method then returns false just
                    // as for a failed probe.
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false; // If we reach here something went wrong
        }

        @Override
        protected void onPostExecute(Boolean th){

            // The probe dialog is dismissed before the mental loader starts, which shows its own
            // dialog.
            if(th){ // If internet connection
                nDialog.dismiss();
                new ProcessGetMentalResults().execute();
            }
            else{
                // On failure the chain stops here; nothing in this class retries the check.
                nDialog.dismiss();
                // Show error of network connection
                textTips.setText("Error in Network Connection");
            }
        }
    }

    /** Start AsyncTask to check internet connection and load last five results from database */
    public void NetAsync(){
        // An AsyncTask instance can be executed only once, so each call creates a new NetCheck.
        new NetCheck().execute();
    }

    /**
     * Returning to MainActivity
     */
    @Override
    public void onClick(View v) {
        // Compares ids because the activity is the click listener for this screen.
        if (v.getId() == R.id.btnCloseTips) {
            // Starts MainActivity from the application context; this activity is not finished
            // here.
            Intent tipsIntent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity( tipsIntent );
            // Must follow startActivity to apply the left and right animations to that transition.
            overridePendingTransition(R.anim.left, R.anim.right);
        }
    }

    /**
     * Dismiss dialog for more records in database if user press 'Ok'
     */
    public void noHistoryDialog(){
        // Shown when a loader gets zero or one row. The chain ends there, so averages and
        // displayResults never run and textTips stays blank after the loader cleared it.
        new AlertDialog.Builder(this)
                .setTitle("Warning")
                .setMessage( "You have not enough records in database?" )
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // The empty listener only supplies the OK button; an AlertDialog dismisses
                    // itself after a button click.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /** Async Task to get user Physical Test data from the server */
    private class ProcessGetPhysicalResults extends AsyncTask<String, String, JSONObject> {
        /**
         * Updated to a loading message on success, then dismissed by each result branch of
         * onPostExecute and by the JSONException handler.
         */
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TipsActivity.this);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Logging in ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /** Gets Physical Test data from the server */
        @Override
        protected JSONObject doInBackground(String... args) {

            // Runs off the UI thread. uid was set by the mental loader's background step, which
            // finished before this task was started.
            PhysicalTestFunctions physicalTestFunctions = new PhysicalTestFunctions();
            JSONObject json = physicalTestFunctions.getLastFivePhysicalTests( uid );
            return json;
        }

        /**
         * Runs on the UI thread. The success and error fields arrive as strings and are parsed as
         * integers; error codes 2 and 3 get their own messages and other values a general one.
         */
        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                // getString throws JSONException when a key is absent, so a reply without the
                // success key goes to the catch below, not to the else.
                if ((json != null && json.getString(KEY_SUCCESS) != null)) {
                    textTips.setText("");
                    // Both keys are read before any branch, so a reply must carry the error key
                    // even when success is 1.
                    String res = json.getString(KEY_SUCCESS);
                    String red = json.getString(KEY_ERROR);

                    // A success value of 1 means the rows came back. Otherwise the error code
                    // decides the message.
                    if (Integer.parseInt(res) == 1) {
                        // The dialog stays up while the rows are copied and is retitled first.
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");

                        results = results + "Physical results successfully loaded from database<br/><br/>";

                        // Initialize data from JSONObject
                        physicalResults = json.getJSONArray( "physicalResults" );
                        // Overwrites the mental row count left by the mental loader; averages()
                        // uses this value for the physical sums.
                        numberOfCases = physicalResults.length();

                        // Example: a reply with 5 rows allocates 5-element arrays and inserts 5
                        // local rows, then averages; a reply with 1 row goes to the warning dialog
                        // instead.
                        if( numberOfCases > 1 ){

                            // Initialize array size
                            aUid = new String[numberOfCases];
                            // All arrays get the same length so the loop and averages() can index
                            // them with one counter.
                            aPhysicalID = new Integer[numberOfCases];
                            aMemoryGame = new Integer[numberOfCases];
                            aFirstTest = new Integer[numberOfCases];
                            aSecondTest = new Integer[numberOfCases];
                            aThirdTest = new Integer[numberOfCases];
                            aFourthTest = new Integer[numberOfCases];
                            aDate = new String[numberOfCases];
                            aTime = new String[numberOfCases];

                            // Save and reset physicalGraphDetails database table
                            MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
                            // The table is emptied before the loop so it ends up holding only this
                            // reply's rows; the same helper serves every insert and is closed
                            // after the loop.
                            db.resetPhysicalGraphTable();
                            // loop through all results and insert it into physical results table
                            for(int i = 0 ; i < numberOfCases; i++) {
                                // Each numeric field is read as a string and parsed with
                                // Integer.valueOf. A missing key throws JSONException, which ends
                                // the loop and goes to the catch; rows already inserted stay in
                                // the table.
                                JSONObject c = physicalResults.getJSONObject(i);

                                aUid[i] = c.getString( KEY_UID );
                                aPhysicalID[i] = Integer.valueOf( c.getString( KEY_PHYSICALID ));
                                aMemoryGame[i] = Integer.valueOf( c.getString( KEY_MEMORYGAME ));
                                aFirstTest[i] = Integer.valueOf( c.getString( KEY_FIRSTACTIVITY ));
                                aSecondTest[i] = Integer.valueOf( c.getString( KEY_SECONDACTIVITY ));
                                aThirdTest[i] = Integer.valueOf( c.getString( KEY_THIRDACTIVITY ));
                                aFourthTest[i] = Integer.valueOf( c.getString( KEY_FOURTHACTIVITY ));
                                aDate[i] = c.getString( KEY_DATE );
                                aTime[i] = c.getString( KEY_TIME );

                                // Insert into database
                                db.addPhysicalGraphDetails(new Physical(aPhysicalID[i], aUid[i], aMemoryGame[i], aFirstTest[i],
                                        aSecondTest[i], aThirdTest[i], aFourthTest[i], aDate[i], aTime[i]));
                            }
                            db.close();
                            // Dismissed before averages() so the dialog is gone when the tips text
                            // is set.
                            pDialog.dismiss();
                            // Reached only after the mental loader has filled its arrays, since
                            // that loader starts this task only from its own more-than-one-row
                            // branch.
                            averages();
                        }
                        else{
                            // With 0 or 1 rows nothing is averaged and the screen shows only the
                            // warning dialog.
                            pDialog.dismiss();
                            noHistoryDialog();
                        }
                    }
                    else if (Integer.parseInt(red) == 2) { // Error in inserting to database
                        pDialog.dismiss();
                        textTips.setText("Database inserting error");
                    }
                    else if (Integer.parseInt(red) == 3) { // Invalid tag
                        pDialog.dismiss();
                        textTips.setText("Invalid Tag");
                    }
                    else {
                        // Any success value other than 1 whose error code is neither 2 nor 3.
                        pDialog.dismiss();
                        textTips.setText("Error occurred in loading data");
                    }
                }
                else {
                    // Reached only when json is null, because a missing success key throws instead
                    // of giving null.
                    pDialog.dismiss();
                    textTips.setText("Error occurred in loading data");
                }

            }catch (JSONException e) {
                // Logged, then shown with the same message as the other load failures.
                e.printStackTrace();
                pDialog.dismiss();
                textTips.setText("Error occurred in loading data");
            }
        }
    }

    /**
     * First data task in the chain: reads the local user's id, fetches mental survey rows, stores
     * them in the fields and the local mental graph table, and on more than one row starts
     * ProcessGetPhysicalResults. Its reply handling mirrors the physical loader's, with its own
     * error text.
     */
    private class ProcessGetMentalResults extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TipsActivity.this);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Logging in ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /** Gets Mental Survey from the server */
        @Override
        protected JSONObject doInBackground(String... args) {

            // Find ID of current user
            MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
            // The local user record supplies the id. This is the only place uid is assigned, and
            // it happens on the background thread before the fetch.
            HashMap<String, String> user = db.getUserDetails();
            db.close();

            // If the map has no entry for KEY_UID, uid is null and is passed to the fetch as is.
            uid = user.get(KEY_UID);

            MentalSurveyFunctions mentalFunction = new MentalSurveyFunctions();
            JSONObject json = mentalFunction.getLastFiveMentalSurvey( uid );

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            try {
                // A missing key throws here, like in the physical loader, and ends in the catch.
                if ((json != null && json.getString(KEY_SUCCESS) != null)) {
                    textTips.setText("");
                    String res = json.getString(KEY_SUCCESS);
                    String red = json.getString(KEY_ERROR);

                    // Same reply format as the physical loader: success 1 means rows are present,
                    // otherwise the error code picks the message.
                    if (Integer.parseInt(res) == 1) {
                        pDialog.setTitle("Getting Data");
                        pDialog.setMessage("Loading Info");

                        results = results + results + "Mental results successfully loaded from database<br/>";

                        // Initialize data from JSONObject
                        mentalResults = json.getJSONArray( "mentalResults" );
                        numberOfCases = mentalResults.length();

                        // Example: 5 rows give 5-element arrays and 5 table inserts, then the
                        // physical loader starts; 1 row shows the warning dialog and the chain
                        // ends without fetching physical rows.
                        if( numberOfCases > 1 ){
                            // Initialize array size
                            aUid = new String[numberOfCases];
                            aMentalID = new Integer[numberOfCases];
                            aGoalSetting = new Integer[numberOfCases];
                            aAutomaticity = new Integer[numberOfCases];
                            aEmotionalControl = new Integer[numberOfCases];
                            aImagery = new Integer[numberOfCases];
                            aActivation = new Integer[numberOfCases];
                            aSelfTalk= new Integer[numberOfCases];
                            aRelaxation = new Integer[numberOfCases];
                            aAttentionalControl = new Integer[numberOfCases];
                            aDate = new String[numberOfCases];
                            aTime = new String[numberOfCases];

                            // Save and reset mentalGraphDetails database table
                            MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
                            // Emptied first so the table ends with only this reply's rows.
                            db.resetMentalGraphTable();
                            // loop through all results and insert it into mental results table
                            for(int i = 0 ; i < numberOfCases; i++) {
                                // The parsed scores stay in the arrays for averages() and
                                // displayResults, which read aGoalSetting through
                                // aAttentionalControl after the physical loader finishes.
                                JSONObject c = mentalResults.getJSONObject(i);

                                aUid[i] = c.getString( KEY_UID );
                                aMentalID[i] = Integer.valueOf( c.getString( KEY_MENTALID ));
                                aGoalSetting[i] = Integer.valueOf( c.getString( KEY_GOALSETTING ));
                                aAutomaticity[i] = Integer.valueOf( c.getString( KEY_AUTOMATICITY ));
                                aEmotionalControl[i] = Integer.valueOf( c.getString( KEY_EMOTIONAL ));
                                aImagery[i] = Integer.valueOf( c.getString( KEY_IMAGERY ));
                                aActivation[i] = Integer.valueOf( c.getString( KEY_ACTIVATION ));
                                aSelfTalk[i] = Integer.valueOf( c.getString( KEY_SELFTALK ));
                                aRelaxation[i] = Integer.valueOf( c.getString( KEY_RELAXATION ));
                                aAttentionalControl[i] = Integer.valueOf( c.getString( KEY_ATTENTIONAL ));
                                aDate[i] = c.getString( KEY_DATE );
                                aTime[i] = c.getString( KEY_TIME );

                                // Insert into database
                                db.addMentalGraphDetails(new Mental( aMentalID[i], aUid[i], aGoalSetting[i],
                                        aAutomaticity[i], aEmotionalControl[i], aImagery[i], aActivation[i], aSelfTalk[i],
                                        aRelaxation[i], aAttentionalControl[i], aDate[i], aTime[i]));
                            }
                            // Closed before the next task starts, since that task opens its own
                            // helper.
                            db.close();

                            // Started before this dialog is dismissed. execute() runs the new
                            // task's onPreExecute right away on the UI thread, so its dialog
                            // appears before this one is dismissed.
                            new ProcessGetPhysicalResults().execute();

                            pDialog.dismiss();
                        }
                        else{
                            // Fewer than two rows ends the chain here, so the physical rows are
                            // never fetched.
                            pDialog.dismiss();
                            noHistoryDialog();
                        }
                    }
                    else if (Integer.parseInt(red) == 2) { // Error in inserting to database
                        pDialog.dismiss();
                        textTips.setText("Database inserting error");
                    }
                    else if (Integer.parseInt(red) == 3) { // Invalid tag
                        pDialog.dismiss();
                        textTips.setText("Invalid Tag");
                    }
                    else {
                        pDialog.dismiss();
                        textTips.setText("Error occurred in load graph's data");
                    }
                }
                else {
                    // Only a null reply gets here, since a missing success key throws instead.
                    pDialog.dismiss();
                    textTips.setText("Error occurred in load graph's data");
                }

            }catch (JSONException e) {
                e.printStackTrace();
                pDialog.dismiss();
                // Same message as the other mental load failures, so the user cannot tell them
                // apart on screen.
                textTips.setText("Error occurred in load graph's data");
            }
        }
    }

    /**
     * Sums each score over its rows, then divides with integer division, which truncates.
     * Example: scores 7, 8, 9, 6, 6 give 36 / 5 = 7. Mental scores use the mental arrays' length,
     * physical scores use numberOfCases, the physical count. Callers guarantee both are above 1, so
     * the division never divides by zero.
     */
    public void averages(){
        // Sum values
        for(int i = 0; i < aGoalSetting.length; i++){
            // Mental sums run over aGoalSetting.length, which holds for every mental array because
            // the mental loader allocated them all with the same size.
            avGoalSetting += aGoalSetting[i];
            avAutomaticity += aAutomaticity[i];
            avEmotionalControl += aEmotionalControl[i];
            avImagery += aImagery[i];
            avActivation += aActivation[i];
            avSelfTalk += aSelfTalk[i];
            avRelaxation += aRelaxation[i];
            avAttentionalControl += aAttentionalControl[i];
        }
        // Physical sums use numberOfCases, which by now holds the physical row count set by the
        // physical loader.
        for(int i = 0; i < numberOfCases; i++){
            avMemoryGame += aMemoryGame[i];
            avFirstTest += aFirstTest[i];
            avSecondTest += aSecondTest[i];
            avThirdTest += aThirdTest[i];
            avFourthTest += aFourthTest[i];
        }

        // Calculate average of the sums
        avGoalSetting /= aGoalSetting.length;
        // Each /= unboxes the Integer, divides and boxes the result again, so every mean drops its
        // fractional part.
        avAutomaticity /= aGoalSetting.length;
        avEmotionalControl /= aGoalSetting.length;
        avImagery /= aGoalSetting.length;
        avActivation /= aGoalSetting.length;
        avSelfTalk /= aGoalSetting.length;
        avRelaxation /= aGoalSetting.length;
        avAttentionalControl /= aGoalSetting.length;
        avMemoryGame /= numberOfCases;
        avFirstTest /= numberOfCases;
        avSecondTest /= numberOfCases;
        avThirdTest /= numberOfCases;
        avFourthTest /= numberOfCases;

        // Display average on tips
        displayResults();
    }

    /**
     * Appends one HTML block per score to results and shows the whole string. Each block gives the
     * average and the value at index 0, the first row of the reply, then picks one of five
     * messages by how far that value lies from the average. The eight mental scores use bands of 2
     * and 1 points, and only their worst case adds a tip line; the physical scores use wider bands
     * and no tip.
     */
    public void displayResults(){

        // Information about Goal Setting average and current result
        results = results + getResources().getString(R.string.goal_setting)
                                  + "<br/>Goal setting average: "
                                  +avGoalSetting
                                  + "<br/>Last Score:"
                                  +aGoalSetting[0] + "<br/>";

        // With an average of 7: 4 is below 5, so worst plus tip; 5 is below 6, so worse; 6, 7 and
        // 8 fall through to similar; 9 is above 8, so better; 10 is above 9, so best. Similar
        // covers the average minus 1 to plus 1.
        if( aGoalSetting[0] < avGoalSetting - 2){
            results = results + getResources().getString(R.string.worst_goal_setting)
                            + "<br/>";
            // Only the worst band appends this second string; the first string then ends with a
            // single <br/>.
            results = results + getResources().getString(R.string.worst_goal_setting_tip)
                                + "<br/><br/>";
        } else if ( aGoalSetting[0] < avGoalSetting - 1) {
            results = results + getResources().getString(R.string.worse_goal_setting)
                                + "<br/><br/>";
        } else if ( aGoalSetting[0] > avGoalSetting + 2) {
            results = results + getResources().getString(R.string.best_goal_setting)
                                + "<br/><br/>";
        } else if ( aGoalSetting[0] > avGoalSetting + 1) {
            results = results + getResources().getString(R.string.better_goal_setting)
                                + "<br/><br/>";
        } else {
            // The default when no band matches, including a score equal to the average.
            results = results + getResources().getString(R.string.similar_goal_setting)
                                + "<br/><br/>";
        }
        /////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////


        // Information about Automaticity average and current result
        results = results + getResources().getString(R.string.automaticity)
                                  + "<br/>Automaticity average: "
                                  +avAutomaticity
                                  + "<br/>Last Score:"
                                  +aAutomaticity[0] + "<br/>";

        // Same 2 and 1 point bands and tip rule as Goal Setting, as for every mental score below.
        if( aAutomaticity[0] < avAutomaticity - 2){
            results = results + getResources().getString(R.string.worst_automaticity)
                            + "<br/>";
            results = results + getResources().getString(R.string.worst_automaticity_tip)
                                + "<br/><br/>";
        } else if ( aAutomaticity[0] < avAutomaticity - 1) {
            results = results + getResources().getString(R.string.worse_automaticity)
                                + "<br/><br/>";
        } else if ( aAutomaticity[0] > avAutomaticity + 2) {
            results = results + getResources().getString(R.string.best_automaticity)
                                + "<br/><br/>";
        } else if ( aAutomaticity[0] > avAutomaticity + 1) {
            results = results + getResources().getString(R.string.better_automaticity)
                                + "<br/><br/>";
        } else {
            results = results + getResources().getString(R.string.similar_automaticity)
                                + "<br/><br/>";
        }
        /////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////

        // Information about Emotional Control average and current result
        results = results + getResources().getString(R.string.emotional)
                                  + "<br/>Emotional Control average: "
                                  +avEmotionalControl
                                  + "<br/>Last Score:"
                                  +aEmotionalControl[0] + "<br/>";

        if( aEmotionalControl[0] < avEmotionalControl - 2){
            results = results + getResources().getString(R.string.worst_emotional)
                            + "<br/>";
            results = results + getResources().getString(R.string.worst_emotional_tip)
                                + "<br/><br/>";
        } else if ( aEmotionalControl[0] < avEmotionalControl - 1) {
            results = results + getResources().getString(R.string.worse_emotional)
                                + "<br/><br/>";
        } else if ( aEmotionalControl[0] > avEmotionalControl + 2) {
            results = results + getResources().getString(R.string.best_emotional)
                                + "<br/><br/>";
        } else if ( aEmotionalControl[0] > avEmotionalControl + 1) {
            results = results + getResources().getString(R.string.better_emotional)
                                + "<br/><br/>";
        } else {
            results = results + getResources().getString(R.string.similar_emotional)
                                + "<br/><br/>";
        }
        /////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////

        // Information about Imagery average and current result
        results = results + getResources().getString(R.string.imagery)
                                  + "<br/>Imagery average: "
                                  +avImagery
                                  + "<br/>Last Score:"
                                  +aImagery[0] + "<br/>";

        if( aImagery[0] < avImagery - 2){
            results = results + getResources().getString(R.string.worst_imagery)
                            + "<br/>";
            results = results + getResources().getString(R.string.worst_imagery_tip)
                                + "<br/><br/>";
        } else if ( aImagery[0] < avImagery - 1) {
            results = results + getResources().getString(R.string.worse_imagery)
                                + "<br/><br/>";
        } else if ( aImagery[0] > avImagery + 2) {
            results = results + getResources().getString(R.string.best_imagery)
                                + "<br/><br/>";
        } else if ( aImagery[0] > avImagery + 1) {
            results = results + getResources().getString(R.string.better_imagery)
                                + "<br/><br/>";
        } else {
            results = results + getResources().getString(R.string.similar_imagery)
                                + "<br/><br/>";
        }
        /////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////

        // Information about Activation average and current result
        results = results + getResources().getString(R.string.activation)
                                  + "<br/>Activation average: "
                                  +avActivation
                                  + "<br/>Last Score:"
                                  +aActivation[0] + "<br/>";

        if( aActivation[0] < avActivation - 2){
            results = results + getResources().getString(R.string.worst_activation)
                            + "<br/>";
            results = results + getResources().getString(R.string.worst_activation_tip)
                                + "<br/><br/>";
        } else if ( aActivation[0] < avActivation - 1) {
            results = results + getResources().getString(R.string.worse_activation)
                                + "<br/><br/>";
        } else if ( aActivation[0] > avActivation + 2) {
            results = results + getResources().getString(R.string.best_activation)
                                + "<br/><br/>";
        } else if ( aActivation[0] > avActivation + 1) {
            results = results + getResources().getString(R.string.better_activation)
                                + "<br/><br/>";
        } else {
            results = results + getResources().getString(R.string.similar_activation)
                                + "<br/><br/>";
        }
        /////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////

        // Information about Self-Talk average and current result
        results = results + getResources().getString(R.string.self_talk)
                                  + "<br/>Self-Talk average: "
                                  +avSelfTalk
                                  + "<br/>Last Score:"
                                  +aSelfTalk[0] + "<br/>";

        if( aSelfTalk[0] < avSelfTalk - 2){
            results = results + getResources().getString(R.string.worst_self_talk)
                            + "<br/>";
            results = results + getResources().getString(R.string.worst_self_talk_tip)
                                + "<br/><br/>";
        } else if ( aSelfTalk[0] < avSelfTalk - 1) {
            results = results + getResources().getString(R.string.worse_self_talk)
                                + "<br/><br/>";
        } else if ( aSelfTalk[0] > avSelfTalk + 2) {
            results = results + getResources().getString(R.string.best_self_talk)
                                + "<br/><br/>";
        } else if ( aSelfTalk[0] > avSelfTalk + 1) {
            results = results + getResources().getString(R.string.better_self_talk)
                                + "<br/><br/>";
        } else {
            results = results + getResources().getString(R.string.similar_self_talk)
                                + "<br/><br/>";
        }
        /////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////

        // Information about Relaxation average and current result
        results = results + getResources().getString(R.string.relaxation)
                                  + "<br/>Relaxation average: "
                                  +avRelaxation
                                  + "<br/>Last Score:"
                                  +aRelaxation[0] + "<br/>";

        if( aRelaxation[0] < avRelaxation - 2){
            results = results + getResources().getString(R.string.worst_relaxation)
                            + "<br/>";
            results = results + getResources().getString(R.string.worst_relaxation_tip)
                                + "<br/><br/>";
        } else if ( aRelaxation[0] < avRelaxation - 1) {
            results = results + getResources().getString(R.string.worse_relaxation)
                                + "<br/><br/>";
        } else if ( aRelaxation[0] > avRelaxation + 2) {
            results = results + getResources().getString(R.string.best_relaxation)
                                + "<br/><br/>";
        } else if ( aRelaxation[0] > avRelaxation + 1) {
            results = results + getResources().getString(R.string.better_relaxation)
                                + "<br/><br/>";
        } else {
            results = results + getResources().getString(R.string.similar_relaxation)
                                + "<br/><br/>";
        }
        /////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////

        // Information about Attentional Control average and current result
        results = results + getResources().getString(R.string.attentional)
                                  + "<br/>Attentional Control average: "
                                  +avAttentionalControl
                                  + "<br/>Last Score:"
                                  +aAttentionalControl[0] + "<br/>";

        // Last mental block; the physical blocks that follow have no tip line.
        if( aAttentionalControl[0] < avAttentionalControl - 2){
            results = results + getResources().getString(R.string.worst_attentional)
                            + "<br/>";
            results = results + getResources().getString(R.string.worst_attentional_tip)
                                + "<br/><br/>";
        } else if ( aAttentionalControl[0] < avAttentionalControl - 1) {
            results = results + getResources().getString(R.string.worse_attentional)
                                + "<br/><br/>";
        } else if ( aAttentionalControl[0] > avAttentionalControl + 2) {
            results = results + getResources().getString(R.string.best_attentional)
                                + "<br/><br/>";
        } else if ( aAttentionalControl[0] > avAttentionalControl + 1) {
            results = results + getResources().getString(R.string.better_attentional)
                                + "<br/><br/>";
        } else {
            results = results + getResources().getString(R.string.similar_attentional)
                                + "<br/><br/>";
        }
        /////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////

        // Information about Memory Game average and current result
        results = results + getResources().getString(R.string.memory_game)
                                   + "<br/>Memory Game average: "
                                   +avMemoryGame
                                   + "<br/>Last Score:"
                                   +aMemoryGame[0] + "<br/>";

        // Memory Game bands are 6 and 3 points. With an average of 20: 13 is worst (below 14), 14
        // to 16 are worse (below 17), 17 to 23 are similar, 24 to 26 are better (above 23), and 27
        // is best (above 26).
        if( aMemoryGame[0] < avMemoryGame - 6){
            results = results + getResources().getString(R.string.worst_memory_game)
                               + "<br/><br/>";
        } else if ( aMemoryGame[0] < avMemoryGame - 3) {
            results = results + getResources().getString(R.string.worse_memory_game)
                               + "<br/><br/>";
        } else if ( aMemoryGame[0] > avMemoryGame + 6) {
            results = results + getResources().getString(R.string.best_memory_game)
                               + "<br/><br/>";
        } else if ( aMemoryGame[0] > avMemoryGame + 3) {
            results = results + getResources().getString(R.string.better_memory_game)
                               + "<br/><br/>";
        } else {
            results = results + getResources().getString(R.string.similar_memory_game)
                               + "<br/><br/>";
        }
        /////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////

        // Information about First Test average and current result
        results = results + getResources().getString(R.string.first_physical)
                                  + "<br/>First Test average: "
                                  +avFirstTest
                                  + "<br/>Last Score:"
                                  +aFirstTest[0] + "<br/>";

        // First Test bands are 12 and 6 points. With an average of 30: 17 is worst, 18 to 23 are
        // worse, 24 to 36 are similar, 37 to 42 are better, 43 is best.
        if( aFirstTest[0] < avFirstTest - 12){
            results = results + getResources().getString(R.string.worst_first_physical)
                               + "<br/><br/>";
        } else if ( aFirstTest[0] < avFirstTest - 6) {
            results = results + getResources().getString(R.string.worse_first_physical)
                               + "<br/><br/>";
        } else if ( aFirstTest[0] > avFirstTest + 12) {
            results = results + getResources().getString(R.string.best_first_physical)
                               + "<br/><br/>";
        } else if ( aFirstTest[0] > avFirstTest + 6) {
            results = results + getResources().getString(R.string.better_first_physical)
                               + "<br/><br/>";
        } else {
            results = results + getResources().getString(R.string.similar_first_physical)
                               + "<br/><br/>";
        }
        /////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////

        // Information about Second Test average and current result
        results = results + getResources().getString(R.string.second_physical)
                                  + "<br/>Second Test average: "
                                  +avSecondTest
                                  + "<br/>Last Score:"
                                  +aSecondTest[0] + "<br/>";

        // Same 12 and 6 point bands as First Test.
        if( aSecondTest[0] < avSecondTest - 12){
            results = results + getResources().getString(R.string.worst_second_physical)
                               + "<br/><br/>";
        } else if ( aSecondTest[0] < avSecondTest - 6) {
            results = results + getResources().getString(R.string.worse_second_physical)
                               + "<br/><br/>";
        } else if ( aSecondTest[0] > avSecondTest + 12) {
            results = results + getResources().getString(R.string.best_second_physical)
                               + "<br/><br/>";
        } else if ( aSecondTest[0] > avSecondTest + 6) {
            results = results + getResources().getString(R.string.better_second_physical)
                               + "<br/><br/>";
        } else {
            results = results + getResources().getString(R.string.similar_second_physical)
                               + "<br/><br/>";
        }
        /////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////

        // Information about Third Test average and current result
        results = results + getResources().getString(R.string.third_physical)
                                  + "<br/>Third Test average: "
                                  +avThirdTest
                                  + "<br/>Last Score:"
                                  +aThirdTest[0] + "<br/>";

        // Third Test bands are 16 and 8 points. With an average of 40: 23 is worst, 24 to 31 are
        // worse, 32 to 48 are similar, 49 to 56 are better, 57 is best.
        if( aThirdTest[0] < avThirdTest - 16){
            results = results + getResources().getString(R.string.worst_third_physical)
                               + "<br/><br/>";
        } else if ( aThirdTest[0] < avThirdTest - 8) {
            results = results + getResources().getString(R.string.worse_third_physical)
                               + "<br/><br/>";
        } else if ( aThirdTest[0] > avThirdTest + 16) {
            results = results + getResources().getString(R.string.best_third_physical)
                               + "<br/><br/>";
        } else if ( aThirdTest[0] > avThirdTest + 8) {
            results = results + getResources().getString(R.string.better_third_physical)
                               + "<br/><br/>";
        } else {
            results = results + getResources().getString(R.string.similar_third_physical)
                               + "<br/><br/>";
        }
        /////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////

        // Information about Fourth Test average and current result
        results = results + getResources().getString(R.string.fourth_physical)
                                 + "<br/>Fourth Test average: "
                                 +avFourthTest
                                 + "<br/>Last Score:"
                                 +aFourthTest[0] + "<br/>";

        // Fourth Test bands are 20 and 10 points. With an average of 50, similar covers 40 to 60;
        // 39 is worse and 29 is worst.
        if( aFourthTest[0] < avFourthTest - 20){
            results = results + getResources().getString(R.string.worst_fourth_physical)
                              + "<br/><br/>";
        } else if ( aFourthTest[0] < avFourthTest - 10) {
            results = results + getResources().getString(R.string.worse_fourth_physical)
                              + "<br/><br/>";
        } else if ( aFourthTest[0] > avFourthTest + 20) {
            results = results + getResources().getString(R.string.best_fourth_physical)
                              + "<br/><br/>";
        } else if ( aFourthTest[0] > avFourthTest + 10) {
            results = results + getResources().getString(R.string.better_fourth_physical)
                              + "<br/><br/>";
        } else {
            results = results + getResources().getString(R.string.similar_fourth_physical)
                              + "<br/><br/>";
        }

        // Rendered once at the end, so the loaders' success lines appear above the score blocks.
        // String resources are placed into the HTML unescaped, so any tags in them are rendered
        // too.
        textTips.setText( Html.fromHtml( results ) );
    }
}
