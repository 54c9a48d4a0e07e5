package com.SelneTix.tools;

import android.util.Patterns;

public class EmailUtils {

    /**
     * True when the text has the form of an e-mail address.
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
