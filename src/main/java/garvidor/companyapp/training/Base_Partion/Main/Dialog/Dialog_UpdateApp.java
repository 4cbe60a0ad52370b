/*
 * Shows an update prompt whose release notes come from shared preferences and are rendered as rich
 * text. The user can download the package in the app, open the link in a browser, or decline;
 * declining or pressing back also closes the main activity. The in-app path runs
 * DownloadFileAsync: onPreExecute shows the progress dialog through showDialog, doInBackground
 * streams the URL into a fixed file and publishes percentages, and onPostExecute dismisses the
 * dialog and hands the file to the system installer through doInstall. contInst and
 * mProgressDialog are shared between the activity and the task, and onCreateDialog must build
 * mProgressDialog before any progress update arrives.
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
import android.view.WindowManager;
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
import garvidor.companyapp.training.Base_Partion.Main.Activity.Act_Main;
import garvidor.companyapp.training.Component.ClsSharedPreference;
import garvidor.companyapp.training.Component.Global;
import garvidor.companyapp.training.Component.RichText;
import garvidor.companyapp.training.R;

public class Dialog_UpdateApp extends AppCompatActivity {
    /**
     * Id passed to showDialog and dismissDialog; onCreateDialog builds a dialog only for this id
     * and returns null for any other.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0; //progress dialog download app from Server.
    @BindView(R.id.tvUpdate)
    public RichText tvUpdate;
    private String link_app; //url برنامه

    private String version_app;

    private String updatetext; //متن آپدیت
    /**
     * Set to this in onCreate; the image click listener, the failure toast and doInstall all use
     * it as their context.
     */
    private Context contInst;
    private ClsSharedPreference sharedPreferences;
    /**
     * Created by onCreateDialog and updated by onProgressUpdate, so it stays null until showDialog
     * has run.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Opens the APK with the package-archive MIME type so the system installer handles it; the
     * directory and name are joined with "/".
     */
    private void doInstall(String filePath, String fileName) {
        Intent intent ;
        Uri myUri ;

        // From Android N on, file URIs can't be handed to other apps, so a FileProvider content
        // URI is used and the receiving app is granted read access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            myUri = FileProvider.getUriForFile(contInst, "garvidor.companyapp.aln.provider", new File(filePath + "/" + fileName));

        } else {
            intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myUri = Uri.fromFile(new File(filePath + "/" + fileName));
        }
        intent.setDataAndType(myUri, "application/vnd.android.package-archive");
        contInst.startActivity(intent);
    }

    /**
     * Returns false at the first permission that is not granted. Below Android M, or when the
     * context or the array is null, it returns true without checking, because runtime permissions
     * only exist from M on.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_scale_in, R.anim.anim_scale_out);
        finish();
        Act_Main.getInstance().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_update_app);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Touching outside doesn't close the window, so the user must press a button or back.
        setFinishOnTouchOutside(false);
        // Binding must follow setContentView so tvUpdate and the click handlers resolve against
        // the inflated layout.
        ButterKnife.bind(this);
        contInst = this;
        link_app = getIntent().getStringExtra("link_app");
        version_app = getIntent().getStringExtra("version_app");
        sharedPreferences = new ClsSharedPreference(contInst);
        // The release notes come from shared preferences, not from the intent extras.
        updatetext = sharedPreferences.getVERSION_TEXT();

        tvUpdate.setRichText(updatetext, new RichText.OnRichTextImageClickListener() {
            @Override
            public void imageClicked(List<String> imageUrls, int position) {
                ArrayList<String> stringArrayList = new ArrayList<>();
                for (int i = 0; i < imageUrls.size(); i++) {
                    stringArrayList.add(imageUrls.get(i));
                }

                // A URL containing the marker "ThisIsVideo" opens the video player with the marker
                // stripped. Any other URL opens the picture viewer at the tapped position, with
                // the full list copied into an ArrayList for the extra.
                if (imageUrls.get(position).contains("ThisIsVideo")) {
                    Intent intent = new Intent(contInst, Act_VideoPlayer.class);
                    intent.putExtra("file_name", imageUrls.get(position).replace("ThisIsVideo", ""));
                    intent.putExtra("type", "online");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(contInst, Act_ShowPic_adpter.class);
                    intent.putExtra("img_count", imageUrls.size());
                    intent.putExtra("img_position", position);
                    intent.putStringArrayListExtra("img_url", stringArrayList);
                    startActivity(intent);
                }


            }
        });


        // Requests the storage, wake-lock and install permissions with request code 1 if any is
        // missing; the request is asynchronous, so onCreate doesn't wait for the answer.
        String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK, Manifest.permission.REQUEST_INSTALL_PACKAGES};
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
        // Orientation is locked to portrait only below Android O.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // showDialog calls this only the first time the id is used. The horizontal style lets
        // setProgress values from 0 to 100 fill a bar, and because the dialog can't be cancelled
        // it stays up until onPostExecute dismisses it.
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS: //we set this to 0
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("\u062f\u0631 \u062d\u0627\u0644 \u062f\u0627\u0646\u0644\u0648\u062f ...");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }
    }

    @OnClick(R.id.tvGetApp)
    public void tvGetApp() {
        // Starts the download of the stored link; the progress display and the install follow
        // through the task's callbacks.
        new DownloadFileAsync().execute(link_app);

    }

    @OnClick(R.id.tvGetApp_explorer)
    public void tvGetApp_explorer() {
        // Adds an http scheme when the link has none, so Uri.parse yields an absolute URI the
        // browser can open.
        if (!link_app.startsWith("http://") && !link_app.startsWith("https://"))
            link_app = "http://" + link_app;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_app));
        startActivity(browserIntent);
        // Only this activity closes here; the main activity stays open, unlike in tvNotdl and on
        // back.
        finish();
    }

    @OnClick(R.id.tvNotdl)
    public void tvNotdl() {
        finish();
        Act_Main.getInstance().finish();
    }

    /**
     * Takes the URL, reports progress as percentage strings, and returns the error text, or null
     * on success.
     */
    public class DownloadFileAsync extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... aurl) {
            int count;

            try {

                URL url = new URL(aurl[0]);
                URLConnection conexion = url.openConnection();
                conexion.connect();

                // The length reported by the server is the denominator for the progress
                // percentage.
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                // onPostExecute computes the same directory, so the installer opens the file
                // written here.
                String saveDir = Global.getProviderFindFile().getPathEnviroment().toString();
                File dir = new File(saveDir);

                dir.mkdirs();


                // The file name is fixed, and any earlier download is deleted so the stream starts
                // a fresh file.
                File file_apk = new File(dir, "aln.apk");
                if (file_apk.exists()) {
                    file_apk.delete();
                }

                OutputStream output = new FileOutputStream(file_apk);

                InputStream input = conexion.getInputStream();

                byte data[] = new byte[1024];

                long total = 0;

                // The percentage is computed in long before the cast, so total * 100 can't
                // overflow int on large files; for example, 512000 of 2048000 bytes gives 25.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                // The stream is flushed and closed before returning, so the file is complete when
                // onPostExecute starts the install.
                output.flush();

                output.close();
                input.close();


                // On success both activities are finished before onPostExecute runs; doInstall
                // still starts the installer through contInst with FLAG_ACTIVITY_NEW_TASK.
                Act_Main.getInstance().finish();
                finish();
            } catch (Exception e) {
                // Any exception is returned as text, so onPostExecute shows the failure toast
                // instead of installing.
                return e.toString();
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            // Runs on the UI thread and turns the published string back into an int for the bar.
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        public void onPostExecute(String error) {
            // The dialog is dismissed on both success and failure.
            dismissDialog(DIALOG_DOWNLOAD_PROGRESS);

            if (error != null) {
                Toast.makeText(contInst, R.string.download_failed, Toast.LENGTH_LONG).show();
                return;
            }

            String saveDir = Global.getProviderFindFile().getPathEnviroment().toString();

            doInstall(saveDir, "/aln.apk");
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The first showDialog call runs onCreateDialog, which creates mProgressDialog before
            // doInBackground publishes any progress.
            showDialog(DIALOG_DOWNLOAD_PROGRESS);

        }
    }
}
