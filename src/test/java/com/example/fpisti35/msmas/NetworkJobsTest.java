/*
 * Covers the screens that call the server through UserFunctions, MentalSurveyFunctions and
 * PhysicalTestFunctions. Their JSON replies carry a "success" int and, for login, a "user" object.
 * Each test checks the UI, the local MySQLiteHelper tables and the "UserNameFile" preferences read
 * through TestSupport.prefs(). home() gives a logged-in home screen. storeFreshUser picks a random
 * uid, so its server-side results start empty. saveResult writes one result set straight to the
 * server. Tests that change the shared demo account put the original values back in finally
 * blocks.
 */
package com.example.fpisti35.msmas;

import static com.example.fpisti35.msmas.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the backend stand-in: login, logout, password, user details, save, graphs, tips. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    /**
     * The demo account must exist on the server with these credentials. The assertions below
     * expect its uid to be "1" and its first name "Demo".
     */
    private static final String EMAIL = "demo@msmas.example";
    private static final String PASSWORD = "demo123";
    /**
     * Compared with equals against the dialog message, so it must match character for character,
     * question mark included.
     */
    private static final String WARNING = "You have not enough records in database?";

    /**
     * Every MySQLiteHelper built from this one context opens the same database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void loginShowsServerErrorThenOpensHomeWithOnlyTheDemoUser() throws Exception {
        MySQLiteHelper db = new MySQLiteHelper(app);
        // An older local user is stored first. The failed login must leave it in place, and the
        // successful one must replace it (one row, the demo email).
        db.addUser("Old", "OU", "old@msmas.example", "old", "77", 2, 1980, 1, 1, 1, "Chess", 1, "2015-01-01 10:00:00");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView error = login.findViewById(R.id.loginErrorMsg);

        ((EditText) login.findViewById(R.id.loginEmail)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.loginPassword)).setText("wrong-password");
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.await(20, () -> error.getText().length() > 0);
        assertEquals("Incorrect email or password!", error.getText().toString());
        // A failed login starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("old@msmas.example", db.getUserDetails().get("email"));

        ((EditText) login.findViewById(R.id.loginPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = TestSupport.nextStarted(login, 20);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, db.getRowCount());
        assertEquals(EMAIL, db.getUserDetails().get("email"));
        // The uid comes back from getUserDetails as the string "1".
        assertEquals("1", db.getUserDetails().get("uid"));
        assertEquals("true", prefs().getString("loggedIn", null));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The expected greeting has two spaces before the name, and the comparison is exact.
        assertEquals("Welcome  Demo", ((TextView) main.findViewById(R.id.textwelcome)).getText().toString());
    }

    @Test
    public void logoutFromMenuClearsUserAndFlagAndReturnsToLogin() {
        MainActivity main = home();

        Intent next = selectMenuItem(main, R.id.action_logout_sub);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("false", prefs().getString("loggedIn", null));
        // Logging out empties the local user table.
        assertEquals(0, new MySQLiteHelper(app).getRowCount());
        assertTrue(main.isFinishing());
    }

    @Test
    public void changePasswordFromMenuMakesTheNewPasswordTheOnlyOne() throws Exception {
        Intent intent = selectMenuItem(home(), R.id.action_change_password);
        assertEquals(ChangePasswordActivity.class.getName(), intent.getComponent().getClassName());
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        EditText newPassword = screen.findViewById(R.id.editNewPassword);
        TextView result = screen.findViewById(R.id.textOr);
        // The random suffix after "nj-" never matches PASSWORD, so the two login checks below give
        // different answers.
        String changed = "nj-" + new Random().nextInt(1_000_000);
        try {
            newPassword.setText(changed);
            screen.findViewById(R.id.btnChangePassword).performClick();
            TestSupport.await(20, () -> result.getText().length() > 0);
            assertEquals("Your password is successfully changed", result.getText().toString());
            // On success the new-password field is cleared.
            assertEquals("", newPassword.getText().toString());
            // After the change, only the new password logs in: success is 1 for it and 0 for the
            // old one.
            assertEquals(1, new UserFunctions().loginUser(EMAIL, changed).getInt("success"));
            assertEquals(0, new UserFunctions().loginUser(EMAIL, PASSWORD).getInt("success"));
        } finally {
            // chgPass takes the password first and the email second. Running it in finally
            // restores the demo password even when an assertion above fails.
            new UserFunctions().chgPass(PASSWORD, EMAIL);
        }
        // This confirms the restore worked.
        assertEquals(1, new UserFunctions().loginUser(EMAIL, PASSWORD).getInt("success"));
    }

    @Test
    public void editUserFromMenuRefusesBadEmailThenStoresTheChangeLocallyAndOnServer() throws Exception {
        // The server's user object is kept so every edited field can be written back afterwards.
        JSONObject original = new UserFunctions().loginUser(EMAIL, PASSWORD).getJSONObject("user");
        Intent intent = selectMenuItem(home(), R.id.action_edit_user_details);
        assertEquals(EditUserActivity.class.getName(), intent.getComponent().getClassName());
        EditUserActivity form = Robolectric.buildActivity(EditUserActivity.class, intent).setup().get();
        EditText email = form.findViewById(R.id.editUserEmail);
        EditText sport = form.findViewById(R.id.editUserSport);
        assertEquals("Demo", ((EditText) form.findViewById(R.id.editUserFirstName)).getText().toString());
        assertEquals(EMAIL, email.getText().toString());
        // The form shows the month as two digits.
        assertEquals("05", ((EditText) form.findViewById(R.id.editUserMonth)).getText().toString());
        assertEquals("Running", sport.getText().toString());
        // The spinners are checked by position: gender at 1, level at 2.
        assertEquals(1, ((Spinner) form.findViewById(R.id.spinnerUserGender)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) form.findViewById(R.id.spinnerUserLevel)).getSelectedItemPosition());
        // A random sport keeps a previous run's value from passing the server check at the end.
        String newSport = "Rowing " + new Random().nextInt(1_000_000);
        try {
            sport.setText(newSport);
            email.setText("not-an-email");
            form.findViewById(R.id.btnUserEdit).performClick();
            // A bad email stops the form before any request. It shows a toast and a field error,
            // with no dialog and no started screen.
            assertEquals("Form contains error", ShadowToast.getTextOfLatestToast());
            assertNotNull(email.getError());
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(form).getNextStartedActivity());

            email.setText(EMAIL);
            form.findViewById(R.id.btnUserEdit).performClick();
            Intent next = TestSupport.nextStarted(form, 20);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            MySQLiteHelper db = new MySQLiteHelper(app);
            assertEquals(1, db.getRowCount());
            assertEquals(newSport, db.getUserDetails().get("sport"));
            assertEquals(EMAIL, db.getUserDetails().get("email"));
            // The server's login reply now carries the new sport.
            assertEquals(newSport, new UserFunctions().loginUser(EMAIL, PASSWORD).getJSONObject("user").getString("sport"));
        } finally {
            // editUser is called with uid, fname, initials, gender, year, month, email, uname,
            // sport, level, weekly and hours, in that order. Every field is restored from the
            // saved object.
            new UserFunctions().editUser(original.getString("uid"), original.getString("fname"),
                    original.getString("initials"), original.getString("gender"), original.getString("year"),
                    original.getString("month"), original.getString("email"), original.getString("uname"),
                    original.getString("sport"), original.getString("level"), original.getString("weekly"),
                    original.getString("hours"));
        }
    }

    @Test
    public void editUserInTheLocalTableReplacesTheStoredUser() {
        TestSupport.storeDemoUser();
        MySQLiteHelper db = new MySQLiteHelper(app);
        // Local editUser replaces the single stored row rather than adding one, so the count stays
        // 1.
        db.editUser("Demo", "DU", "new@msmas.example", "demo", "1", 1, 1990, 5, 3, 6, "Rowing", 2, "2016-01-01 10:00:00");
        assertEquals(1, db.getRowCount());
        assertEquals("new@msmas.example", db.getUserDetails().get("email"));
        assertEquals("Rowing", db.getUserDetails().get("sport"));
    }

    @Test
    public void saveShowsScoresAndStoresTheEchoedRowsLocally() throws Exception {
        TestSupport.storeDemoUser();
        // The first eight keys are columns of mentalSurvey and the last five of physicalTest, as
        // the i < 8 split below expects.
        String[] keys = {"goalSetting", "automaticity", "emotionalControl", "imagery", "activation", "selfTalk",
                "relaxation", "attentionalControl", "firstTest", "secondTest", "thirdTest", "fourthTest", "memoryGame"};
        SharedPreferences.Editor editor = prefs().edit();
        for (int i = 0; i < keys.length; i++) {
            // Each value is 11 plus its index, so a wrong column shows up at once. For example,
            // firstTest is 19 and memoryGame is 23.
            editor.putInt(keys[i], 11 + i);
        }
        editor.commit();

        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        String shown = ((TextView) save.findViewById(R.id.textSave)).getText().toString();
        // The display uses its own labels, with a blank line between the mental block and the
        // physical block. Memory Game comes last, after the four activities.
        assertTrue(shown, shown.contains("Goal settings: 11\nAutomaticity: 12\n"));
        assertTrue(shown, shown.contains("Attentional Control: 18\n\nFirst Activity: 19\n"));
        assertTrue(shown, shown.endsWith("Fourth Activity: 22\n\nMemory Game: 23"));
        // One row in physicalTest means the save has come back and been written locally.
        TestSupport.await(20, () -> count("physicalTest") == 1);
        assertTrue(((TextView) save.findViewById(R.id.textSaveError)).getText().toString().endsWith("Successfully Saved"));

        SQLiteDatabase db = new MySQLiteHelper(app).getReadableDatabase();
        try (Cursor mental = db.rawQuery("SELECT * FROM mentalSurvey", null);
             Cursor physical = db.rawQuery("SELECT * FROM physicalTest", null)) {
            assertEquals(1, mental.getCount());
            mental.moveToFirst();
            physical.moveToFirst();
            assertEquals("1", mental.getString(mental.getColumnIndexOrThrow("uid")));
            assertEquals("1", physical.getString(physical.getColumnIndexOrThrow("uid")));
            for (int i = 0; i < keys.length; i++) {
                // For example, i = 8 reads firstTest from the physical row and expects 19.
                Cursor row = i < 8 ? mental : physical;
                assertEquals(keys[i], 11 + i, row.getInt(row.getColumnIndexOrThrow(keys[i])));
            }
            String date = mental.getString(mental.getColumnIndexOrThrow("date"));
            // The date is two digits, two digits and four digits joined by dashes. The physical
            // row carries the same date, and the time is two digits, a colon and two digits.
            assertTrue(date, date.matches("\\d{2}-\\d{2}-\\d{4}"));
            assertEquals(date, physical.getString(physical.getColumnIndexOrThrow("date")));
            assertTrue(mental.getString(mental.getColumnIndexOrThrow("time")).matches("\\d{2}:\\d{2}"));
        } finally {
            db.close();
        }
    }

    @Test
    public void saveRunsOnceWhenTheScreenIsRecreated() throws Exception {
        String uid = storeFreshUser();
        // recreate() destroys and rebuilds SaveActivity, so both instances get a chance to save.
        Robolectric.buildActivity(SaveActivity.class).setup().recreate();
        TestSupport.await(20, () -> count("physicalTest") > 0);
        // Idling the main looper for one more second gives a second save time to land before the
        // counts are checked.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, count("mentalSurvey"));
        assertEquals(1, count("physicalTest"));
        // The server also holds exactly one mental result for this fresh uid.
        assertEquals(1, new MentalSurveyFunctions().getLastFiveMentalSurvey(uid).getJSONArray("mentalResults").length());
    }

    @Test
    public void graphsDrawEachScoreAndListResultsOldestFirst() throws Exception {
        String uid = storeFreshUser();
        // Three result sets with rising scores (mental 3, 5, 7 and physical 40, 50, 60) and rising
        // dates, so the order of points and lines can be checked.
        saveResult(uid, 3, 40, "01-02-2020", "10:01");
        saveResult(uid, 5, 50, "02-02-2020", "10:02");
        saveResult(uid, 7, 60, "03-02-2020", "10:03");

        Intent intent = click(home(), R.id.btnGraphs);
        MentalGraphActivity mental = Robolectric.buildActivity(MentalGraphActivity.class, intent).setup().get();
        GraphView graph = mental.findViewById(R.id.graph);
        // The mental graph gets 8 series and the physical graph gets 5. Since saveResult gives
        // every score of a set the same value, series 0 reads 3, 5, 7, oldest first.
        TestSupport.await(20, () -> graph.getSeries().size() == 8);
        assertEquals(List.of(3.0, 5.0, 7.0), yValues(graph.getSeries().get(0)));
        // Each line is a running number from 1, then the date and the time, separated by a comma
        // and two spaces.
        assertEquals("1,  01-02-2020,  10:01\n2,  02-02-2020,  10:02\n3,  03-02-2020,  10:03\n",
                ((TextView) mental.findViewById(R.id.textDateTime)).getText().toString());

        intent = click(mental, R.id.btnMentalGraphNext);
        PhysicalGraphActivity physical = Robolectric.buildActivity(PhysicalGraphActivity.class, intent).setup().get();
        GraphView physicalGraph = physical.findViewById(R.id.physicalGraph);
        TestSupport.await(20, () -> physicalGraph.getSeries().size() == 5);
        assertEquals(List.of(40.0, 50.0, 60.0), yValues(physicalGraph.getSeries().get(0)));
        assertEquals("1,  01-02-2020,  10:01\n2,  02-02-2020,  10:02\n3,  03-02-2020,  10:03\n",
                ((TextView) physical.findViewById(R.id.textDateTime)).getText().toString());
    }

    @Test
    public void tipsShowAverageLastScoreAndOneTipForEachScore() throws Exception {
        String uid = storeFreshUser();
        // Two result sets with different scores per field, so each average is known. For goal
        // setting, 2 and 10 give an average of 6 with a last score of 10.
        new MentalSurveyFunctions().addMentalSurvey(uid, "2", "10", "5", "3", "7", "8", "9", "1", "01-03-2020", "09:00");
        // The first physical value feeds Memory Game: 40 and 60 give 50, last 60. Fourth Test gets
        // 100 and 60, which give 80.
        new PhysicalTestFunctions().addPhysicalTests(uid, "40", "20", "50", "30", "100", "01-03-2020", "09:00");
        new MentalSurveyFunctions().addMentalSurvey(uid, "10", "2", "5", "7", "3", "8", "1", "9", "02-03-2020", "09:00");
        new PhysicalTestFunctions().addPhysicalTests(uid, "60", "30", "10", "50", "60", "02-03-2020", "09:00");

        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, click(home(), R.id.btnTips)).setup().get();
        TextView text = tips.findViewById(R.id.textTips);
        TestSupport.await(20, () -> text.getText().toString().contains("Fourth Test average"));
        String shown = text.getText().toString();

        String[] expected = {"Goal setting average: 6\nLast Score:10", "Automaticity average: 6\nLast Score:2",
                "Emotional Control average: 5\nLast Score:5", "Imagery average: 5\nLast Score:7",
                "Activation average: 5\nLast Score:3", "Self-Talk average: 8\nLast Score:8",
                "Relaxation average: 5\nLast Score:1", "Attentional Control average: 5\nLast Score:9",
                "Memory Game average: 50\nLast Score:60", "First Test average: 25\nLast Score:30",
                "Second Test average: 30\nLast Score:10", "Third Test average: 40\nLast Score:50",
                "Fourth Test average: 80\nLast Score:60"};
        for (String line : expected) {
            assertTrue(line + " in " + shown, shown.contains(line));
        }
        // Splitting with limit -1 counts each "your average." once, which gives one comparison
        // line for each of the 13 scores.
        assertEquals(13, shown.split("your average\\.", -1).length - 1);
        // Goal setting (last 10 against average 6) reads as better. Automaticity (last 2 against
        // average 6) reads as lower and is followed by a tip.
        assertTrue(shown.contains("Your goal setting is much better than your average."));
        assertTrue(shown.contains("Your automaticity is much lower than your average.\nTip: "));
    }

    @Test
    public void tipsAverageMentalAndPhysicalResultsEachOverTheirOwnCount() throws Exception {
        String uid = storeFreshUser();
        // Two full sets plus one extra physical set. Mental goal setting gives (2+4)/2 = 3, and
        // Memory Game gives (40+60+80)/3 = 60. Each kind is divided by its own count.
        saveResult(uid, 2, 40, "01-05-2020", "09:00");
        saveResult(uid, 4, 60, "02-05-2020", "09:00");
        new PhysicalTestFunctions().addPhysicalTests(uid, "80", "80", "80", "80", "80", "03-05-2020", "09:00");

        // Built without an Intent, so the screen takes its user from the local table written by
        // storeFreshUser.
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class).setup().get();
        TextView text = tips.findViewById(R.id.textTips);
        TestSupport.await(20, () -> text.getText().toString().contains("Fourth Test average"));
        String shown = text.getText().toString();
        assertTrue(shown, shown.contains("Goal setting average: 3\nLast Score:4"));
        assertTrue(shown, shown.contains("Memory Game average: 60\nLast Score:80"));
    }

    @Test
    public void graphsAndTipsWarnWithFewerThanTwoResults() throws Exception {
        String uid = storeFreshUser();
        saveResult(uid, 4, 40, "01-04-2020", "08:00");

        MentalGraphActivity mental = Robolectric.buildActivity(MentalGraphActivity.class).setup().get();
        awaitWarning();
        // With one result, the graph adds no series.
        assertEquals(0, ((GraphView) mental.findViewById(R.id.graph)).getSeries().size());

        // reset clears the latest dialog, so the next wait matches only the warning of the screen
        // built next.
        ShadowAlertDialog.reset();
        PhysicalGraphActivity physical = Robolectric.buildActivity(PhysicalGraphActivity.class).setup().get();
        awaitWarning();
        assertEquals(0, ((GraphView) physical.findViewById(R.id.physicalGraph)).getSeries().size());

        ShadowAlertDialog.reset();
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class).setup().get();
        awaitWarning();
        // With one result, no average is shown.
        assertFalse(((TextView) tips.findViewById(R.id.textTips)).getText().toString().contains("average"));
    }

    /** Home screen of the logged-in demo user. */
    private MainActivity home() {
        // The demo user is added only when the table is empty, so a user stored by storeFreshUser
        // is kept for its home screen.
        if (new MySQLiteHelper(app).getRowCount() == 0) {
            TestSupport.storeDemoUser();
        }
        prefs().edit().putString("loggedIn", "true").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Picks an item of the activity's options menu and returns the activity it started. */
    private static Intent selectMenuItem(Activity activity, int itemId) {
        RoboMenu menu = new RoboMenu(activity);
        // The menu is inflated into a RoboMenu first. Selection must report the item as handled
        // and start an activity.
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        assertTrue(activity.onOptionsItemSelected(item));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * Clicks the button, asserts that it started an activity and returns that Intent.
     */
    private static Intent click(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Stores a local user whose uid has no results on the server yet. */
    private String storeFreshUser() {
        // The uid falls between 1,000,000 and 1,000,999,999. It stays within int range and well
        // above the demo uid "1".
        String uid = String.valueOf(1_000_000 + new Random().nextInt(1_000_000_000));
        MySQLiteHelper db = new MySQLiteHelper(app);
        // The local user tables are cleared first, so this user is the only one stored.
        db.resetUserTables();
        // The uid in the email keeps each fresh user's address distinct.
        db.addUser("Graph", "GU", "graph-" + uid + "@msmas.example", "graph", uid, 2, 1995, 11, 4, 8, "Tennis", 3,
                "2016-02-01 10:00:00");
        prefs().edit().putString("loggedIn", "true").commit();
        return uid;
    }

    /** Saves one mental and one physical result on the server, every mental score = m, every physical score = p. */
    private static void saveResult(String uid, int m, int p, String date, String time) throws Exception {
        String ms = String.valueOf(m);
        String ps = String.valueOf(p);
        // The eight mental scores all get m and the five physical scores all get p. Each call must
        // report success 1.
        assertEquals(1, new MentalSurveyFunctions()
                .addMentalSurvey(uid, ms, ms, ms, ms, ms, ms, ms, ms, date, time).getInt("success"));
        assertEquals(1, new PhysicalTestFunctions()
                .addPhysicalTests(uid, ps, ps, ps, ps, ps, date, time).getInt("success"));
    }

    private static List<Double> yValues(Series<?> series) {
        List<Double> ys = new ArrayList<>();
        // Reads the points the series returns for x from 0 to 10, in iteration order.
        Iterator<? extends DataPointInterface> it = series.getValues(0, 10);
        while (it.hasNext()) {
            ys.add(it.next().getY());
        }
        return ys;
    }

    private static void awaitWarning() throws Exception {
        TestSupport.await(20, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The message is a CharSequence and passes through String.valueOf, so a missing
            // message becomes "null" and does not match.
            return dialog != null && WARNING.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }

    private int count(String table) {
        SQLiteDatabase db = new MySQLiteHelper(app).getReadableDatabase();
        // The row count comes from the cursor. The cursor and the database are closed either way.
        try (Cursor c = db.rawQuery("SELECT * FROM " + table, null)) {
            return c.getCount();
        } finally {
            db.close();
        }
    }
}
