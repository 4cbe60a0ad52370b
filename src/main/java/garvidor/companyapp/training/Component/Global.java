/*
 * Holds the server addresses the app builds its requests from, and the folder that downloads go
 * into.
 */
package garvidor.companyapp.training.Component;

import android.os.Environment;

import java.io.File;

public class Global {
    //the app's server: the setting garvidor.server, by default the stand-in in stubs/ on this machine
    public static final String BASE_URL = System.getProperty("garvidor.server", "http://127.0.0.1:8754/");
    public static final String BASE_GARVIDOR_PDF = BASE_URL + "files/pdfReader.apk";

    public static ProviderFindFile getProviderFindFile() {
        // Returns a new holder on each call; it keeps no state.
        return new ProviderFindFile();
    }

    //the app's download folder, which the FileProvider's paths cover
    public static class ProviderFindFile {
        public File getPathEnviroment() {
            return new File(Environment.getExternalStorageDirectory(), "Garvidor");
        }
    }
}
