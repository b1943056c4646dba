/*
 * Validates user input. Each check shows an alert through DialogUtils for the first rule it breaks
 * and returns false, or returns true with no dialog. Text is trimmed before every test.
 * isSignUpComplete instead inspects a database snapshot and shows nothing.
 */
package com.miralia.conafut2019.Utils;

import android.app.Activity;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.miralia.conafut2019.R;

import java.util.regex.Pattern;

/**
 * The {@code FieldValidator} class validates user text input and provides corresponding error messages.
 *
 */

public class FieldValidator {

    public static boolean passwordInput(Activity context, EditText pass) {

        // Trimming first means only inner spaces fail here. For example, "  abc12 " trims to
        // "abc12", five characters, and then fails the length check.
        if(pass.getText().toString().trim().contains(" ")) { // Password can't have space
            DialogUtils.show(context, R.string.errorPassSpace);
            return false;
        }

        if (pass.getText().toString().trim().length() < 6) { // 6 length password
            DialogUtils.show(context, R.string.invalidPass);
            return false;
        }

        return true;
    }

    public static boolean confirmPassword(Activity context, EditText pass1, EditText pass2) {

        if (!pass1.getText().toString().trim().equals(pass2.getText().toString().trim())) { // Must be equal
            DialogUtils.show(context, R.string.differentPass);
            return false;
        }

        return true;
    }

    public static boolean emailInput(Activity context, EditText email) {

        if(email.getText().toString().trim().contains(" ")) { // Email can't have space
            DialogUtils.show(context, R.string.errorEmailSpace);
            return false;
        }

        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

        if (!pattern.matcher(email.getText().toString().trim()).matches()) { // Valid email
            DialogUtils.show(context, R.string.invalidEmail);
            return false;
        }

        return true;
    }

    public static boolean termsCheckBox(Activity context, boolean isChecked) {
        if(!isChecked) {
            DialogUtils.show(context, R.string.acceptTermsCheckBox);
            return false;
        }

        return true;
    }

    /**
     * Returns false when name, role or company is missing or equals the empty string; a non-string
     * value such as a number passes.
     */
    public static boolean isSignUpComplete(DataSnapshot ds) {
        if (ds.child("name").getValue() == null || ds.child("role").getValue() == null ||
                ds.child("name").getValue().equals("") || ds.child("role").getValue().equals("") ||
                ds.child("company").getValue() == null || ds.child("company").getValue().equals(""))
            return false;
        else
            return true;
    }
}
