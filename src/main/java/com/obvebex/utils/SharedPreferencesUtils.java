/*
 * Wraps one private SharedPreferences file holding three strings. Every write uses commit, which
 * writes to disk before returning. Reads give empty text when a key is absent, so the contains
 * checks are what tell an empty value from a missing one.
 */
package com.obvebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last used login and password, and a login typed but not yet saved (the pre-login).
 */
public class SharedPreferencesUtils {

    private static final String PREFERENCES = "obvebex";
    private static final String LOGIN = "login";
    private static final String PASSWORD = "password";
    private static final String PRE_LOGIN = "pre_login";

    private SharedPreferences preferences;

    public SharedPreferencesUtils(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void saveCredntials(String login, String password) {
        // Both keys go in one commit, so they are stored together.
        preferences.edit().putString(LOGIN, login).putString(PASSWORD, password).commit();
    }

    /**
     * @return login and password, in that order
     */
    public String[] getCredentials() {
        return new String[] { preferences.getString(LOGIN, ""), preferences.getString(PASSWORD, "") };
    }

    public boolean isCredentialsSaved() {
        // Only the login key is checked; a saved empty login still counts.
        return preferences.contains(LOGIN);
    }

    public void savePreLogin(String login) {
        preferences.edit().putString(PRE_LOGIN, login).commit();
    }

    public String getPreLogin() {
        return preferences.getString(PRE_LOGIN, "");
    }

    public boolean isPreLoginSaved() {
        return preferences.contains(PRE_LOGIN);
    }

    public void deletePreLogin() {
        // After removal, getPreLogin gives empty text and isPreLoginSaved gives false.
        preferences.edit().remove(PRE_LOGIN).commit();
    }
}
