/*
 * Loads the user's most recent mental survey results from a web service, writes them into a local
 * SQLite table and plots eight score lines on a GraphView, with a date and time list beside it.
 * onCreate binds the views and starts NetCheck, which tests connectivity on a background thread.
 * Only when that succeeds does NetCheck start ProcessGetMentalResults, which fills the parallel
 * score arrays and numberOfCases and then calls displayMentalResults. The generatedSeries methods
 * read those same shared arrays, so drawing must come after loading. The share button saves the
 * screen as a JPEG on external storage, stores its path in preferences and opens ShareActivity.
 */
package com.example.fpisti35.msmas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen showing the mental score graph. KEY_* constants, mScreenHeight, preferenceEditor and
 * getSupportActionBar are not declared here, so they are inherited from ActionBar or its
 * supertypes.
 */
public class MentalGraphActivity extends ActionBar implements View.OnClickListener{
    // File of the saved graph image
	File picFile;
    Button btnMentalGraphBack, btnMentalGraphNext;
    Button btnShareMentalGraph;
    // Textviews for error message and date and time
    TextView textGraphErrorMsg, textDateTime;
    GraphView graph;
    /**
     * Set only by a successful load to the response's "mentalResults" array. It stays null before
     * that, or if loading fails.
     */
    JSONArray mentalResults = null;
    // Number of cases and thickness of the lines
    Integer numberOfCases, lineThickness;
    // Uids, dates and times of the records
    String[] aUid, aDate, aTime;
    // Ids and scores of the records
    Integer[] aMentalID, aGoalSetting, aAutomaticity, aEmotionalControl, aImagery, aActivation, aSelfTalk, aRelaxation, aAttentionalControl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any findViewById call. Otherwise each lookup returns
        // null and the setOnClickListener calls that follow would throw.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mental_graph);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Show logo onto actionbar
        getSupportActionBar().setLogo(R.drawable.ic_action_cycling);
        // Set logo for actionbar
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // Next, Back and Share all route to this activity's onClick, which tells them apart by
        // view id.
        btnMentalGraphNext = (Button) findViewById(R.id.btnMentalGraphNext);
        btnMentalGraphNext.setOnClickListener(this);
        // Set on nextButtom
        btnMentalGraphBack = (Button) findViewById(R.id.btnMentalGraphBack);
        btnMentalGraphBack.setOnClickListener(this);
        btnShareMentalGraph = (Button) findViewById(R.id.btnShareMentalGraph);
        btnShareMentalGraph.setOnClickListener(this);
        // graph, textDateTime and textGraphErrorMsg are bound before NetAsync runs, because the
        // async callbacks write to them on the UI thread.
        graph = (GraphView) findViewById(R.id.graph);
        textDateTime = (TextView) findViewById(R.id.textDateTime);
        textGraphErrorMsg = (TextView) findViewById(R.id.textGraphErrorMsg);
        // Ini textView
        NetAsync();
    }

    @Override
    public void onClick(View v) {
        // Next and Back start a new activity without finishing this one, so each press adds
        // another activity to the back stack. Both use the same left/right transition animations.
        int id = v.getId();
        if (id == R.id.btnMentalGraphNext) {
                Intent physicalIntent = new Intent(v.getContext(), PhysicalGraphActivity.class);
                startActivity(physicalIntent);
                overridePendingTransition(R.anim.left, R.anim.right);
        } else if (id == R.id.btnMentalGraphBack) {
                Intent mainIntent = new Intent(v.getContext(), MainActivity.class);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.left, R.anim.right);
        } else if (id == R.id.btnShareMentalGraph) {
            	shareIt();
        }
    }
    
    public void shareIt(){
        // The buttons and the error text are hidden before the drawing cache is built, so they do
        // not appear in the saved image. They are made visible again when saving fails.
        btnMentalGraphNext.setVisibility(View.GONE);
		btnMentalGraphBack.setVisibility(View.GONE);
		btnShareMentalGraph.setVisibility(View.GONE);
		textGraphErrorMsg.setVisibility(View.GONE);

        // The view with id layout is the one whose drawing cache becomes the saved image.
        View view = findViewById(R.id.layout);
        view.getRootView();
        
        // Saving only runs when external storage reports MEDIA_MOUNTED. Any other state just logs
        // an error.
        String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			
			// The myGraphs folder is made directly under the external storage root. If mkdir
			// fails, it is only logged, and the later createNewFile then throws into the catch
			// block.
			File picDir = new File(Environment.getExternalStorageDirectory()+"/myGraphs");
			if(!picDir.exists()){
				if(!picDir.mkdir()){
					Log.e("myGraphs", "failed to create directory");
				}
				
			}
			// The cache has to be enabled and built before getDrawingCache returns a bitmap of the
			// current layout.
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache(true);
			Bitmap bitmap = view.getDrawingCache();

		    // The file name is the current time in milliseconds, so each save normally gets a new
		    // file. A clash within the same millisecond makes createNewFile return false, and
		    // FileOutputStream then overwrites that file.
		    String fileName = System.currentTimeMillis()+".jpg";
			
			picFile = new File(picDir + "/" + fileName);
			try{
            picFile.createNewFile();
            // picFile is also a field, so the path of the latest save remains available after this
            // method returns.
            FileOutputStream picOut = new FileOutputStream(picFile);
            
            // Trim the bottom of the bitmap
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int)(bitmap.getHeight()/1.1));
            // The bitmap above keeps only the top height/1.1 rows; for example, a 1100-pixel-tall
            // capture keeps 1000 rows and drops the bottom 100. Quality 100 is the highest JPEG
            // setting. compress returns false rather than throwing when writing fails.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, picOut);
            if(saved){
            	Toast.makeText(getApplicationContext(), "Image saved to your device myGraphs directory!", Toast.LENGTH_SHORT).show();
            	// commit writes the path synchronously, so it is stored before ShareActivity
            	// starts and reads it.
            	preferenceEditor.putString(KEY_PICTUREURL, picFile.toString());
        		preferenceEditor.commit();
        		Intent shareIntent = new Intent(this,ShareActivity.class);
                startActivity(shareIntent);
                overridePendingTransition(R.anim.left, R.anim.right);
            }
            else
            {
            	// When compress fails, the hidden controls are shown again so the user can retry.
            	btnMentalGraphNext.setVisibility(View.VISIBLE);
        		btnMentalGraphBack.setVisibility(View.VISIBLE);
        		btnShareMentalGraph.setVisibility(View.VISIBLE);
        		textGraphErrorMsg.setVisibility(View.VISIBLE);
            	Log.e("Save", "failed to save image file");
            }

            // The stream is closed after either branch. An exception thrown before this line goes
            // to the catch and skips the close.
            picOut.close();
			}catch (Exception e){
				// Any exception from creating, opening or writing the file ends here. The controls
				// are restored and the stack trace is printed.
				btnMentalGraphNext.setVisibility(View.VISIBLE);
				btnMentalGraphBack.setVisibility(View.VISIBLE);
				btnShareMentalGraph.setVisibility(View.VISIBLE);
				textGraphErrorMsg.setVisibility(View.VISIBLE);
				e.printStackTrace();
			}
			
		    // The cache is freed after every attempt while storage is mounted, whether or not the
		    // save succeeded.
		    view.destroyDrawingCache();
		}
		
		else{
			Log.e("Storage", "no media mounted");
		}
        
    }
    
    /**
     * Entry point of the load chain: NetCheck first, then ProcessGetMentalResults only if NetCheck
     * succeeds.
     */
    public void NetAsync() {
        new NetCheck().execute();
    }

    /**
     * Background task that fetches the survey records. doInBackground does the database and
     * network work off the UI thread. onPostExecute parses the JSON, refreshes the local graph
     * table and draws the graph, or shows an error.
     */
    private class ProcessGetMentalResults extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelable. Cancelling it only hides the dialog; the task still runs
            // and later calls dismiss on it.
            pDialog = new ProgressDialog(MentalGraphActivity.this);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Loading..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // The helper is opened only long enough to read the user details map and is closed
            // before the network call. If the map has no KEY_UID entry, uid is null.
            MySQLiteHelper db=new MySQLiteHelper(getApplicationContext());
            HashMap<String, String> user = db.getUserDetails();
            db.close();
            String uid = user.get(KEY_UID);
            // Get uid from local database
            MentalSurveyFunctions mentalFunction = new MentalSurveyFunctions();
            // The result may be null. onPostExecute treats null the same way as a failed load.
            JSONObject json = mentalFunction.getLastFiveMentalSurvey(uid);
            // Get last five mental survey records from web service
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A JSONException here is printed, and pDialog is dismissed with an error message.
            try {
            	// In org.json, getString throws JSONException when the key is missing instead of
            	// returning null. So a response without KEY_SUCCESS goes to the catch block.
            	if (json != null && json.getString(KEY_SUCCESS) !=null) {
	            	textGraphErrorMsg.setText("");
		            String res = json.getString(KEY_SUCCESS);
		            // KEY_ERROR is read even when the call succeeds. A response that lacks it
		            // throws here and shows the load error, even if KEY_SUCCESS is 1.
		            String red = json.getString(KEY_ERROR);
		            // KEY_SUCCESS and KEY_ERROR are both read before branching. KEY_SUCCESS equal
		            // to 1 means data is present. Otherwise KEY_ERROR picks the message: 2 for an
		            // insert error, 3 for an invalid tag. Any other code shows the load error.
		            if(Integer.parseInt(res) == 1){
		                // These texts change while the dialog is still visible. The dialog is
		                // dismissed later on the same UI thread.
		                pDialog.setTitle("Getting Data");
		                pDialog.setMessage("Loading Info");
		                textGraphErrorMsg.setText("Successfully loaded from database");
		                mentalResults = json.getJSONArray("mentalResults");
		                // Storage all the information from JSON to local JSON Object
		                numberOfCases = mentalResults.length();
		                // At least two records are needed to draw the graph. An empty array or a
		                // single record opens noHistoryDialog and leaves the arrays and the graph
		                // unchanged.
		                if(numberOfCases > 1){
		                    // All eleven arrays share the length numberOfCases and index i in each
		                    // describes the same record. displayMentalResults and the series
		                    // generators rely on this.
		                    aUid = new String[numberOfCases];
		                    aMentalID = new Integer[numberOfCases];
		                    aGoalSetting =  new Integer[numberOfCases];
		                    aAutomaticity =  new Integer[numberOfCases];
		                    aEmotionalControl =  new Integer[numberOfCases];
		                    aImagery=  new Integer[numberOfCases];
		                    aActivation=  new Integer[numberOfCases];
		                    aSelfTalk=  new Integer[numberOfCases];
		                    aRelaxation=  new Integer[numberOfCases];
		                    aAttentionalControl=  new Integer[numberOfCases];
		                    aDate= new String[numberOfCases];
		                    aTime= new String[numberOfCases];
                            // Ini information arrays
		                    MySQLiteHelper db=new MySQLiteHelper(getApplicationContext());
		                    // The table is cleared first, so afterwards it holds only the records
		                    // from this response.
		                    db.resetMentalGraphTable();
                            // Ini mental graph table
		                    for(int i=0; i < numberOfCases; i++) {
		                        JSONObject c = mentalResults.getJSONObject(i);
		                        aUid[i] = c.getString(KEY_UID);
		                        // Each numeric field is read as a string and then parsed. A value
		                        // that is not numeric makes Integer.valueOf throw
		                        // NumberFormatException, which is not a JSONException and so is
		                        // not caught below.
		                        aMentalID[i] = Integer.valueOf(c.getString(KEY_MENTALID));
		                        aGoalSetting[i] = Integer.valueOf(c.getString(KEY_GOALSETTING));
		                        aAutomaticity[i] = Integer.valueOf(c.getString(KEY_AUTOMATICITY));
		                        aEmotionalControl[i] = Integer.valueOf(c.getString(KEY_EMOTIONAL));
		                        aImagery[i] = Integer.valueOf(c.getString(KEY_IMAGERY));
		                        aActivation[i] = Integer.valueOf(c.getString(KEY_ACTIVATION));
		                        aSelfTalk[i] = Integer.valueOf(c.getString(KEY_SELFTALK));
		                        aRelaxation[i] = Integer.valueOf(c.getString(KEY_RELAXATION));
		                        aAttentionalControl[i] = Integer.valueOf(c.getString(KEY_ATTENTIONAL));
		                        aDate[i] = c.getString(KEY_DATE);
		                        aTime[i] = c.getString(KEY_TIME);
		                 
		                        // One row is inserted per record through the same open helper. The
		                        // helper is closed once after the loop.
		                        db.addMentalGraphDetails(
		                                new Mental(
		                                        aMentalID[i],
		                                        aUid[i],
		                                        aGoalSetting[i],
		                                        aAutomaticity[i],
		                                        aEmotionalControl[i],
		                                        aImagery[i],
		                                        aActivation[i],
		                                        aSelfTalk[i],
		                                        aRelaxation[i],
		                                        aAttentionalControl[i],
		                                        aDate[i],
		                                        aTime[i]
		                                ));
		                        // Get informations from every record
		                        // Add this array to the database
		                    }
		                    db.close();
		                    // Drawing happens only after every array slot is filled, because the
		                    // series generators read all indices 0 to numberOfCases-1.
		                    displayMentalResults();
		                    pDialog.dismiss();
		                    // Show date, time information, and draw the graph
		                }
		                else {
		                    //No report history
		                    pDialog.dismiss();
		                    noHistoryDialog();
		                }
		            } else if(Integer.parseInt(red) == 2){
		                // When KEY_SUCCESS is not 1, KEY_ERROR chooses the message. Only the
		                // values 2 and 3 have their own text.
		                pDialog.dismiss();
		                textGraphErrorMsg.setText("Database inserting error");
		            } else if(Integer.parseInt(red) == 3){
		                pDialog.dismiss();
		                textGraphErrorMsg.setText("Invalid Tag");
		            } else {
		                pDialog.dismiss();
		                textGraphErrorMsg.setText("Error occurred in load graph's data");
		            }
            	} else {
	            	pDialog.dismiss();
	            	textGraphErrorMsg.setText("Error occurred in load graph's data");
            	}
            } catch (JSONException e) {
                e.printStackTrace();
                pDialog.dismiss();
                textGraphErrorMsg.setText("Error occurred in load graph's data");
            }
        }
    }

    /**
     * Background task that checks for a working internet connection before any data is requested.
     * It returns true only for an HTTP 200 from the probe URL.
     */
    private class NetCheck extends AsyncTask<String, String, Boolean> {
        private ProgressDialog nDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            nDialog = new ProgressDialog(MentalGraphActivity.this);
            nDialog.setTitle("Checking Network");
            nDialog.setMessage("Loading..");
            nDialog.setIndeterminate(false);
            nDialog.setCancelable(true);
            nDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
                    // getActiveNetworkInfo returns null when there is no active network. The null
                    // check below prevents a call on null.
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo netInfo = cm.getActiveNetworkInfo();
                    if (netInfo != null && netInfo.isConnected()) {
                        try {
                            // A connected interface alone is not treated as enough: a real HTTP
                            // request must also succeed. The 3000 ms limit applies to connecting
                            // only. Any status other than 200 returns false.
                            URL url = new URL("http://www.google.com");
                            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                            urlc.setConnectTimeout(3000);
                            urlc.connect();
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
                    return false;
        }

        @Override
        protected void onPostExecute(Boolean th){
            // doInBackground returns only true or false, so unboxing th cannot meet null.
            if(th){
                nDialog.dismiss();
                // The data task starts only after this dialog is dismissed, so the two progress
                // dialogs never show at the same time.
                new ProcessGetMentalResults().execute();
            }
            else{
                nDialog.dismiss();
                textGraphErrorMsg.setText("Error in Network Connection");
            }
        }
    }

    public void noHistoryDialog(){
        // Shown when fewer than two records come back. The OK listener is empty, and the button
        // just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Warning")
                .setMessage("You have not enough records in database?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
    // Set an alert to tell user don't have enough records

    public void displayMentalResults(){
        String dateTime = "";
        for(int i =0; i < numberOfCases; i++){
            dateTime += String.valueOf(i+1) + ",  " + aDate[(i + 1)* -1 + numberOfCases] + ",  " + aTime[(i + 1)* -1 + numberOfCases] + "\n";
        }
        textDateTime.setText(dateTime);
        // Set time date information
        lineThickness = Math.round(mScreenHeight.intValue() * 0.003f);

        // Horizontal label count is numberOfCases plus 3. With 5 records, the x axis gets 8
        // labels.
        graph.getGridLabelRenderer().setNumHorizontalLabels(numberOfCases +3);

        graph.setTitle("Mental Results");
        graph.setTitleColor(Color.BLACK);
        graph.setTitleTextSize(lineThickness * 15);
        graph.getLegendRenderer().setVisible(true);
        graph.getLegendRenderer().setTextColor(Color.WHITE);
        graph.getLegendRenderer().setTextSize(lineThickness * 7);
        graph.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
        // Ini graph

        LineGraphSeries<DataPoint> series1 = new LineGraphSeries<DataPoint>(generatedSeries1());
        series1.setTitle("Goal Setting");
        series1.setColor(Color.GREEN);
        series1.setDrawDataPoints(true);
        series1.setDataPointsRadius(lineThickness);
        series1.setThickness(lineThickness);
        graph.addSeries(series1);
        // Draw green line

        LineGraphSeries<DataPoint> series2 = new LineGraphSeries<DataPoint>(generatedSeries2());
        series2.setTitle("Automaticity");
        series2.setColor(Color.BLUE);
        series2.setDrawDataPoints(true);
        series2.setDataPointsRadius(lineThickness);
        series2.setThickness(lineThickness);
        graph.addSeries(series2);
        // Draw blue line

        LineGraphSeries<DataPoint> series3 = new LineGraphSeries<DataPoint>(generatedSeries3());
        series3.setTitle("Emotional");
        series3.setColor(Color.RED);
        series3.setDrawDataPoints(true);
        series3.setDataPointsRadius(lineThickness);
        series3.setThickness(lineThickness);
        graph.addSeries(series3);
        // Draw red line

        LineGraphSeries<DataPoint> series4 = new LineGraphSeries<DataPoint>(generatedSeries4());
        series4.setTitle("Imagery");
        series4.setColor(Color.YELLOW);
        series4.setDrawDataPoints(true);
        series4.setDataPointsRadius(lineThickness);
        series4.setThickness(lineThickness);
        graph.addSeries(series4);
        // Draw yellow line

        LineGraphSeries<DataPoint> series5 = new LineGraphSeries<DataPoint>(generatedSeries5());
        series5.setTitle("Activation");
        series5.setColor(Color.CYAN);
        series5.setDrawDataPoints(true);
        // Unlike the other seven series, this one uses a fixed radius and thickness of 3 instead
        // of lineThickness, so it does not scale with screen height.
        series5.setDataPointsRadius(3);
        series5.setThickness(3);
        graph.addSeries(series5);
        // Draw cyan line

        LineGraphSeries<DataPoint> series6 = new LineGraphSeries<DataPoint>(generatedSeries6());
        series6.setTitle("Self Talk");
        series6.setColor(Color.BLACK);
        series6.setDrawDataPoints(true);
        series6.setDataPointsRadius(lineThickness);
        series6.setThickness(lineThickness);
        graph.addSeries(series6);
        // Draw black line

        LineGraphSeries<DataPoint> series7 = new LineGraphSeries<DataPoint>(generatedSeries7());
        series7.setTitle("Relaxation");
        series7.setColor(Color.LTGRAY);
        series7.setDrawDataPoints(true);
        series7.setDataPointsRadius(lineThickness);
        series7.setThickness(lineThickness);
        graph.addSeries(series7);
        // Draw lightGrey line

        LineGraphSeries<DataPoint> series8 = new LineGraphSeries<DataPoint>(generatedSeries8());
        series8.setTitle("Attentional");
        series8.setColor(Color.MAGENTA);
        series8.setDrawDataPoints(true);
        series8.setDataPointsRadius(lineThickness);
        series8.setThickness(lineThickness);
        graph.addSeries(series8);
        // Draw magenta line

    }

    /**
     * Builds the Goal Setting points, with x running from 1 to numberOfCases and y taken from
     * aGoalSetting[numberOfCases - x]. For example, with 3 records the points are (1, a[2]), (2,
     * a[1]) and (3, a[0]). This needs numberOfCases and a fully filled aGoalSetting.
     */
    private DataPoint[] generatedSeries1() {
        DataPoint[] values = new DataPoint[numberOfCases];
        for (int i=0; i<numberOfCases; i++) {
        	int x = i + 1;
            int y = aGoalSetting[(x)* -1 + numberOfCases];
            DataPoint v = new DataPoint(x,y);
            // Read from data array in reverse order
            values[i] = v;
            // Set value
        }
        return values;
    }

    /**
     * Same reversed mapping as generatedSeries1, applied to aAutomaticity: the last array element
     * is plotted at x=1.
     */
    private DataPoint[] generatedSeries2() {
        DataPoint[] values = new DataPoint[numberOfCases];
        for (int i=0; i<numberOfCases; i++) {
        	int x = i + 1;
            int y = aAutomaticity[(x)* -1 + numberOfCases];
            DataPoint v = new DataPoint(x,y);
            // Read from data array in reverse order
            values[i] = v;
            // Set value
        }
        return values;
    }

    /**
     * Emotional control points use the same mapping: index numberOfCases - x supplies the y value
     * at position x.
     */
    private DataPoint[] generatedSeries3() {
        DataPoint[] values = new DataPoint[numberOfCases];
        for (int i=0; i<numberOfCases; i++) {
        	int x = i + 1;
            int y = aEmotionalControl[(x)* -1 + numberOfCases];
            DataPoint v = new DataPoint(x,y);
            // Read from data array in reverse order
            values[i] = v;
            // Set value
        }
        return values;
    }

    /**
     * Imagery points: x=numberOfCases reads index 0, the first record in the response.
     */
    private DataPoint[] generatedSeries4() {
        DataPoint[] values = new DataPoint[numberOfCases];
        for (int i=0; i<numberOfCases; i++) {
        	int x = i + 1;
            int y = aImagery[(x)* -1 + numberOfCases];
            DataPoint v = new DataPoint(x,y);
            // Read from data array in reverse order
            values[i] = v;
            // Set value
        }
        return values;
    }

    /**
     * Activation points, in the same order as the date list in displayMentalResults.
     */
    private DataPoint[] generatedSeries5() {
        DataPoint[] values = new DataPoint[numberOfCases];
        for (int i=0; i<numberOfCases; i++) {
        	int x = i + 1;
            int y = aActivation[(x)* -1 + numberOfCases];
            DataPoint v = new DataPoint(x,y);
            // Read from data array in reverse order
            values[i] = v;
            // Set value
        }
        return values;
    }

    /**
     * Self talk points, built from aSelfTalk in reverse order so they line up with the other seven
     * series.
     */
    private DataPoint[] generatedSeries6() {
        DataPoint[] values = new DataPoint[numberOfCases];
        for (int i=0; i<numberOfCases; i++) {
        	int x = i + 1;
            int y = aSelfTalk[(x)* -1 + numberOfCases];
            DataPoint v = new DataPoint(x,y);
            // Read from data array in reverse order
            values[i] = v;
            // Set value
        }
        return values;
    }

    /**
     * Relaxation points: each y is the integer score as parsed from the JSON, shown without
     * scaling.
     */
    private DataPoint[] generatedSeries7() {
        DataPoint[] values = new DataPoint[numberOfCases];
        for (int i=0; i<numberOfCases; i++) {
        	int x = i + 1;
            int y = aRelaxation[(x)* -1 + numberOfCases];
            DataPoint v = new DataPoint(x,y);
            // Read from data array in reverse order
            values[i] = v;
            // Set value
        }
        return values;
    }

    /**
     * Attentional control points. Like each generator here, the array's length equals
     * numberOfCases, so every index from 0 to numberOfCases-1 is read exactly once.
     */
    private DataPoint[] generatedSeries8() {
        DataPoint[] values = new DataPoint[numberOfCases];
        for (int i=0; i<numberOfCases; i++) {
        	int x = i + 1;
            int y = aAttentionalControl[(x)* -1 + numberOfCases];
            DataPoint v = new DataPoint(x,y);
            // Read from data array in reverse order
            values[i] = v;
            // Set value
        }
        return values;
    }
}
