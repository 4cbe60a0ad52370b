/*
 * Shows a dialog-styled activity that announces a new app version and offers to download and
 * install the update APK, open its link in a browser, or decline. Intent extras supply link_app,
 * version_app and type, while the change text comes from ClsSharedPreference and is shown as rich
 * text whose media taps open a video player or a picture viewer. A tap on tvGetApp runs
 * DownloadFileAsync, which shows a non-cancelable progress bar, writes aln.apk into the folder
 * from Global, and then calls doInstall. When type is "force", backing out or declining closes the
 * whole task through finishAffinity.
 */
package garvidor.companyapp.training.Base_Partion.Main.Dialog;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import garvidor.companyapp.training.Base_Partion.Act_ShowPic_adpter;
import garvidor.companyapp.training.Base_Partion.Act_VideoPlayer;
import garvidor.companyapp.training.Component.ClsSharedPreference;
import garvidor.companyapp.training.Component.Global;
import garvidor.companyapp.training.Component.RichText;
import garvidor.companyapp.training.R;

public class Dialog_NewVersion extends AppCompatActivity {
    /**
     * Id used by showDialog and dismissDialog; onCreateDialog creates the progress bar only for
     * this value.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    /**
     * type is never null after onCreate; only the value "force" changes behaviour.
     */
    private String link_app, updatetext, version_app, type;
    private ClsSharedPreference sharedPreferences;
    private Context contInst;
    /**
     * Created on the first showDialog call from onPreExecute, before the task publishes progress.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Opens the installer for path + "/" + fileName, through a FileProvider content URI with a
     * read grant on API 24 and up, or a file URI below that. The caller's leading "/" gives a
     * doubled separator, which java.io.File collapses.
     */
    private void doInstall(String path, String fileName) {
        Intent install;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install = new Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkURI = FileProvider.getUriForFile(
                    contInst,
                    "garvidor.companyapp.aln.provider",
                    new File(path + "/" + fileName));
            install.setDataAndType(apkURI, "application/vnd.android.package-archive");
        } else {
            install = new Intent(Intent.ACTION_VIEW)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setDataAndType(Uri.fromFile(new File(path + "/" + fileName)), "application/vnd.android.package-archive");
        }

        contInst.startActivity(install);

    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Filled by ButterKnife.bind from the layout, then used in onCreate to render the change text.
     */
    @BindView(R.id.tvUpdate)
    public RichText tvUpdate;


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // For a forced update, finishAffinity also closes the activities below this one in the
        // task, so the app can't be used without updating.
        if (type.equals("force")) {
            finishAffinity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_app);

        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        setFinishOnTouchOutside(false);
        ButterKnife.bind(Dialog_NewVersion.this);
        contInst = Dialog_NewVersion.this;
        link_app = getIntent().getStringExtra("link_app");
        version_app = getIntent().getStringExtra("version_app");
        // type is the only extra that gets a fallback, so the equals check in onBackPressed never
        // meets null.
        type = getIntent().getStringExtra("type");
        if (type == null) {
            type = "";
        }

        sharedPreferences = new ClsSharedPreference(Dialog_NewVersion.this);
        // The change text is read from preferences, not from the intent.
        updatetext = sharedPreferences.getVERSION_TEXT();

        tvUpdate.setRichText(updatetext, new RichText.OnRichTextImageClickListener() {
            @Override
            public void imageClicked(List<String> imageUrls, int clickedImagePosition) {
                // Copied into an ArrayList because putStringArrayListExtra needs that type.
                ArrayList<String> imageList = new ArrayList<>();
                for (int i = 0; i < imageUrls.size(); i++) {
                    imageList.add(imageUrls.get(i));
                }

                // Video entries carry the "ThisIsVideo" marker, which is stripped before the rest
                // is passed as file_name for online playback. Other entries open the picture
                // viewer at the tapped index with the whole list.
                if (imageUrls.get(clickedImagePosition).contains("ThisIsVideo")) {
                    Intent intent = new Intent(contInst, Act_VideoPlayer.class);
                    intent.putExtra("file_name", imageUrls.get(clickedImagePosition).replace("ThisIsVideo", ""));
                    intent.putExtra("type", "online");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(contInst, Act_ShowPic_adpter.class);
                    intent.putExtra("img_count", imageUrls.size());
                    intent.putExtra("img_position", clickedImagePosition);
                    intent.putStringArrayListExtra("img_url", imageList);
                    startActivity(intent);
                }

            }
        });

        // Requested together under code 1 when any is missing; no result is handled here, so the
        // buttons work either way.
        String[] allPermissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.REQUEST_INSTALL_PACKAGES};
        if (!hasPermissions(Dialog_NewVersion.this, allPermissions)) {
            ActivityCompat.requestPermissions(Dialog_NewVersion.this, allPermissions, 1);
        }


        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Stops at the first permission not granted. Below API 23, or with a null context or array, it
     * returns true without checking.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @OnClick(R.id.tvGetApp)
    public void tvGetApp() {
        new DownloadFileAsync().execute(link_app);
    }

    @OnClick(R.id.tvGetApp_explorer)
    public void tvGetApp_explorer() {
        if (!(link_app.startsWith("http://") || link_app.startsWith("https://"))) {
            link_app = "http://" + link_app;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_app));
        // The activity stays open after the browser starts.
        startActivity(intent);
    }

    @OnClick(R.id.tvNotdl)
    public void tvNotdl() {
        // Declining goes through onBackPressed, so a forced update also closes the app from this
        // button.
        onBackPressed();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("در حال دانلود ...");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Not cancelable, so the bar can't be dismissed while the update downloads.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }
    }

//DOWNLOAD APK
    public class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

        @Override
        public String doInBackground(String... aurl) {

            try {
                URL url = new URL(aurl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = connection.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                // download the file
                String folderName = Global.getProviderFindFile().getPathEnviroment().toString();
                File folder = new File(folderName);
                folder.mkdirs();

                File file_apk = new File(folder, "aln.apk");
                if (file_apk.exists())
                    file_apk.delete();

                OutputStream output = new FileOutputStream(file_apk);

                InputStream input = connection.getInputStream();

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                // Reads 1 KiB at a time, adding to total before it publishes progress and writes
                // the chunk.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                // The exception text tells onPostExecute to show the toast instead of installing.
                return e.toString();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            // Runs on the UI thread and parses the percentage string sent by publishProgress.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        public void onPostExecute(String error) {
            // Closes the bar opened in onPreExecute before either result path.
            dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
            if (error != null) {
                Toast.makeText(contInst, R.string.download_failed, Toast.LENGTH_LONG).show();
                return;
            }
            String folderName = Global.getProviderFindFile().getPathEnviroment().toString();
            // The same folder doInBackground wrote aln.apk to.
            doInstall(folderName, "/aln.apk");
        }
    }
}
