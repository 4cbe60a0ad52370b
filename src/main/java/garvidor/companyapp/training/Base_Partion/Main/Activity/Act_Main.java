/*
 * Checks the server for a newer app version when the main screen is created and, if there is one,
 * opens an update prompt. onCreate records the activity in a static field for getInstance and runs
 * CheckVersionAsync on BASE_URL plus "version". The background step downloads and parses the JSON
 * and compares it with the installed version code. The UI-thread step then stores the update text
 * and starts one of two prompt activities, passing the link, version and type.
 */
package garvidor.companyapp.training.Base_Partion.Main.Activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.PackageInfoCompat;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import garvidor.companyapp.training.Base_Partion.Main.Dialog.Dialog_NewVersion;
import garvidor.companyapp.training.Base_Partion.Main.Dialog.Dialog_UpdateApp;
import garvidor.companyapp.training.Component.ClsSharedPreference;
import garvidor.companyapp.training.Component.Global;

public class Act_Main extends AppCompatActivity {
    /**
     * Holds the most recently created Act_Main so other screens can reach it through getInstance;
     * it stays null until the first onCreate.
     */
    private static Act_Main instance;

    public static Act_Main getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        new CheckVersionAsync().execute(Global.BASE_URL + "version");
    }

    //asks the server for the latest version: null when it can't be reached or is not newer than this one
    public class CheckVersionAsync extends AsyncTask<String, String, JSONObject> {

        @Override
        public JSONObject doInBackground(String... aurl) {
            try (InputStream input = new URL(aurl[0]).openStream()) {
                // The "\\A" delimiter matches only at the start of input, so next() returns the
                // whole body as one token; an empty body throws, which ends in the catch and gives
                // null.
                JSONObject latest = new JSONObject(new Scanner(input, "UTF-8").useDelimiter("\\A").next());
                long installed = PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(getPackageName(), 0));
                // For example, a server version_code of 2 against an installed 1 returns the JSON,
                // while 1 against 1 returns null.
                return latest.getLong("version_code") > installed ? latest : null;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(JSONObject latest) {
            if (latest == null) {
                return;
            }
            // The text is saved before the prompt starts, so it is already stored when that screen
            // opens.
            new ClsSharedPreference(Act_Main.this).setVERSION_TEXT(latest.optString("text"));
            String type = latest.optString("type");
            // Only the exact type "force" picks Dialog_UpdateApp; a missing type reads as ""
            // through optString and picks Dialog_NewVersion.
            Intent intent = new Intent(Act_Main.this, type.equals("force") ? Dialog_UpdateApp.class : Dialog_NewVersion.class);
            intent.putExtra("link_app", latest.optString("link_app"));
            intent.putExtra("version_app", latest.optString("version_app"));
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }
}
