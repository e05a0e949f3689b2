/*
 * Checks that the mental and physical graph screens save their graph as a JPEG and open the share
 * screen, and that a failed save starts nothing and leaves the buttons usable. It also checks that
 * the share screen shows the stored picture and sends it by the com.facebook.orca app, by email,
 * or returns home. Each test first puts the demo user into the local database through TestSupport.
 * The picture path passes between screens through the "pictureURL" preference. Robolectric records
 * each started activity, and started() takes them in order.
 */
package com.example.fpisti35.msmas;

import static com.example.fpisti35.msmas.TestSupport.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

/** The mental and physical graphs saved as a picture, and the share screen that sends it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensShareTest {

    /**
     * Two mental and two physical records are stored first, so each graph screen has data to draw
     * before its share button is pressed.
     */
    @Test
    public void graphsAreSavedAsJpegAndOpenTheShareScreen() throws Exception {
        TestSupport.storeDemoUser();
        // "10:0" + i gives the records distinct times, "10:00" and "10:01".
        for (int i = 0; i < 2; i++) {
            // A "success" value of 1 in the returned object shows the insert went through, so a
            // later graph failure cannot come from missing data.
            assertEquals(1, new MentalSurveyFunctions().addMentalSurvey("1", "10", "11", "12", "13", "14", "15",
                    "16", "17", "1-1-2016", "10:0" + i).getInt("success"));
            assertEquals(1, new PhysicalTestFunctions().addPhysicalTests("1", "90", "20", "30", "40", "50",
                    "1-1-2016", "10:0" + i).getInt("success"));
        }
        // Without a mounted external storage state the save would not reach the myGraphs folder
        // that assertSharesGraph checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        assertSharesGraph(MentalGraphActivity.class, R.id.graph, R.id.btnShareMentalGraph);
        assertSharesGraph(PhysicalGraphActivity.class, R.id.physicalGraph, R.id.btnSharePhysicalGraph);
    }

    @Test
    public void failedGraphSaveBringsTheButtonsBack() throws Exception {
        TestSupport.storeDemoUser();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file already holds the name of the pictures folder, so the folder cannot be made.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "myGraphs").createNewFile());

        MentalGraphActivity mental = Robolectric.buildActivity(MentalGraphActivity.class).setup().get();
        TextView message = mental.findViewById(R.id.textGraphErrorMsg);
        // The save runs asynchronously, so the test waits up to 20 s for the error text before
        // pressing share.
        TestSupport.await(20, () -> message.length() > 0);
        mental.findViewById(R.id.btnShareMentalGraph).performClick();

        // With no saved picture, pressing share starts nothing, and both buttons are still visible
        // so the user can retry or leave.
        assertNull(shadowOf(mental).getNextStartedActivity());
        assertEquals(View.VISIBLE, mental.findViewById(R.id.btnShareMentalGraph).getVisibility());
        assertEquals(View.VISIBLE, mental.findViewById(R.id.btnMentalGraphBack).getVisibility());
    }

    @Test
    public void shareShowsThePictureAndSendsItByMessengerOrEmail() throws Exception {
        TestSupport.storeDemoUser();
        // A real 40x30 JPEG is written so the share screen can decode it into a bitmap.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "graph.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // commit() writes synchronously, so the path is stored before ShareActivity reads it at
        // creation.
        prefs().edit().putString("pictureURL", picture.getPath()).commit();
        Uri pictureUri = Uri.fromFile(picture);

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ImageView shown = share.findViewById(R.id.imageView);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) shown.getDrawable()).getBitmap());

        // No com.facebook.orca package is installed yet, so the button opens that app's store page
        // instead.
        share.findViewById(R.id.messenger_send_button).performClick();
        Intent store = started(share);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.facebook.orca", store.getDataString());

        // Messenger installed: the SDK accepts only Facebook's signing certificate, which a test
        // cannot have, except for a debuggable app on an emulator ("generic" brand), so run as one.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        shadowOf(share.getPackageManager()).installPackage(messenger);
        ShadowBuild.setBrand("generic");
        share.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // Registers the provider under the authority the Messenger share code queries, so its
        // version check gets the cursor from MessengerVersions.
        Robolectric.setupContentProvider(MessengerVersions.class, "com.facebook.orca.provider.MessengerPlatformProvider");
        share.findViewById(R.id.messenger_send_button).performClick();
        Intent toMessenger = started(share);
        assertEquals("com.facebook.orca", toMessenger.getPackage());
        assertEquals(Intent.ACTION_SEND, toMessenger.getAction());
        // The attached stream must be the file URI of the picture written above.
        assertEquals(pictureUri, toMessenger.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.btnSendEmail).performClick();
        // Email goes through a chooser, and the ACTION_SEND inside it is addressed to the stored
        // demo user's email.
        Intent chooser = started(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"demo@msmas.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(pictureUri, email.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.btnBackToHomeFromShare).performClick();
        // Each click's intent is taken in turn, so this one is the back button's, not an earlier
        // share.
        assertEquals(MainActivity.class.getName(), started(share).getComponent().getClassName());
    }

    /** Messenger's provider that tells which share protocol versions it speaks. */
    public static class MessengerVersions extends ContentProvider {
        /**
         * Returning true marks the provider as loaded, so queries reach it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores every argument and returns one row in a single "version" column, whatever is
         * asked.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor versions = new MatrixCursor(new String[] {"version"});
            versions.addRow(new Object[] {20150314});
            return versions;
        }

        /**
         * The remaining operations are never needed here, so they return null or 0 and change
         * nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Builds the screen, waits up to 20 s for the graph to get a series from its asynchronous
     * load, then presses share. It checks that ShareActivity starts and that "pictureURL" names a
     * non-empty .jpg directly inside myGraphs on external storage. If the preference is missing,
     * the "" default gives a File with no parent, so the folder assertion fails.
     */
    private static void assertSharesGraph(Class<? extends Activity> screen, int graphId, int shareId)
            throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        GraphView graph = activity.findViewById(graphId);
        TestSupport.await(20, () -> !graph.getSeries().isEmpty());

        activity.findViewById(shareId).performClick();

        assertEquals(ShareActivity.class.getName(), started(activity).getComponent().getClassName());
        File picture = new File(prefs().getString("pictureURL", ""));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "myGraphs"), picture.getParentFile());
        assertTrue(picture.getName().endsWith(".jpg"));
        assertTrue(picture.length() > 0);
    }

    /**
     * Removes and returns the oldest recorded started intent, failing if none is queued. Repeated
     * calls therefore check successive clicks in order.
     */
    private static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

}
