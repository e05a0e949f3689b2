/*
 * Shows a user's recent physical test scores as a five-line chart and lets the screen be saved as
 * an image for sharing. onCreate binds the views and starts NetCheck, which probes the network off
 * the UI thread and, on success, starts ProcessGetPhysicalResults from its onPostExecute. That
 * task fetches the results for the stored user id and copies each record into the parallel field
 * arrays and a local SQLite table. It then calls displayPhysicalResults, which reads those arrays
 * through generatedSeries1 to generatedSeries5. Those drawing methods depend on the arrays and
 * numberOfCases being filled first, and they plot records in reverse of the server's order.
 */
package com.example.fpisti35.msmas;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
 * The fields below are written and read only in UI-thread callbacks; the background methods of the
 * tasks touch none of them.
 */
public class PhysicalGraphActivity extends ActionBar implements View.OnClickListener {
	
	Button btnPhysicalGraphBack, btnPhysicalGraphClose, btnSharePhysicalGraph;
	GraphView physicalGraph;
	TextView textPhysicalGraphErrorMessage, textDateTime;
	/**
	 * JSON array of result records from the latest successful response.
	 */
	JSONArray physicalResults = null;
	/**
	 * Parallel arrays: index i of each holds one field of the i-th record in the server's order,
	 * and all are reallocated to numberOfCases on each load that gets past the record check.
	 */
	String [] aUid, aDate, aTime;
	/**
	 * numberOfCases is the record count that sizes every array and loop; lineThickness is
	 * recomputed from the screen height each time the chart is drawn.
	 */
	Integer lineThickness, numberOfCases;
	/**
	 * Integer columns of the same records, filled with Integer.valueOf from the string values in
	 * the JSON.
	 */
	Integer [] aPhysicalID, aMemoryGame, aFirstTest, aSecondTest, aThirdTest, aFourthTest;
	/**
	 * Path of the last saved screenshot; its string form is stored in preferences for the share
	 * screen.
	 */
	File picFile;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical_graph);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setLogo(R.drawable.ic_action_handball);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		btnPhysicalGraphClose = (Button) findViewById(R.id.btnPhysicalGraphClose);
		btnPhysicalGraphClose.setOnClickListener(this);
		btnPhysicalGraphBack = (Button) findViewById(R.id.btnPhysicalGraphBack);
		btnPhysicalGraphBack.setOnClickListener(this);
		btnSharePhysicalGraph = (Button) findViewById(R.id.btnSharePhysicalGraph);
		btnSharePhysicalGraph.setOnClickListener(this);
		physicalGraph = (GraphView) findViewById(R.id.physicalGraph);
		textPhysicalGraphErrorMessage = (TextView) findViewById(R.id.textPhysicalGraphErrorMessage);
		textDateTime = (TextView) findViewById(R.id.textDateTime);
		// Loading starts as soon as the screen is created; the chart stays empty until the network
		// check and the fetch both succeed.
		NetAsync();
	}
	
	@Override
	public void onClick(View v) {
		// Close goes to MainActivity and Back to MentalGraphActivity, both with the same slide
		// animation pair; Share captures the screen.
		switch(v.getId()){
		case R.id.btnPhysicalGraphClose:
			Intent mainIntent = new Intent(v.getContext(), MainActivity.class);
			startActivity(mainIntent);
			overridePendingTransition(R.anim.left, R.anim.right);
			break;
		case R.id.btnPhysicalGraphBack:
			Intent resetIntent = new Intent(v.getContext(), MentalGraphActivity.class);
			startActivity(resetIntent);
			overridePendingTransition(R.anim.left, R.anim.right);
			break;
		case R.id.btnSharePhysicalGraph:
			shareIt();
			break;
		default:
			break;
		}
		
	}
	
	public void shareIt(){
		// The buttons and the message are hidden before the capture so they do not appear in the
		// saved image. They are shown again when saving fails.
		btnPhysicalGraphClose.setVisibility(View.GONE);
		btnPhysicalGraphBack.setVisibility(View.GONE);
		btnSharePhysicalGraph.setVisibility(View.GONE);
		textPhysicalGraphErrorMessage.setVisibility(View.GONE);
		// The image is taken from the drawing cache of layout2.
		View v1 = findViewById(R.id.layout2);
		v1.getRootView();
		// Saving only happens when external storage is mounted; otherwise the state is just
		// logged.
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)){
			File picDir = new File(Environment.getExternalStorageDirectory()+"/myGraphs");
			// A failed mkdir is logged and not fatal here; creating the file in the missing folder
			// then throws and lands in the catch below.
			if(!picDir.exists()){
				if(picDir.mkdir()){
				}else{
					Log.e("myGraphs", "failed to create directory");
				}
			}
			// Building the drawing cache renders layout2 into a bitmap after the controls were set
			// to GONE.
			v1.setDrawingCacheEnabled(true);
	        v1.buildDrawingCache(true);
	        Bitmap b = v1.getDrawingCache();
	        // Millisecond timestamp names put each capture in a new file instead of overwriting
	        // earlier ones.
	        String fileName = System.currentTimeMillis()+".jpg";
	        picFile = new File(picDir+"/"+fileName);
	        try{
	        	picFile.createNewFile();
	        	FileOutputStream picOut = new FileOutputStream(picFile);
	        	// Keeps the top part of the capture: the height is divided by 1.1 and truncated,
	        	// so a 1100-pixel-tall view yields a 1000-pixel-tall image with the bottom rows
	        	// dropped.
	        	b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), (int) (b.getHeight()/1.1));
	        	// Quality 100 is the highest JPEG setting; compress returns false rather than
	        	// throwing when it cannot write, which leads to the else branch.
	        	boolean saved = b.compress(Bitmap.CompressFormat.JPEG, 100, picOut);
	        	if(saved){
	        		Toast.makeText(getApplicationContext(),"Image saved to your device myGraphs directory!", Toast.LENGTH_SHORT).show();
	        		// The path is committed before ShareActivity starts, so that screen can read
	        		// it from the preferences under KEY_PICTUREURL.
	        		preferenceEditor.putString(KEY_PICTUREURL, picFile.toString());
	        		preferenceEditor.commit();
	        		Intent shareIntent = new Intent(this, ShareActivity.class);
	    			startActivity(shareIntent);
	    			overridePendingTransition(R.anim.left, R.anim.right);
	        	}else{
	        		btnPhysicalGraphClose.setVisibility(View.VISIBLE);
	    			btnPhysicalGraphBack.setVisibility(View.VISIBLE);
	    			btnSharePhysicalGraph.setVisibility(View.VISIBLE);
	    			textPhysicalGraphErrorMessage.setVisibility(View.VISIBLE);
	        		Log.e("Save", "failed to save image file");
	        	}
	        	picOut.close();
	        }catch (Exception e) {
				btnPhysicalGraphClose.setVisibility(View.VISIBLE);
				btnPhysicalGraphBack.setVisibility(View.VISIBLE);
				btnSharePhysicalGraph.setVisibility(View.VISIBLE);
				textPhysicalGraphErrorMessage.setVisibility(View.VISIBLE);
				e.printStackTrace();
			}
            // Frees the cached bitmap after each attempt so the next share builds a new capture.
            v1.destroyDrawingCache();
		}else{
			Log.e("Storage", "no media mounted");
		}
	}
	
	/**
	 * Entry point for loading: only the network check is started here, and the data fetch is
	 * chained from its result.
	 */
	public void NetAsync(){
    	new NetCheck().execute();
    }
	
	/**
	 * Shown when the server reports success but returns fewer than two records; the OK handler is
	 * empty because the builder's button already dismisses the dialog.
	 */
	public void noHistoryDialog(){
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
	
	/**
	 * Fetches the results in the background and, when at least two records arrive, replaces the
	 * local graph table and draws the chart; each outcome dismisses the progress dialog.
	 */
	private class ProcessGetPhysicalResults extends AsyncTask<String, String, JSONObject> {
		/** Progress dialog shown while the results are loading. */
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created on the UI thread before the background work starts and is
			// updated and dismissed in onPostExecute.
			pDialog = new ProgressDialog(PhysicalGraphActivity.this);
			pDialog.setTitle("Contacting Servers");
			pDialog.setMessage("Loading..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// Runs off the UI thread: the user id comes from the local user details and is passed
			// to getLastFivePhysicalTests, whose JSON, or null, goes to onPostExecute.
			MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
			HashMap<String, String> user = db.getUserDetails();
			String uid = user.get("uid");
			PhysicalTestFunctions physicalTestFunctions = new PhysicalTestFunctions();
			JSONObject json = physicalTestFunctions.getLastFivePhysicalTests(uid);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				// Both KEY_SUCCESS and KEY_ERROR must be present, because a missing key makes
				// getString throw JSONException, which ends in the catch with the generic message.
				if (json != null && json.getString(KEY_SUCCESS) != null) {
					textPhysicalGraphErrorMessage.setText("");
					String res = json.getString(KEY_SUCCESS);
					String red = json.getString(KEY_ERROR);
					// A success value of 1 is checked first; otherwise the error field picks the
					// message, 2 for an insert error, 3 for an invalid tag and any other value the
					// generic text.
					if(Integer.parseInt(res) == 1){
						pDialog.setTitle("Getting Data");
						pDialog.setMessage("Loading Info");
						textPhysicalGraphErrorMessage.setText("Successfully loaded from database");
						physicalResults = json.getJSONArray("physicalResults");
						numberOfCases = physicalResults.length();
						// Zero or one record shows the no-history dialog instead of drawing and
						// leaves the arrays and the local table as they were.
						if(numberOfCases > 1 ){
						aUid = new String[numberOfCases];
						aPhysicalID = new Integer[numberOfCases];
						aMemoryGame = new Integer[numberOfCases];
						aFirstTest = new Integer[numberOfCases];
						aSecondTest = new Integer[numberOfCases];
						aThirdTest = new Integer[numberOfCases];
						aFourthTest = new Integer[numberOfCases];
						aDate = new String[numberOfCases];
						aTime = new String[numberOfCases];
						MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
						// The local table is emptied before inserting, so afterwards it holds only
						// the rows of this response.
						db.resetPhysicalGraphTable();
						// Each record's numeric fields arrive as strings and are parsed one by
						// one; the same index fills every array and then one Physical row in the
						// database.
						for(int i=0; i<numberOfCases; i++){
							JSONObject c = physicalResults.getJSONObject(i);
							aUid[i] = c.getString(KEY_UID);
							aPhysicalID[i] = Integer.valueOf(c.getString(KEY_PHYSICALID));
							aMemoryGame[i] = Integer.valueOf(c.getString(KEY_MEMORYGAME));
							aFirstTest[i] = Integer.valueOf(c.getString(KEY_FIRSTACTIVITY));
							aSecondTest[i] = Integer.valueOf(c.getString(KEY_SECONDACTIVITY));
							aThirdTest[i] = Integer.valueOf(c.getString(KEY_THIRDACTIVITY));
							aFourthTest[i] = Integer.valueOf(c.getString(KEY_FOURTHACTIVITY));
							aDate[i] = c.getString(KEY_DATE);
							aTime[i] = c.getString(KEY_TIME);
							db.addPhysicalGraphDetails(new Physical(aPhysicalID[i], aUid[i], aMemoryGame[i], aFirstTest[i], aSecondTest[i], aThirdTest[i], aFourthTest[i], aDate[i], aTime[i]));
						}
						db.close();
						// Drawing comes only after all arrays are filled and the database is
						// closed, since displayPhysicalResults reads the arrays directly.
						displayPhysicalResults();
						pDialog.dismiss();
						}else{
							pDialog.dismiss();
							noHistoryDialog();
						}
					}else if(Integer.parseInt(red)== 2){
						pDialog.dismiss();
						textPhysicalGraphErrorMessage.setText("Database inserting error");
					}else if(Integer.parseInt(red)== 3){
						pDialog.dismiss();
						textPhysicalGraphErrorMessage.setText("Invalid Tag");
					}else{
						pDialog.dismiss();
						textPhysicalGraphErrorMessage.setText("Error occurred in loading data");
					}
				}else{
					pDialog.dismiss();
					textPhysicalGraphErrorMessage.setText("Error occurred in loading data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				pDialog.dismiss();
				textPhysicalGraphErrorMessage.setText("Error occurred in loading data");
			}
		}
	}
	
	/**
	 * Fetches the same physical tests as ProcessGetPhysicalResults. It stores Physical objects and
	 * draws without the two-record minimum.
	 */
	private class ProcessGetAllPhysicalResults extends AsyncTask<String, String, JSONObject> {
		/** Progress dialog shown while the results are loading. */
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(PhysicalGraphActivity.this);
			pDialog.setTitle("Contacting Servers");
			// Same setup as ProcessGetPhysicalResults apart from the progress message text.
			pDialog.setMessage("Logging in ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
			HashMap<String, String> user = db.getUserDetails();
			String uid = user.get("uid");
			PhysicalTestFunctions physicalTestFunctions = new PhysicalTestFunctions();
			// Uses the same user id lookup and the same request as ProcessGetPhysicalResults.
			JSONObject json = physicalTestFunctions.getLastFivePhysicalTests(uid);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				if (json != null && json.getString(KEY_SUCCESS) != null) {
					textPhysicalGraphErrorMessage.setText("");
					String res = json.getString(KEY_SUCCESS);
					String red = json.getString(KEY_ERROR);
					if(Integer.parseInt(res) == 1){
						pDialog.setTitle("Getting Data");
						pDialog.setMessage("Loading Info");
						textPhysicalGraphErrorMessage.setText("Successfully loaded from database");
						physicalResults = json.getJSONArray("physicalResults");
						// An empty response array gives zero-length arrays, so the chart receives
						// series with no points and the date list stays blank.
						numberOfCases = physicalResults.length();
						aUid = new String[numberOfCases];
						aPhysicalID = new Integer[numberOfCases];
						aMemoryGame = new Integer[numberOfCases];
						aFirstTest = new Integer[numberOfCases];
						aSecondTest = new Integer[numberOfCases];
						aThirdTest = new Integer[numberOfCases];
						aFourthTest = new Integer[numberOfCases];
						aDate = new String[numberOfCases];
						aTime = new String[numberOfCases];
						MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
						// Same reset rule as the other task: old rows are cleared before this
						// response's rows are written.
						db.resetPhysicalGraphTable();
						for(int i=0; i<numberOfCases; i++){
							JSONObject c = physicalResults.getJSONObject(i);
							aUid[i] = c.getString(KEY_UID);
							aPhysicalID[i] = Integer.valueOf(c.getString(KEY_PHYSICALID));
							aMemoryGame[i] = Integer.valueOf(c.getString(KEY_MEMORYGAME));
							aFirstTest[i] = Integer.valueOf(c.getString(KEY_FIRSTACTIVITY));
							aSecondTest[i] = Integer.valueOf(c.getString(KEY_SECONDACTIVITY));
							aThirdTest[i] = Integer.valueOf(c.getString(KEY_THIRDACTIVITY));
							aFourthTest[i] = Integer.valueOf(c.getString(KEY_FOURTHACTIVITY));
							aDate[i] = c.getString(KEY_DATE);
							aTime[i] = c.getString(KEY_TIME);
							db.addPhysicalGraphDetails(new Physical(aPhysicalID[i], aUid[i], aMemoryGame[i], aFirstTest[i], aSecondTest[i], aThirdTest[i], aFourthTest[i], aDate[i], aTime[i]));
						}
						db.close();
						displayPhysicalResults();
						pDialog.dismiss();
					}else if(Integer.parseInt(red)== 2){
						pDialog.dismiss();
						textPhysicalGraphErrorMessage.setText("Database inserting error");
					}else if(Integer.parseInt(red)== 3){
						pDialog.dismiss();
						textPhysicalGraphErrorMessage.setText("Invalid Tag");
					}else{
						pDialog.dismiss();
						textPhysicalGraphErrorMessage.setText("Error occurred in loading data");
					}
				}else{
					pDialog.dismiss();
					textPhysicalGraphErrorMessage.setText("Error occurred in loading data");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				pDialog.dismiss();
				textPhysicalGraphErrorMessage.setText("Error occurred in loading data");
			}
		}
	}
	
	/**
	 * Checks connectivity before any fetch; its result decides whether the data task runs or an
	 * error message is shown.
	 */
	private class NetCheck extends AsyncTask<String,String,Boolean>
    {
		private ProgressDialog nDialog;
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			nDialog = new ProgressDialog(PhysicalGraphActivity.this);
			nDialog.setTitle("Checking Network");
			nDialog.setMessage("Loading..");
			nDialog.setIndeterminate(false);
			nDialog.setCancelable(true);
			nDialog.show();
		}
		
        @Override
        protected Boolean doInBackground(String... args){
        	/**
        	 * Gets current device state and checks for working internet connection by trying Google.
        	 **/
         
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Without an active, connected network the HTTP probe is skipped and the result is
            // false.
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    URL url = new URL("http://www.google.com");       
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    // The 3000 ms limit bounds how long opening the connection may take.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    // Only status 200 counts as online; any other status, or an exception caught
                    // below, gives false.
                    if (urlc.getResponseCode() == 200) { 
                        urlc.disconnect();
                        return true;
                    }else
                    {
                        urlc.disconnect();
                        return false; 
                    }
                }catch (MalformedURLException e1) {               
                    e1.printStackTrace();
                }catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return false;
    }
        @Override
        protected void onPostExecute(Boolean th){
            // The dialog is dismissed on both branches; the fetch task is started here on the UI
            // thread, so it begins only after the check has finished.
            if(th == true){
            	nDialog.dismiss();
            	new ProcessGetPhysicalResults().execute();
            }
            else{
            	nDialog.dismiss();
            	textPhysicalGraphErrorMessage.setText("Error in Network Connection");
            }
        }
    }
	
	/**
	 * Builds the numbered date list and the five series from the parallel arrays; numberOfCases
	 * and all arrays must already be set, since they are read without checks.
	 */
	public void displayPhysicalResults(){
		String  dateTime = "";
		for(int i=0; i<numberOfCases; i++){
			dateTime += (String.valueOf(i+1)+",  "+aDate[numberOfCases-i-1]+",  "+aTime[numberOfCases-i-1]+"\n");
		}	
		textDateTime.setText(dateTime);
		// Sizes scale with screen height: for mScreenHeight 1920, 1920 * 0.003 = 5.76 rounds to 6,
		// giving title text 90, legend text 42, and line width and point radius 6.
		lineThickness = Math.round((mScreenHeight * (float)0.003));
		// Three more x-axis labels than points are requested, for example 8 labels for 5 records.
		physicalGraph.getGridLabelRenderer().setNumHorizontalLabels(numberOfCases + 3);
		physicalGraph.setTitle("Physical Results");
		physicalGraph.setTitleColor(Color.BLACK);
		physicalGraph.setTitleTextSize(lineThickness * 15);
		physicalGraph.getLegendRenderer().setVisible(true);
		physicalGraph.getLegendRenderer().setTextColor(Color.WHITE);
		physicalGraph.getLegendRenderer().setTextSize(lineThickness * 7);
		physicalGraph.getLegendRenderer().setAlign(LegendRenderer.LegendAlign.TOP);
		// Each call adds five new series to the graph.
		LineGraphSeries<DataPoint> series1 = new LineGraphSeries<>(generatedSeries1());
        series1.setTitle("Memory Game");
        series1.setColor(Color.GREEN);
        series1.setDrawDataPoints(true);
        series1.setDataPointsRadius(lineThickness);
        series1.setThickness(lineThickness);
        physicalGraph.addSeries(series1);
        LineGraphSeries<DataPoint> series2 = new LineGraphSeries<>(generatedSeries2());
        series2.setTitle("First Test");
        series2.setColor(Color.BLUE);
        series2.setDrawDataPoints(true);
        series2.setDataPointsRadius(lineThickness);
        series2.setThickness(lineThickness);
        physicalGraph.addSeries(series2);
        LineGraphSeries<DataPoint> series3 = new LineGraphSeries<>(generatedSeries3());
        series3.setTitle("Flamingo");
        series3.setColor(Color.RED);
        series3.setDrawDataPoints(true);
        series3.setDataPointsRadius(lineThickness);
        series3.setThickness(lineThickness);
        physicalGraph.addSeries(series3);
        LineGraphSeries<DataPoint> series4 = new LineGraphSeries<>(generatedSeries4());
        series4.setTitle("R. on the spot");
        series4.setColor(Color.YELLOW);
        series4.setDrawDataPoints(true);
        series4.setDataPointsRadius(lineThickness);
        series4.setThickness(lineThickness);
        physicalGraph.addSeries(series4);
        // The fifth series uses a fixed 3 for radius and thickness instead of lineThickness.
        LineGraphSeries<DataPoint> series5 = new LineGraphSeries<>(generatedSeries5());
        series5.setTitle("Squat");
        series5.setColor(Color.CYAN);
        series5.setDrawDataPoints(true);
        series5.setDataPointsRadius(3);
        series5.setThickness(3);
        physicalGraph.addSeries(series5);
	}
	/**
	 * Maps aMemoryGame to points with x from 1 to numberOfCases, reading the array backwards so
	 * the last record sits at x = 1; for 3 records, x values 1, 2, 3 take indices 2, 1, 0.
	 */
	private DataPoint[] generatedSeries1(){
		DataPoint[] values = new DataPoint[numberOfCases];
		for(int i=0; i<numberOfCases; i++){
			int x = i + 1;
            int y = aMemoryGame[numberOfCases-i-1];
            DataPoint v = new DataPoint(x, y);
            values[i] = v;
		}
		return values;
	}
	/**
	 * Same backward mapping for aFirstTest, drawn as the "First Test" series.
	 */
	private DataPoint[] generatedSeries2(){
		DataPoint[] values = new DataPoint[numberOfCases];
		for(int i=0; i<numberOfCases; i++){
			int x = i + 1;
            int y = aFirstTest[numberOfCases-i-1];
            DataPoint v = new DataPoint(x, y);
            values[i] = v;
		}
		return values;
	}
	/**
	 * Same backward mapping for aSecondTest, which is the series titled "Flamingo".
	 */
	private DataPoint[] generatedSeries3(){
		DataPoint[] values = new DataPoint[numberOfCases];
		for(int i=0; i<numberOfCases; i++){
			int x = i + 1;
            int y = aSecondTest[numberOfCases-i-1];
            DataPoint v = new DataPoint(x, y);
            values[i] = v;
		}
		return values;
	}
	/**
	 * Same backward mapping for aThirdTest, which is the series titled "R. on the spot".
	 */
	private DataPoint[] generatedSeries4(){
		DataPoint[] values = new DataPoint[numberOfCases];
		for(int i=0; i<numberOfCases; i++){
			int x = i + 1;
            int y = aThirdTest[numberOfCases-i-1];
            DataPoint v = new DataPoint(x, y);
            values[i] = v;
		}
		return values;
	}
	/**
	 * Same backward mapping for aFourthTest, which is the series titled "Squat".
	 */
	private DataPoint[] generatedSeries5(){
		DataPoint[] values = new DataPoint[numberOfCases];
		for(int i=0; i<numberOfCases; i++){
			int x = i + 1;
            int y = aFourthTest[numberOfCases-i-1];
            DataPoint v = new DataPoint(x, y);
            values[i] = v;
		}
		return values;
	}
}
