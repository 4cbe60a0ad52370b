/*
 * Robolectric tests run the app end to end against StubServer. Most tests start the server with a
 * given update type and version code. They then launch Act_Main or a prompt directly and check the
 * intents it started, the stored text, the spans and the downloaded files. AsyncTask work runs
 * inline, set up before each test, so network results are in place by the time setup returns. The
 * server is stopped after every test so the next one can bind the same port.
 */
package garvidor.companyapp.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import garvidor.companyapp.training.Base_Partion.Act_ShowPic_adpter;
import garvidor.companyapp.training.Base_Partion.Act_VideoPlayer;
import garvidor.companyapp.training.Base_Partion.Main.Activity.Act_Main;
import garvidor.companyapp.training.Base_Partion.Main.Dialog.Dialog_DownloadPdfReader;
import garvidor.companyapp.training.Base_Partion.Main.Dialog.Dialog_NewVersion;
import garvidor.companyapp.training.Base_Partion.Main.Dialog.Dialog_UpdateApp;
import garvidor.companyapp.training.Component.ClsSharedPreference;
import garvidor.companyapp.training.Component.Global;
import garvidor.companyapp.training.Component.RichText;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The base that the stub's /version answer uses for every picture, video and APK link.
     */
    private static final String FILES = Global.BASE_URL + "files/";
    private HttpServer server;

    @Before
    public void runAsyncTasksInPlace() {
        // Running each AsyncTask's background part at once on the calling thread lets the version
        // check, picture loads and downloads finish before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // server is null when a test started none or has already stopped it and cleared the field.
        if (server != null) {
            server.stop(0);
        }
    }

    //starts the app as the launcher does, against the stub server; the intent it then started, or null
    private Intent start(String type, long versionCode) throws Exception {
        server = StubServer.start(type, versionCode);
        Robolectric.buildActivity(Act_Main.class).setup();
        return nextStarted();
    }

    /**
     * Each call takes one intent off the application's queue of started activities; it gives null
     * once the queue is empty.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, such as results and toasts, before
        // the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getSpans gives no ordering by position, so the spans are sorted by start; index then means
     * the nth picture in the text.
     */
    private static void tap(RichText text, int index) {
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        Arrays.sort(spans, Comparator.comparingInt(spanned::getSpanStart));
        spans[index].onClick(text);
    }

    @Test
    public void startOpensTheUpdatePromptThatTheServerNames() throws Exception {
        // A "force" type with version code 2 gives Dialog_UpdateApp, with version_app "1.2" built
        // as "1." plus the code, and stores the HTML text that links pic2.
        Intent force = start("force", 2);
        assertEquals(Dialog_UpdateApp.class.getName(), force.getComponent().getClassName());
        assertEquals(FILES + "aln.apk", force.getStringExtra("link_app"));
        assertEquals("1.2", force.getStringExtra("version_app"));
        assertTrue(new ClsSharedPreference(RuntimeEnvironment.getApplication()).getVERSION_TEXT().contains(FILES + "pic2.png"));
        // The server is stopped before the next start, which binds the same port again.
        server.stop(0);

        Intent optional = start("", 3);
        assertEquals(Dialog_NewVersion.class.getName(), optional.getComponent().getClassName());
        assertEquals("", optional.getStringExtra("type"));
        assertEquals("1.3", optional.getStringExtra("version_app"));
    }

    @Test
    public void startOpensNothingWhenNotNewerOrUnreachable() throws Exception {
        // Version code 1 is not newer, so nothing opens.
        assertNull(start("force", 1));
        server.stop(0);
        // Clearing the field keeps the @After step from stopping the server twice; the launch that
        // follows finds no server and also opens nothing.
        server = null;
        Robolectric.buildActivity(Act_Main.class).setup();
        assertNull(nextStarted());
    }

    @Test
    public void updateTextShowsItsPicturesAndOpensTheTappedOne() throws Exception {
        Dialog_UpdateApp prompt = open(Dialog_UpdateApp.class, start("force", 2));
        Spanned text = (Spanned) prompt.tvUpdate.getText();
        assertTrue(text.toString().contains("آماده است"));
        ImageSpan[] pictures = text.getSpans(0, text.length(), ImageSpan.class);
        // The three img tags become three ImageSpans, but only pic1 and pic2 decode; the
        // ThisIsVideo src is no loadable URL, so its span keeps the grey placeholder as its
        // current drawable.
        assertEquals(3, pictures.length);
        assertEquals(2, Arrays.stream(pictures).filter(picture -> picture.getDrawable().getCurrent() instanceof BitmapDrawable).count());

        // Tapping the second picture is expected to open the viewer with all three srcs, position
        // 1 and a count of 3.
        tap(prompt.tvUpdate, 1);
        Intent viewer = nextStarted();
        assertEquals(Act_ShowPic_adpter.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList(FILES + "pic1.png", FILES + "pic2.png", "ThisIsVideo" + FILES + "video.mp4"), viewer.getStringArrayListExtra("img_url"));
        assertEquals(1, viewer.getIntExtra("img_position", -1));
        assertEquals(3, viewer.getIntExtra("img_count", -1));
    }

    @Test
    public void videoInTheUpdateTextOpensThePlayer() throws Exception {
        Dialog_NewVersion prompt = open(Dialog_NewVersion.class, start("", 2));
        // Index 2 is the video; the prompt is expected to pass its src without the ThisIsVideo
        // prefix and with the type "online".
        tap(prompt.tvUpdate, 2);
        Intent player = nextStarted();
        assertEquals(Act_VideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(FILES + "video.mp4", player.getStringExtra("file_name"));
        assertEquals("online", player.getStringExtra("type"));
    }

    @Test
    public void eachPromptDownloadsItsApkAndOpensTheInstaller() throws Exception {
        File folder = Global.getProviderFindFile().getPathEnviroment();
        // Tapping get-app on the forced prompt is expected to download aln.apk into the download
        // folder, open the installer and finish both the prompt and Act_Main.
        Activity update = open(Dialog_UpdateApp.class, start("force", 2));
        click(update, R.id.tvGetApp);
        assertInstallerOpened(new File(folder, "aln.apk"), "aln.apk");
        assertTrue(update.isFinishing() && Act_Main.getInstance().isFinishing());
        server.stop(0);

        click(open(Dialog_NewVersion.class, start("", 2)), R.id.tvGetApp);
        assertInstallerOpened(new File(folder, "aln.apk"), "aln.apk");

        // With an empty intent, the PDF-reader prompt is expected to download pdfReader.apk; the
        // server started just before is still running.
        click(open(Dialog_DownloadPdfReader.class, new Intent()), R.id.tvGetApp);
        assertInstallerOpened(new File(folder, "pdfReader.apk"), "pdfReader.apk");
    }

    private static void assertInstallerOpened(File apk, String served) {
        // The downloaded size must equal the served file's size, read from stubs/files on disk.
        assertEquals(new File("stubs/files", served).length(), apk.length());
        Intent installer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://garvidor.companyapp.aln.provider/download/Garvidor/" + served, installer.getData().toString());
        // The file is deleted so that a later download of the same name can't pass the size check
        // on an old copy; the remaining intents are then drained and none may be a second view.
        apk.delete();
        assertNoInstallerOpened();
    }

    private static void assertNoInstallerOpened() {
        // Drains the queue, failing if any intent left is a view action.
        for (Intent started = nextStarted(); started != null; started = nextStarted()) {
            assertNotEquals(Intent.ACTION_VIEW, started.getAction());
        }
    }

    @Test
    public void failedDownloadTellsTheUserAndOpensNoInstaller() {
        // No server runs in this test, so every download fails.
        Intent link = new Intent().putExtra("link_app", FILES + "aln.apk");
        for (Activity prompt : Arrays.asList(open(Dialog_UpdateApp.class, link), open(Dialog_NewVersion.class, link), open(Dialog_DownloadPdfReader.class, link))) {
            click(prompt, R.id.tvGetApp);
            assertNoInstallerOpened();
            assertEquals(prompt.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
            // The toast record is reset so that each prompt has to show its own failure text.
            ShadowToast.reset();
        }
    }

    @Test
    public void browserGetsTheLinkWithAScheme() {
        Activity prompt = open(Dialog_NewVersion.class, new Intent().putExtra("link_app", "example.org/aln.apk"));
        click(prompt, R.id.tvGetApp_explorer);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/aln.apk", browser.getDataString());

        click(open(Dialog_DownloadPdfReader.class, new Intent()), R.id.tvGetApp_explorer);
        // The PDF-reader prompt is expected to open BASE_GARVIDOR_PDF in the browser.
        assertEquals(Global.BASE_GARVIDOR_PDF, nextStarted().getDataString());
    }

    @Test
    public void declineClosesWhatEachPromptSays() throws Exception {
        Activity update = open(Dialog_UpdateApp.class, start("force", 2));
        click(update, R.id.tvNotdl);
        // Declining the forced update is expected to close both the prompt and Act_Main.
        assertTrue(update.isFinishing() && Act_Main.getInstance().isFinishing());

        // Dialog_NewVersion given the type "force", and the PDF-reader prompt, are each expected
        // to close themselves on decline.
        Activity forced = open(Dialog_NewVersion.class, new Intent().putExtra("type", "force"));
        click(forced, R.id.tvNotdl);
        Activity pdfReader = open(Dialog_DownloadPdfReader.class, new Intent());
        click(pdfReader, R.id.tvNotdl);
        assertTrue(forced.isFinishing() && pdfReader.isFinishing());
    }

    @Test
    public void viewerShowsTheTappedPictureAndSwipesToTheNext() throws Exception {
        // The type and version code don't matter here; the server only has to serve the picture
        // files.
        server = StubServer.start("", 2);
        ArrayList<String> pictures = new ArrayList<>(Arrays.asList(FILES + "pic1.png", FILES + "pic2.png", FILES + "pic1.png"));
        Activity viewer = open(Act_ShowPic_adpter.class, new Intent()
                .putStringArrayListExtra("img_url", pictures).putExtra("img_count", 3).putExtra("img_position", 1));
        ViewPager pager = viewer.findViewById(R.id.vpPic);
        assertEquals(1, pager.getCurrentItem());
        // The test expects pic2 to decode 120 px wide and pic1 160, which tells which page is
        // showing.
        assertEquals(120, shownPicture(pager).getWidth());

        pager.setCurrentItem(2, false);
        // Idling lets the pager lay out and load the new page before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(160, shownPicture(pager).getWidth());
    }

    /**
     * The pager keeps neighbouring pages as children, so the one on screen is the child whose left
     * edge equals the pager's scroll offset; null when none matches.
     */
    private static Bitmap shownPicture(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return ((BitmapDrawable) page.getDrawable()).getBitmap();
            }
        }
        return null;
    }

    @Test
    public void playerPlaysTheGivenVideo() {
        Activity player = open(Act_VideoPlayer.class, new Intent().putExtra("file_name", FILES + "video.mp4").putExtra("type", "online"));
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(FILES + "video.mp4", video.getVideoURIString());
        // The shadow records the URI string it was given and reports START once start() has been
        // called.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
