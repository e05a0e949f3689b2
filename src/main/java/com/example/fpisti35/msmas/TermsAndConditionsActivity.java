/*
 * Fills the info-text layout with the terms and conditions string resource; UserManualActivity
 * uses the same layout with a different string.
 */
package com.example.fpisti35.msmas;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Text screen that shows the terms and conditions.
 */
public class TermsAndConditionsActivity extends ActionBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_text);

        TextView textInfo = (TextView) findViewById(R.id.textInfo);
        textInfo.setText(getResources().getString(R.string.terms_and_conditions));
    }
}
