package com.example.fpisti35.msmas;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Checks for the text fields of the forms. Each check returns whether the field is valid and puts
 * an error on the field when it is not.
 */
public class Validation {

    private static final String EMAIL_REGEX = "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$";
    private static final String YEAR_REGEX = "^\\d{4}$";
    private static final String MONTH_REGEX = "^\\d{1,2}$";

    private static final String REQUIRED_MSG = "required";
    private static final String EMAIL_MSG = "invalid email";
    private static final String YEAR_MSG = "invalid year, use YYYY";
    private static final String MONTH_MSG = "invalid month, use MM";

    public static boolean isEmailAddress(EditText editText, boolean required) {
        return isValid(editText, EMAIL_REGEX, EMAIL_MSG, required);
    }

    public static boolean isYearNumber(EditText editText, boolean required) {
        return isValid(editText, YEAR_REGEX, YEAR_MSG, required);
    }

    public static boolean isMonthNumber(EditText editText, boolean required) {
        return isValid(editText, MONTH_REGEX, MONTH_MSG, required);
    }

    // An empty field is valid only when it is not required; any text must match the pattern.
    public static boolean isValid(EditText editText, String regex, String errMsg, boolean required) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.length() == 0) {
            return !required || hasText(editText);
        }
        if (!Pattern.matches(regex, text)) {
            editText.setError(errMsg);
            return false;
        }
        return true;
    }

    public static boolean hasText(EditText editText) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.length() == 0) {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }
}
