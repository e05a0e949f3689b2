/*
 * Lets a user change their password in two chained AsyncTasks. A click with a non-empty field
 * starts a network check. Only if that check passes does onPostExecute start the change request,
 * which reads the stored user's e-mail from the local database and posts it with the new password.
 * Each task's onPostExecute runs on the main thread, and textOr shows the outcome or the error.
 */
package com.example.fpisti35.msmas;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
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
 * Sends a new password for the stored user's e-mail to the server and shows the result.
 */
public class ChangePasswordActivity extends ActionBar implements View.OnClickListener {

    EditText editNewPassword;
    Button btnChangePassword;
    TextView textOr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        editNewPassword = (EditText) findViewById(R.id.editNewPassword);
        textOr = (TextView) findViewById(R.id.textOr);
        btnChangePassword = (Button) findViewById(R.id.btnChangePassword);
        btnChangePassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Validation.hasText also marks an empty or all-space field with a "required" error, so
        // such a click only flags the field and sends nothing.
        if (Validation.hasText(editNewPassword)) {
            new NetCheck().execute();
        }
    }

    private class NetCheck extends AsyncTask<String, String, Boolean> {
        private ProgressDialog nDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            nDialog = new ProgressDialog(ChangePasswordActivity.this);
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
            // The check passes only with an active connection and an HTTP 200 reply from a public
            // site within the 3000 ms connect timeout; an IOException falls through to false.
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
            // Only a passed check starts the change request; a failed one replaces whatever textOr
            // showed with the network error.
            if (th) {
                new ProcessChangePassword().execute();
            } else {
                textOr.setText("Error in Network Connection");
            }
        }
    }

    private class ProcessChangePassword extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;
        String newpas;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The new password is read here on the main thread, before doInBackground runs,
            // because views should be touched only from the UI thread.
            newpas = editNewPassword.getText().toString();
            pDialog = new ProgressDialog(ChangePasswordActivity.this);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Changing password ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // The e-mail comes from the local user row written at login; the helper is closed
            // before the network call starts.
            MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());
            String email = db.getUserDetails().get("email");
            db.close();
            return new UserFunctions().chgPass(newpas, email);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            pDialog.dismiss();
            try {
                // The server reports success as the string "1" under the success key. On success
                // the field is cleared so the new password does not stay on screen; any other
                // value shows the server's error_msg.
                if (Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
                    editNewPassword.setText("");
                    textOr.setText("Your password is successfully changed");
                } else {
                    textOr.setText(json.getString("error_msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
