/*
 * Shows a saved picture, whose path is read from preferences, and lets the user share it by email,
 * share it via Messenger, or return home. onCreate turns the path into a file URI used by both
 * share paths. It also records whether Messenger launched the screen with ACTION_PICK, which is
 * the reply flow. The email path looks up the recipient in the local SQLite user record. The
 * Messenger path answers the reply flow with finishShareToMessenger, or starts a new share
 * otherwise.
 */
package com.example.fpisti35.msmas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.messenger.MessengerThreadParams;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.model.ShareLinkContent;

import java.io.File;
import java.util.HashMap;

public class ShareActivity extends ActionBar implements View.OnClickListener  {

    ImageView viewImage;
    Uri URI = null;

    private View mMessengerButton;
    private MessengerThreadParams mThreadParams;
    /**
     * True when Messenger opened this screen to pick content for a reply. It selects the finishing
     * call in onMessengerButtonClicked.
     */
    private boolean mPicking;
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;
    Button btnSendEmail, btnBackToHomeFromShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_cycling);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // The default is an empty path, in which case decodeFile returns null and the image view
        // stays empty.
        final String pictureURL = mSharedPreferences.getString(KEY_PICTUREURL, "");

        mMessengerButton = findViewById(R.id.messenger_send_button);
        mMessengerButton.setOnClickListener(this);
        btnSendEmail = (Button) findViewById (R.id.btnSendEmail);
        btnSendEmail.setOnClickListener(this);
        btnBackToHomeFromShare = (Button) findViewById (R.id.btnBackToHomeFromShare);
        btnBackToHomeFromShare.setOnClickListener(this);

        File file = new File(pictureURL);
        URI = Uri.parse("file://" + file);

        FacebookSdk.sdkInitialize(getApplicationContext());

        Intent intent = getIntent();
        // Messenger reply launches arrive as ACTION_PICK, and their thread parameters are kept
        // with the mPicking flag.
        if (Intent.ACTION_PICK.equals(intent.getAction())) {
            mThreadParams = MessengerUtils.getMessengerThreadParamsForIntent(intent);
            mPicking = true;
        }

        Bitmap thumbnail = BitmapFactory.decodeFile(pictureURL);

        Log.d("path image from gallery" , pictureURL);
        viewImage=(ImageView)findViewById(R.id.imageView);
        viewImage.setImageBitmap(thumbnail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.messenger_send_button:
                onMessengerButtonClicked();

                break;

            case R.id.btnSendEmail:
                sendEmail();

                break;

            case R.id.btnBackToHomeFromShare:
                Intent mainIntent = new Intent(v.getContext(), MainActivity.class);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.left, R.anim.right);

                break;

            default:
                break;
        }
    }

    private void sendEmail () {
        MySQLiteHelper db = new MySQLiteHelper(getApplicationContext());

        // The recipient is the stored user's "email" value. The database is closed before the
        // intent is built.
        HashMap<String, String> user = db.getUserDetails();
        db.close();
        String email = user.get("email");

        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(Intent.EXTRA_TITLE, "MSMAS");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT,"My Graph");
            if (URI != null) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, URI);
            }

            startActivity(Intent.createChooser(emailIntent, "Sending email..."));
        } catch (Throwable t) {
            Toast.makeText(this,"Request failed try again: " + t.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private void onMessengerButtonClicked() {
        ShareLinkContent shareLinkContent =
                new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://developers.facebook.com"))
                        .build();

        Log.d("Picture URI", String.valueOf(URI));

        // The picture is declared as image/jpeg, whatever format the saved file has.
        ShareToMessengerParams shareToMessengerParams =
                ShareToMessengerParams.newBuilder(URI, "image/jpeg")
                        .setMetaData("{ \"image\" : \"trees\" }")
                        .build();

        if (mPicking) {
            // In the reply flow, the result goes back to the waiting conversation. Otherwise a new
            // share starts, with REQUEST_CODE_SHARE_TO_MESSENGER identifying the request.
            MessengerUtils.finishShareToMessenger(this, shareToMessengerParams);
        } else {
            MessengerUtils.shareToMessenger(
                    this,
                    REQUEST_CODE_SHARE_TO_MESSENGER,
                    shareToMessengerParams);
        }
    }
}
