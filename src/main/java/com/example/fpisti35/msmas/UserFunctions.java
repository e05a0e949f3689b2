/*
 * Builds the form for each server request, starting with a "tag" that names the action, and posts
 * it to a single endpoint through a JSONParser. Each request method returns the parsed reply, or
 * null when the parser fails. logoutUser works only on the local database.
 */
package com.example.fpisti35.msmas;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The user's requests to the server, each picked by its "tag", and the local logout.
 */
public class UserFunctions {

    /**
     * Every request goes to this one URL; only the tag value tells the requests apart.
     */
    private static String loginURL = "https://survey-server.example/MSMAS/";
    private static String login_tag = "login";
    private static String editUser_tag = "editUser";
    private static String chgpass_tag = "chgpass";

    /**
     * Each UserFunctions gets its own parser; the activities shown create a new UserFunctions for
     * every request.
     */
    private JSONParser jsonParser;

    public UserFunctions() {
        jsonParser = new JSONParser();
    }

    public JSONObject loginUser(String email, String password) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", login_tag));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("password", password));
        return jsonParser.getJSONFromUrl(loginURL, params);
    }

    public JSONObject chgPass(String newpas, String email) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", chgpass_tag));
        params.add(new BasicNameValuePair("newpas", newpas));
        params.add(new BasicNameValuePair("email", email));
        return jsonParser.getJSONFromUrl(loginURL, params);
    }

    /**
     * All values are sent as strings, so the caller must turn numbers such as year, level or hours
     * into text.
     */
    public JSONObject editUser(String uid, String fname, String initials, String gender, String year, String month,
                               String email, String uname, String sport, String level, String weekly, String hours) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", editUser_tag));
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("fname", fname));
        params.add(new BasicNameValuePair("initials", initials));
        params.add(new BasicNameValuePair("gender", gender));
        params.add(new BasicNameValuePair("year", year));
        params.add(new BasicNameValuePair("month", month));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("uname", uname));
        params.add(new BasicNameValuePair("sport", sport));
        params.add(new BasicNameValuePair("level", level));
        params.add(new BasicNameValuePair("weekly", weekly));
        params.add(new BasicNameValuePair("hours", hours));
        // Writes the full parameter list, e-mail included, to the log at error level before
        // sending.
        Log.e("Params to server", params.toString());
        return jsonParser.getJSONFromUrl(loginURL, params);
    }

    /**
     * Empties the local user table.
     */
    public boolean logoutUser(Context context) {
        MySQLiteHelper db = new MySQLiteHelper(context);
        // Login also calls this before storing the new user, so the table holds at most the latest
        // user; the method returns true in every case.
        db.resetUserTables();
        return true;
    }
}
