/*
 * Sends physical test results to a remote server and asks it for a user's recent ones. Both calls
 * send form parameters through JSONParser and return its JSONObject. Both requests go to the same
 * URL; the tag parameter tells the server which operation is wanted.
 */
package com.example.fpisti35.msmas;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PhysicalTestFunctions {
    private static String loginURL = "https://msmas-server.example/MSMAS/";
    /**
     * The tag values name server-side actions, so they must match what the server expects.
     */
    private static String addPhysicalTests_tag = "addPhysicalTests";
    private static String getLastPhysicalTests_tag = "getLastFivePhysicalTests";


    // constructor
    public PhysicalTestFunctions() {
    }
    /**
     * One parser per instance, reused by both methods.
     */
    private JSONParser jsonParser = new JSONParser();

    /**
     * Function to Add physical tests
     **/
    public JSONObject addPhysicalTests(String uid, String memoryGame,String firstTest, String secondTest, String thirdTest,String fourthTest,String date,String time){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<>();
        // The tag goes first, then the fields in signature order. Every score already arrives as a
        // String, so number formatting is the caller's job.
        params.add(new BasicNameValuePair("tag", addPhysicalTests_tag));
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("memoryGame", memoryGame));
        params.add(new BasicNameValuePair("firstTest", firstTest));
        params.add(new BasicNameValuePair("secondTest", secondTest));
        params.add(new BasicNameValuePair("thirdTest", thirdTest));
        params.add(new BasicNameValuePair("fourthTest", fourthTest));
        params.add(new BasicNameValuePair("date", date));
        params.add(new BasicNameValuePair("time", time));
        // Logs all parameters, uid included, at error level before each request.
        Log.e("Params to server", params.toString());

        // The response is returned unchanged; this method does not inspect it.
        JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
        // return json
        return json;
    }

    /**
     * Function to get the given user's last five physical tests
     **/
    public JSONObject getLastFivePhysicalTests(String uid){
        // Building Parameters
        List<NameValuePair> params = new ArrayList<>();
        // Only tag and uid are sent, so how many tests come back is decided by the server, not
        // here.
        params.add(new BasicNameValuePair("tag", getLastPhysicalTests_tag));
        params.add(new BasicNameValuePair("uid", uid));
        Log.e("Params to server", params.toString());

        JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
        // return json
        return json;
    }
}
