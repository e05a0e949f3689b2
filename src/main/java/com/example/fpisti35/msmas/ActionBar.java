/*
 * Lays out a portrait-only activity whose options menu handles account and app actions. onCreate
 * opens the private "UserNameFile" preferences with an editor, records the screen size in pixels,
 * and logs it. The logout item writes through that editor, so onCreate must run before any menu
 * handling. Each menu choice opens another screen with a slide transition, shows a contacts
 * dialog, logs the user out back to LoginActivity, or closes this screen and goes to the home
 * screen.
 */
package com.example.fpisti35.msmas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

public class ActionBar extends AppCompatActivity {
    String KEY_SUCCESS = "success";
    String KEY_UID = "uid";
    String KEY_MENTALID = "mentalID";
    String KEY_GOALSETTING="goalSetting";
    String KEY_AUTOMATICITY = "automaticity";
    String KEY_EMOTIONAL = "emotionalControl";
    String KEY_IMAGERY = "imagery";
    String KEY_ACTIVATION = "activation";
    String KEY_SELFTALK="selfTalk";
    String KEY_RELAXATION="relaxation";
    String KEY_ATTENTIONAL="attentionalControl";
    String KEY_PHYSICALID="physicalID";
    String KEY_MEMORYGAME="memoryGame";
    String KEY_FIRSTACTIVITY="firstTest";
    String KEY_SECONDACTIVITY="secondTest";
    String KEY_THIRDACTIVITY="thirdTest";
    String KEY_FOURTHACTIVITY="fourthTest";
    String KEY_PICTUREURL="pictureURL";
    String KEY_TESTNUMBER="testNumber";
    String KEY_BTDEVICE="btDevice";
    String KEY_DATE="date";
    String KEY_TIME="time";
    String KEY_ERROR = "error";
    SharedPreferences mSharedPreferences = null;
    SharedPreferences.Editor preferenceEditor;
    private static final String USERNAME_FILE = "UserNameFile";
    /**
     * Only this app can read the preferences file.
     */
    private static final int PREFERENCE_MODE_PRIVATE = MODE_PRIVATE;
    Integer mScreenHeight, mScreenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before any layout work, so the size read below matches the
        // portrait width and height.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mSharedPreferences = getSharedPreferences(USERNAME_FILE, PREFERENCE_MODE_PRIVATE);
        // The editor is kept in a field and reused by the logout item, so edits from any menu
        // action go to the same preferences file.
        preferenceEditor = mSharedPreferences.edit();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
        Log.e("width",String.valueOf(mScreenWidth));
        Log.e("height",String.valueOf(mScreenHeight));

        // getDimension returns pixels, so dividing by the screen density gives dp, and the cast
        // then drops the fraction; for example, 48 px at density 2.0 gives 24 dp.
        int dimensionInDp = (int) (getResources().getDimension(R.dimen.test) / getResources().getDisplayMetrics().density);
        Log.e("dimens",String.valueOf(dimensionInDp));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated items appear in the action bar or overflow menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch(item.getItemId()) {
            // Each navigation case calls overridePendingTransition right after startActivity, so
            // the new screen enters with R.anim.left while this one leaves with R.anim.right.
            case R.id.action_change_password:
                Intent chgpass = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                startActivity(chgpass);
                overridePendingTransition(R.anim.left, R.anim.right);
                break;
            case R.id.action_edit_user_details:
                Intent editUser = new Intent(getApplicationContext(), EditUserActivity.class);
                startActivity(editUser);
                overridePendingTransition(R.anim.left, R.anim.right);
                break;
            case R.id.action_terms_conditions_sub:
                Intent terms = new Intent(getApplicationContext(), TermsAndConditionsActivity.class);
                startActivity(terms);
                overridePendingTransition(R.anim.left, R.anim.right);
                break;
            case R.id.action_user_manual_sub:
                Intent user = new Intent(getApplicationContext(), UserManualActivity.class);
                startActivity(user);
                overridePendingTransition(R.anim.left, R.anim.right);
                break;
            case R.id.action_contacts_sub:
                // Use the Builder class for convenient dialog construction
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Contacts");
                // A plain TextView serves as the dialog body so the multi-line text can be centred
                // horizontally, which setMessage alone would not allow.
                final TextView myMsg = new TextView(this);
                myMsg.setText("Author: Alex Sample \nEmail:author@mail.example " +
                        "\n\nSupervisor: Jordan Doe \nEmail: supervisor@university.example" +
                        " \n\n Sponsor: Sam Roe \nEmail: sponsor@university.example" +
                        " \n\n Created at Example University \n2016" );
                myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
                builder.setView(myMsg);
                // Cancelable lets Back or an outside tap close the dialog as well as the Close
                // button, whose listener does nothing beyond the default dismissal.
                builder.setCancelable(true);
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
                // Create the AlertDialog object and show it
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case R.id.action_logout_sub:
                Toast.makeText(getApplicationContext(), "Logout",Toast.LENGTH_LONG).show();
                // The flag is stored as the string "false", not a boolean, so any reader must
                // compare strings; commit writes it synchronously before the login screen starts.
                preferenceEditor.putString("loggedIn", "false");
                preferenceEditor.commit();
                UserFunctions logout = new UserFunctions();
                logout.logoutUser(getApplicationContext());
                Intent login = new Intent(getApplicationContext(), LoginActivity.class);
                // CLEAR_TOP removes the activities above an existing LoginActivity in the task,
                // and finish() also drops this screen so Back cannot return to it.
                login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(login);
                finish();
                break;
            case R.id.action_exit_sub:
                finish();
                // Go to the home screen
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // setFlags replaces all earlier flags on the home intent with CLEAR_TOP alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                // Ids not handled here go to the superclass and its result is returned; every
                // handled case falls through to return true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
