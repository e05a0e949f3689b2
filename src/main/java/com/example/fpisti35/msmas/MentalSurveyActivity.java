/*
 * Runs a multiple-choice questionnaire one dialog at a time, then turns the answers into eight
 * scale scores, saves them and opens FirstActivity. The shared counter is the index of the
 * question on screen. startSurvey shows the question at that index, nextQuestion advances it only
 * after a choice, and cancelActivity either resets it or shows the current question again. When
 * counter reaches the number of questions, a finish dialog leads to scoreCounting. mScreenWidth,
 * preferenceEditor and the KEY_ constants come from the superclass.
 */
package com.example.fpisti35.msmas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MentalSurveyActivity extends ActionBar implements View.OnClickListener{

    Button btnStartSurvey, btnCancelSurvey, btnManualMentalSurvey;
    TextView textShortDescription;
    /**
     * Index of the question being asked, which also equals the number already answered. It is
     * reset to 0 by the Yes button of cancelActivity and by the Cancel button of the finish
     * dialog.
     */
    Integer counter = 0;

    Integer goalSetting, automaticity, emotionalControl;
    Integer imagery, activation, selfTalk;
    Integer relaxation, attentionalControl;

    String[] questions;
    /**
     * One slot per question. A slot holds 1 to 5 once answered and 0 while its question waits for
     * a choice; scoreCounting reads slots 0 to 31.
     */
    Integer[] answer;

    /**
     * Labels for the single-choice list; the chosen index 0..4 is stored as 1..5, so "4: often" at
     * index 3 is stored as 4.
     */
    final CharSequence[] items = {"1: never", "2: seldom","3: cannot decide","4: often", "5: always"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mental_survey);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_action_diving);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        btnStartSurvey = (Button) findViewById(R.id.btnStartSurvey);
        btnStartSurvey.setOnClickListener(this);
        btnCancelSurvey = (Button) findViewById(R.id.btnCancelSurvey);
        btnCancelSurvey.setOnClickListener(this);
        btnManualMentalSurvey = (Button) findViewById(R.id.btnManualMentalSurvey);
        btnManualMentalSurvey.setOnClickListener(this);

        textShortDescription = (TextView) findViewById(R.id.textShortDescription);
        textShortDescription.setText(getResources().getString(R.string.mentalShortDesc));

        questions = getResources().getStringArray(R.array.questions);
        // Sized for the 32 items scoreCounting reads, whatever the length of the questions array.
        answer = new Integer[32];

        LinearLayout spotLayout = (LinearLayout)findViewById(R.id.spotLayout);
        // With testNumber 0, the loop below paints spot 0 dark and spots 1 to 5 light, because i
        // <= testNumber holds only for i = 0.
        Integer testNumber = 0;

        for (int i= 0;i<6;i++) {
            ImageView image = new ImageView(this);
            if(i <= testNumber) {
                image.setImageResource(R.drawable.dark_spots);
            } else {
                image.setImageResource(R.drawable.light_spots);
            }
            spotLayout.addView(image);
        }

        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.brain);
        // Square image one fifth of the screen width; with integer division, 1080 px gives 216 x
        // 216.
        Bitmap bMapScaled = Bitmap.createScaledBitmap(b, mScreenWidth / 5, mScreenWidth/5, true);
        ImageView image = (ImageView) findViewById(R.id.imageBrain);
        image.setImageBitmap(bMapScaled);
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnStartSurvey) {
            startSurvey();
        } else if (id == R.id.btnCancelSurvey) {
            cancelActivity();
        } else if (id == R.id.btnManualMentalSurvey) {
            displayMentalManual();
        }
    }

    public void displayMentalManual() {
        AlertDialog.Builder manual = new AlertDialog.Builder(this);
        manual.setTitle("User manual");
        manual.setMessage(getResources().getString(R.string.mentalManual));
        manual.setCancelable(true);
        manual.setPositiveButton(
                "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = manual.create();
        alert.show();
    }

    public void cancelActivity() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cancel");
        builder.setMessage("If you cancel the whole process will start again");
        builder.setCancelable(true);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        counter = 0;
                        Intent mentalCancel = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(mentalCancel);
                        overridePendingTransition(R.anim.left, R.anim.right);
                    }
                });

        builder.setNeutralButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Reopens the current question only while one is left, so this button
                        // never shows the finish dialog.
                        if(counter < questions.length){
                            startSurvey();
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void startSurvey(){
        if (counter < questions.length){
            Log.d("Questions", questions[counter]);

            // Reset to 0 each time the dialog is shown, so nextQuestion can tell whether an item
            // was picked in this showing.
            answer[counter] = 0;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            TextView textView = new TextView(this);
            // The dimension comes back in pixels, and dividing by density gives the value
            // setTextSize treats as sp; 40 px at density 2.0 becomes 20.
            textView.setTextSize((int) (getResources().getDimension(R.dimen.title_size) / getResources().getDisplayMetrics().density));
            // Padding of one hundredth of the screen width on each side, 10 px on a 1080 px
            // screen.
            textView.setPadding(mScreenWidth/100,mScreenWidth/100,mScreenWidth/100,mScreenWidth/100);
            textView.setText(String.valueOf(counter + 1) + ", " + questions[counter]);
            builder.setCustomTitle(textView);

            // -1 starts with nothing checked, so pressing Next without a tap leaves
            // answer[counter] at 0.
            builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Shifts the 0-based list index to the 1-to-5 score.
                    answer[counter] = item+1;
                }

            });

            builder.setPositiveButton(
                    "Next",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            nextQuestion();
                        }
                    });

            builder.setNeutralButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            cancelActivity();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else if (counter == questions.length) {

            new AlertDialog.Builder(this)
                    .setTitle("Finished")
                    .setMessage("Congratulation, you have finished the mental survey!")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            scoreCounting();
                        }
                    })
                    .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only resets counter and shows nothing more, so the survey restarts
                            // from the first question on the next Start press.
                            counter = 0;
                        }
                    })
                    .show();
        }
    }

    private void nextQuestion(){

        // A value of 0 means no item was chosen, so the same question is shown again instead of
        // advancing.
        if(answer[counter] > 0){

            Log.d("Answer number",String.valueOf(answer[counter]));
            counter++;

            startSurvey();
        } else {
            Toast.makeText(this,"Must select one!",Toast.LENGTH_SHORT).show();
            startSurvey();
        }
    }

    private void scoreCounting(){
        // Each of the eight scales sums four answers, and every index from 0 to 31 is used exactly
        // once. With answers of 1 to 5, each scale lies between 4 and 20.
        goalSetting = answer[1] + answer[9] + answer[14] + answer[18];
        automaticity = answer[5] + answer[20] + answer[23] + answer[29];
        // Terms written as (answer * -1) + 6 are reverse-scored, mapping 1..5 to 5..1. Answers 5,
        // 4, 2, 3 at indices 8, 17, 21, 25 give 1 + 2 + 4 + 3 = 10.
        emotionalControl = ((answer[8] * -1) + 6) + ((answer[17] * -1) + 6) + ((answer[21] * -1) + 6) + answer[25];
        imagery = answer[2] + answer[11] + answer[27] + answer[31];
        activation = answer[3] + ((answer[10] * -1) + 6) + answer[15] + ((answer[24] * -1) + 6);
        selfTalk = answer[4] + answer[12] + answer[19] + answer[28];
        relaxation = answer[0] + answer[6] + answer[13] + answer[22];
        attentionalControl = answer[7] + ((answer[16] * -1) + 6) + answer[26] + answer[30];

        Log.d(KEY_GOALSETTING,String.valueOf(goalSetting));
        Log.d(KEY_AUTOMATICITY,String.valueOf(automaticity));
        Log.d(KEY_EMOTIONAL,String.valueOf(emotionalControl));
        Log.d(KEY_IMAGERY,String.valueOf(imagery));
        Log.d(KEY_ACTIVATION,String.valueOf(activation));
        Log.d(KEY_SELFTALK,String.valueOf(selfTalk));
        Log.d(KEY_RELAXATION,String.valueOf(relaxation));
        Log.d(KEY_ATTENTIONAL,String.valueOf(attentionalControl));

        // Scores are stored under the KEY_ constants and committed before FirstActivity opens.
        preferenceEditor.putInt(KEY_GOALSETTING,goalSetting);
        preferenceEditor.putInt(KEY_AUTOMATICITY,automaticity);
        preferenceEditor.putInt(KEY_EMOTIONAL,emotionalControl);
        preferenceEditor.putInt(KEY_IMAGERY,imagery);
        preferenceEditor.putInt(KEY_ACTIVATION,activation);
        preferenceEditor.putInt(KEY_SELFTALK,selfTalk);
        preferenceEditor.putInt(KEY_RELAXATION,relaxation);
        preferenceEditor.putInt(KEY_ATTENTIONAL,attentionalControl);

        preferenceEditor.commit();

        Intent first = new Intent(getApplicationContext(), FirstActivity.class);
        startActivity(first);

        overridePendingTransition(R.anim.left, R.anim.right);
    }
}
