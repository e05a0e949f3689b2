/*
 * Login runs as a chain: a click with both fields filled starts a network check, and its success
 * starts the login request with the typed e-mail and password. The request task reads the fields
 * on the main thread, posts them through UserFunctions, and on success rewrites the local user
 * table and the "loggedIn" preference before opening MainActivity and finishing. Any other answer
 * shows the server's error text in loginErrorMsg.
 */
package com.example.fpisti35.msmas;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. After a network check it sends the e-mail and password to the server; on success
 * the local user table holds only the returned user, "loggedIn" becomes "true" and home opens.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    EditText loginEmail, loginPassword;
    Button btnLogin;
    TextView loginErrorMsg;
    /**
     * The preferences come from the file "UserNameFile"; "loggedIn" is written there as the string
     * "true", not as a boolean.
     */
    SharedPreferences mSharedPreferences;
    private static final String USERNAME_FILE = "UserNameFile";
    private static final int PREFERENCE_MODE_PRIVATE = MODE_PRIVATE;

    private static String KEY_SUCCESS = "success";
    private static String KEY_ERROR_MSG = "error_msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mSharedPreferences = getSharedPreferences(USERNAME_FILE, PREFERENCE_MODE_PRIVATE);

        loginEmail = (EditText) findViewById(R.id.loginEmail);
        loginPassword = (EditText) findViewById(R.id.loginPassword);
        loginErrorMsg = (TextView) findViewById(R.id.loginErrorMsg);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The && stops at the first empty field, so only the e-mail field gets the "required" mark
        // when both are empty; the password field is checked only once the e-mail has text.
        if (Validation.hasText(loginEmail) && Validation.hasText(loginPassword)) {
            new NetCheck().execute();
        } else {
            loginErrorMsg.setText("Email and password are required");
        }
    }

    private class NetCheck extends AsyncTask<String, String, Boolean> {
        private ProgressDialog nDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            nDialog = new ProgressDialog(LoginActivity.this);
            nDialog.setTitle("Checking Network");
            nDialog.setMessage("Loading..");
            nDialog.setIndeterminate(false);
            nDialog.setCancelable(true);
            nDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // The check passes only with an active connection and an HTTP 200 from a public site
            // within 3000 ms; any IOException leaves the result false.
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    HttpURLConnection urlc = (HttpURLConnection) new URL("http://www.google.com").openConnection();
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    return urlc.getResponseCode() == 200;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean th) {
            nDialog.dismiss();
            // Only a passed network check starts the login request; a failed one shows the network
            // error instead.
            if (th) {
                new ProcessLogin().execute();
            } else {
                loginErrorMsg.setText("Error in Network Connection");
            }
        }
    }

    private class ProcessLogin extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        String email, password;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both fields are read here on the main thread, before doInBackground runs off it.
            email = loginEmail.getText().toString();
            password = loginPassword.getText().toString();
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Logging in ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return new UserFunctions().loginUser(email, password);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            pDialog.dismiss();
            try {
                // Success is the string "1" under "success". Any other value takes the else branch
                // and shows the server's error_msg.
                if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
                    loginErrorMsg.setText("");
                    JSONObject json_user = json.getJSONObject("user");
                    // The local table keeps only the user who logged in.
                    new UserFunctions().logoutUser(getApplicationContext());
                    // Numeric fields arrive as strings and are parsed here. A non-numeric gender,
                    // year, month, weekly, hours or level throws NumberFormatException, which the
                    // JSONException catch below does not handle.
                    MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
                    db.addUser(json_user.getString("fname"),
                            json_user.getString("initials"),
                            json_user.getString("email"),
                            json_user.getString("uname"),
                            json_user.getString("uid"),
                            Integer.parseInt(json_user.getString("gender")),
                            Integer.parseInt(json_user.getString("year")),
                            Integer.parseInt(json_user.getString("month")),
                            Integer.parseInt(json_user.getString("weekly")),
                            Integer.parseInt(json_user.getString("hours")),
                            json_user.getString("sport"),
                            Integer.parseInt(json_user.getString("level")),
                            json_user.getString("created_at"));
                    db.close();
                    // commit writes synchronously, so the flag is stored before the home screen
                    // starts.
                    mSharedPreferences.edit().putString("loggedIn", "true").commit();

                    Intent mainScreen = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(mainScreen);
                    overridePendingTransition(R.anim.left, R.anim.right);
                    // finish takes the login screen off the back stack, so Back from home does not
                    // return to it.
                    finish();
                } else {
                    loginErrorMsg.setText(json.getString(KEY_ERROR_MSG));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
