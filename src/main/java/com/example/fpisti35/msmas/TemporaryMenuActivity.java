package com.example.fpisti35.msmas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Menu screen that opens each test screen directly. One listener serves all seven buttons and
 * picks the target screen by view ID in onClick.
 */
public class TemporaryMenuActivity extends ActionBar implements View.OnClickListener {

    //declare widgets
    Button btnMentalSurvey,btnMemoryGame,btnFirstActivity,btnSecondActivity,btnThirdActivity,btnFourthActivity,btnSaveResults;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views to
        // attach listeners to.
        setContentView(R.layout.activity_temporary_menu);

        // find the mental survey button by ID
        btnMentalSurvey = (Button) findViewById(R.id.btnMentalSurvey);
        // register this class as an OnClickListener
        btnMentalSurvey.setOnClickListener(this);

        // find the memory button by ID
        btnMemoryGame = (Button) findViewById(R.id.btnMemoryGame);
        // register this class as an OnClickListener
        btnMemoryGame.setOnClickListener(this);

        // find the first activity button by ID
        btnFirstActivity = (Button) findViewById(R.id.btnFirstActivity);
        // register this class as an OnClickListener
        btnFirstActivity.setOnClickListener(this);

        // find the Bluetooth scan button by ID
        btnSecondActivity = (Button) findViewById(R.id.btnSecondActivity);
        // register this class as an OnClickListener
        btnSecondActivity.setOnClickListener(this);

        // find the third activity button by ID
        btnThirdActivity = (Button) findViewById(R.id.btnThirdActivity);
        // register this class as an OnClickListener
        btnThirdActivity.setOnClickListener(this);

        // find the fourth activity button by ID
        btnFourthActivity = (Button) findViewById(R.id.btnFourthActivity);
        // register this class as an OnClickListener
        btnFourthActivity.setOnClickListener(this);

        // find the save result button by ID
        btnSaveResults = (Button) findViewById(R.id.btnSaveResults);
        // register this class as an OnClickListener
        btnSaveResults.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Dispatch is by view ID, so a view whose ID matches none of the branches does nothing
        // when clicked.
        int id = v.getId();

        if (id == R.id.btnMentalSurvey) {
            // open the mental survey
            Intent mental = new Intent(v.getContext(), MentalSurveyActivity.class);
            startActivity(mental);
            // overridePendingTransition has to come right after startActivity to apply to that
            // transition. Every branch uses the same left/right slide pair.
            overridePendingTransition(R.anim.left, R.anim.right);
        }
        else if (id == R.id.btnMemoryGame) {
            // open the memory game
            Intent memory = new Intent(v.getContext(), MemoryTestActivity.class);
            startActivity(memory);
            overridePendingTransition(R.anim.left, R.anim.right);
        }
        else if (id == R.id.btnFirstActivity) {
            // open the first activity
            Intent first = new Intent(v.getContext(), FirstActivity.class);
            startActivity(first);
            overridePendingTransition(R.anim.left, R.anim.right);
        }
        else if (id == R.id.btnSecondActivity) {
            // open the Bluetooth scan screen
            Intent second = new Intent(v.getContext(), ScanBluetoothActivity.class);
            startActivity(second);
            overridePendingTransition(R.anim.left, R.anim.right);
        }
        else if (id == R.id.btnThirdActivity) {
            // open the third activity
            Intent third = new Intent(v.getContext(), ThirdActivity.class);
            startActivity(third);
            overridePendingTransition(R.anim.left, R.anim.right);
        }
        else if (id == R.id.btnFourthActivity) {
            // open the fourth activity
            Intent fourth = new Intent(v.getContext(), FourthActivity.class);
            startActivity(fourth);
            overridePendingTransition(R.anim.left, R.anim.right);
        }
        else if (id == R.id.btnSaveResults) {
            // open the save results screen
            Intent saveResults = new Intent(v.getContext(), SaveActivity.class);
            startActivity(saveResults);
            overridePendingTransition(R.anim.left, R.anim.right);
        }
    }
}
