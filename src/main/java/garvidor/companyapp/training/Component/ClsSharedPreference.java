/*
 * Wraps the app's private preferences file "garvidor", storing and reading the update text under
 * one key; every instance works on the same file.
 */
package garvidor.companyapp.training.Component;

import android.content.Context;
import android.content.SharedPreferences;

public class ClsSharedPreference {
    private static final String VERSION_TEXT = "VERSION_TEXT"; //متن آپدیت
    private final SharedPreferences preferences;

    public ClsSharedPreference(Context context) {
        preferences = context.getSharedPreferences("garvidor", Context.MODE_PRIVATE);
    }

    public String getVERSION_TEXT() {
        // Gives "" when no text has been stored yet.
        return preferences.getString(VERSION_TEXT, "");
    }

    public void setVERSION_TEXT(String versionText) {
        // apply updates the in-memory copy at once and writes to disk later, so a getVERSION_TEXT
        // straight after already sees the new text.
        preferences.edit().putString(VERSION_TEXT, versionText).apply();
    }
}
