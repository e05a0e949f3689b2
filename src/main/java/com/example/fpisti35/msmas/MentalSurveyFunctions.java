/*
 * Builds form parameter lists for two survey requests and sends each to one server address through
 * JSONParser, returning the JSONObject that getJSONFromUrl gives back. Both requests share
 * loginURL, so the "tag" parameter is what tells them apart.
 */
package com.example.fpisti35.msmas;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MentalSurveyFunctions {

    private static String loginURL = "https://survey-server.example/MSMAS/";
    private static String addMentalSurvey_tag = "addMentalSurvey";
    private static String getLastFiveMentalSurvey_tag = "getLastFiveMentalSurvey";

    private JSONParser jsonParser;

    public MentalSurveyFunctions(){
        jsonParser = new JSONParser();
    }

    /**
     * Sends the eight scale scores as strings, with the user id, date and time, passing each value
     * on as given. The result of getJSONFromUrl is returned unchanged, so null or error results
     * are whatever the parser produces.
     */
    public JSONObject addMentalSurvey(String uid, String goalSetting, String automaticity, String emotionalControl, String imagery,
                                      String activation, String selfTalk, String relaxation, String attentionalControl, String date, String time){

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("tag", addMentalSurvey_tag));
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("goalSetting", goalSetting));
        params.add(new BasicNameValuePair("automaticity", automaticity));
        params.add(new BasicNameValuePair("emotionalControl", emotionalControl));
        params.add(new BasicNameValuePair("imagery", imagery));
        params.add(new BasicNameValuePair("activation", activation));
        params.add(new BasicNameValuePair("selfTalk", selfTalk));
        params.add(new BasicNameValuePair("relaxation", relaxation));
        params.add(new BasicNameValuePair("attentionalControl", attentionalControl));
        params.add(new BasicNameValuePair("date", date));
        params.add(new BasicNameValuePair("time", time));

        Log.e("Params to server", params.toString());
        JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);

        return json;
    }

    /**
     * Requests stored surveys for one user, sending only the tag and uid.
     */
    public JSONObject getLastFiveMentalSurvey(String uid){

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", getLastFiveMentalSurvey_tag));
        params.add(new BasicNameValuePair("uid", uid));

        Log.e("Params to server", params.toString());
        JSONObject json = jsonParser.getJSONFromUrl(loginURL,params);

        return json;
    }
}
