/*
 * Drives the home screen, its options menu, the mental survey, the task intro screens and the test
 * menu through Robolectric. It checks which screen each button or menu item starts, and what each
 * dialog shows. The survey tests answer all 32 question dialogs one at a time. They then read the
 * eight subscale totals the survey stores in the shared preferences file. The intro test runs one
 * table of expected spots, pictures, manual texts and cancel buttons over each task screen,
 * setting the "btDevice" preference before each screen is built.
 */
package com.example.fpisti35.msmas;

import static com.example.fpisti35.msmas.TestSupport.prefs;
import static com.example.fpisti35.msmas.TestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, options menu, mental survey, task intro screens and the test menu. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The expected greeting has two spaces before the stored first name, and the match must be
     * exact.
     */
    @Test
    public void homeGreetsTheUserAndOpensSurveyGraphsAndTips() {
        MainActivity home = loggedInHome();

        assertEquals("Welcome  Demo", text(home, R.id.textwelcome));
        assertOpens(home, R.id.btnSurvey, MentalSurveyActivity.class);
        assertOpens(home, R.id.btnGraphs, MentalGraphActivity.class);
        assertOpens(home, R.id.btnTips, TipsActivity.class);
    }

    @Test
    public void optionsMenuOpensEachScreenShowsContactsAndExits() {
        MainActivity home = loggedInHome();
        // RoboMenu is filled by the activity's own onCreateOptionsMenu, so findItem below returns
        // the real menu items.
        Menu menu = new RoboMenu(home);
        assertTrue(home.onCreateOptionsMenu(menu));

        assertEquals(ChangePasswordActivity.class.getName(),
                select(home, menu, R.id.action_change_password).getComponent().getClassName());
        assertEquals(EditUserActivity.class.getName(),
                select(home, menu, R.id.action_edit_user_details).getComponent().getClassName());

        Intent terms = select(home, menu, R.id.action_terms_conditions_sub);
        assertEquals(TermsAndConditionsActivity.class.getName(), terms.getComponent().getClassName());
        // The info screen is built with the intent the menu produced, so whatever that intent
        // carries reaches it. Its text must equal the terms string resource.
        Activity termsScreen = Robolectric.buildActivity(TermsAndConditionsActivity.class, terms).setup().get();
        assertEquals(termsScreen.getString(R.string.terms_and_conditions), text(termsScreen, R.id.textInfo));

        Intent manual = select(home, menu, R.id.action_user_manual_sub);
        assertEquals(UserManualActivity.class.getName(), manual.getComponent().getClassName());
        Activity manualScreen = Robolectric.buildActivity(UserManualActivity.class, manual).setup().get();
        assertEquals(manualScreen.getString(R.string.user_manual), text(manualScreen, R.id.textInfo));

        // Contacts starts no activity; it shows an alert dialog titled "Contacts" instead.
        assertTrue(home.onOptionsItemSelected(menu.findItem(R.id.action_contacts_sub)));
        AlertDialog contacts = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(contacts.isShowing());
        assertEquals("Contacts", shadowOf(contacts).getTitle().toString());

        // Exit both finishes the home screen and starts the system home intent.
        Intent exit = select(home, menu, R.id.action_exit_sub);
        assertTrue(home.isFinishing());
        assertEquals(Intent.ACTION_MAIN, exit.getAction());
        assertTrue(exit.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void surveyAsksEveryQuestionStoresTheScoresAndOpensTheFirstTest() {
        MentalSurveyActivity survey = Robolectric.buildActivity(MentalSurveyActivity.class).setup().get();
        survey.findViewById(R.id.btnStartSurvey).performClick();

        // Pressing Next with nothing chosen shows a toast and a new dialog for question 1, not the
        // same dialog again.
        AlertDialog unanswered = ShadowAlertDialog.getLatestAlertDialog();
        press(unanswered, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Must select one!", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != unanswered && again.isShowing());
        assertTrue(questionTitle(again).startsWith("1, "));

        String[] questions = survey.getResources().getStringArray(R.array.questions);
        // The question array must hold exactly 32 items, and each dialog title is the 1-based
        // number, a comma and the question text.
        assertEquals(32, questions.length);
        for (int i = 0; i < 32; i++) {
            assertEquals((i + 1) + ", " + questions[i], questionTitle(ShadowAlertDialog.getLatestAlertDialog()));
            answer(5);
        }
        finishSurvey(survey);

        // Every answer is 5, so a reversed item counts 6 - 5 = 1 instead of 5, which is why
        // several totals fall below 20.
        assertScores(20, 20, 8, 20, 12, 20, 20, 16);
    }

    @Test
    public void surveyScoresReverseTheNegativelyWordedItems() {
        MentalSurveyActivity survey = Robolectric.buildActivity(MentalSurveyActivity.class).setup().get();
        survey.findViewById(R.id.btnStartSurvey).performClick();
        // Question i is answered (i % 5) + 1; items 8, 10, 16, 17, 21 and 24 count as 6 minus the answer.
        for (int i = 0; i < 32; i++) {
            // For example, item 10 (i = 9) gets answer 9 % 5 + 1 = 5 and counts 1, while item 16
            // (i = 15) gets answer 1 and counts 5.
            answer(i % 5 + 1);
        }
        finishSurvey(survey);

        assertScores(16, 11, 10, 10, 11, 17, 10, 10);
    }

    /**
     * Each row of the table is one intro screen. ThirdActivity appears twice because the
     * "btDevice" flag picks which manual string it shows.
     */
    @Test
    public void taskIntrosShowPlacePictureManualAndCancelHome() {
        Object[][] screens = {
                // screen, dark spots, picture, manual button, manual text, cancel button, band
                {MentalSurveyActivity.class, 1, R.id.imageBrain, R.id.btnManualMentalSurvey,
                        R.string.mentalManual, R.id.btnCancelSurvey, false},
                {FirstActivity.class, 2, R.id.imageCircle, R.id.btnManualFirstActivity,
                        R.string.firstTaskManual, R.id.btnCancelFirstActivity, false},
                {SecondActivity.class, 3, R.id.imageFlamingo, R.id.btnManualSecondActivity,
                        R.string.secondTaskManual, R.id.btnCancelSecondActivity, false},
                {ThirdActivity.class, 4, R.id.imageRunningOnTheSpot, R.id.btnManualThirdActivity,
                        R.string.thirdTaskManualWhBT, R.id.btnCancelThirdActivity, false},
                {ThirdActivity.class, 4, R.id.imageRunningOnTheSpot, R.id.btnManualThirdActivity,
                        R.string.thirdTaskManual, R.id.btnCancelThirdActivity, true},
                {FourthActivity.class, 6, R.id.imageSquat, R.id.btnManualFourthActivity,
                        R.string.fourthTaskManual, R.id.btnCancelFourthActivity, false},
        };
        for (Object[] s : screens) {
            // The flag is committed before the screen is built, so the screen sees it while it is
            // created.
            prefs().edit().putBoolean("btDevice", (Boolean) s[6]).commit();
            @SuppressWarnings("unchecked")
            Activity intro = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
            String name = intro.getClass().getSimpleName();

            LinearLayout spots = intro.findViewById(R.id.spotLayout);
            // Every intro has six progress spots, whatever its position in the sequence.
            assertEquals(name, 6, spots.getChildCount());
            for (int i = 0; i < 6; i++) {
                // The first s[1] spots are dark and the rest light; for SecondActivity with 3,
                // spots 0 to 2 are dark and 3 to 5 light.
                int expected = i < (Integer) s[1] ? R.drawable.dark_spots : R.drawable.light_spots;
                ImageView spot = (ImageView) spots.getChildAt(i);
                // The spot is compared by the drawable resource it was created from, since
                // drawables cannot be compared directly.
                assertEquals(name + " spot " + i, expected, shadowOf(spot.getDrawable()).getCreatedFromResId());
            }

            ImageView picture = intro.findViewById((Integer) s[2]);
            assertTrue(name, picture.getDrawable() instanceof BitmapDrawable);
            assertNotNull(name, ((BitmapDrawable) picture.getDrawable()).getBitmap());

            intro.findViewById((Integer) s[3]).performClick();
            assertEquals(name, intro.getString((Integer) s[4]),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            // Cancel asks for confirmation first, and only the positive button returns to
            // MainActivity.
            intro.findViewById((Integer) s[5]).performClick();
            press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
            Intent home = shadowOf(intro).getNextStartedActivity();
            assertNotNull(name, home);
            assertEquals(name, MainActivity.class.getName(), home.getComponent().getClassName());
        }
    }

    @Test
    public void testMenuOpensEachTestScreen() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TemporaryMenuActivity.class);
        TemporaryMenuActivity menu = Robolectric.buildActivity(TemporaryMenuActivity.class, open).setup().get();

        assertOpens(menu, R.id.btnMentalSurvey, MentalSurveyActivity.class);
        assertOpens(menu, R.id.btnMemoryGame, MemoryTestActivity.class);
        assertOpens(menu, R.id.btnFirstActivity, FirstActivity.class);
        // The second-task button opens the Bluetooth scan screen, not SecondActivity itself.
        assertOpens(menu, R.id.btnSecondActivity, ScanBluetoothActivity.class);
        assertOpens(menu, R.id.btnThirdActivity, ThirdActivity.class);
        assertOpens(menu, R.id.btnFourthActivity, FourthActivity.class);
        assertOpens(menu, R.id.btnSaveResults, SaveActivity.class);
    }

    /**
     * Stores the demo user and sets "loggedIn" to the string "true" before the home screen is
     * built.
     */
    private static MainActivity loggedInHome() {
        TestSupport.storeDemoUser();
        prefs().edit().putString("loggedIn", "true").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fails with ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the button and takes the next recorded intent. If nothing was started, the failure
     * message names the expected screen.
     */
    private static void assertOpens(Activity activity, int button, Class<?> screen) {
        activity.findViewById(button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    /**
     * The item handler must report the item as handled, and it must start an activity.
     */
    private static Intent select(Activity activity, Menu menu, int item) {
        assertTrue(activity.onOptionsItemSelected(menu.findItem(item)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * The question text is held in a custom title view, not in the dialog's plain title.
     */
    private static String questionTitle(AlertDialog question) {
        return ((TextView) shadowOf(question).getCustomTitleView()).getText().toString();
    }

    /** Picks answer 1-5 in the question on show, then presses Next. */
    private static void answer(int value) {
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = question.getListView();
        // Answers 1 to 5 map to list positions 0 to 4, so answer(5) clicks position 4. The row
        // view is built from the adapter so the click listener receives a view.
        items.performItemClick(items.getAdapter().getView(value - 1, null, items), value - 1, value - 1);
        press(question, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * After the 32nd answer, a "Finished" dialog appears, and its positive button must start
     * FirstActivity.
     */
    private static void finishSurvey(MentalSurveyActivity survey) {
        AlertDialog finished = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Finished", shadowOf(finished).getTitle().toString());
        press(finished, DialogInterface.BUTTON_POSITIVE);
        Intent next = shadowOf(survey).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void assertScores(int goalSetting, int automaticity, int emotionalControl, int imagery,
            int activation, int selfTalk, int relaxation, int attentionalControl) {
        // A -1 default makes a missing key fail with the subscale's name, instead of matching a
        // stored 0.
        SharedPreferences p = prefs();
        assertEquals("goalSetting", goalSetting, p.getInt("goalSetting", -1));
        assertEquals("automaticity", automaticity, p.getInt("automaticity", -1));
        assertEquals("emotionalControl", emotionalControl, p.getInt("emotionalControl", -1));
        assertEquals("imagery", imagery, p.getInt("imagery", -1));
        assertEquals("activation", activation, p.getInt("activation", -1));
        assertEquals("selfTalk", selfTalk, p.getInt("selfTalk", -1));
        assertEquals("relaxation", relaxation, p.getInt("relaxation", -1));
        assertEquals("attentionalControl", attentionalControl, p.getInt("attentionalControl", -1));
    }
}
