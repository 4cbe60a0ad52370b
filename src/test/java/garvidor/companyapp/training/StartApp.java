/*
 * Launches the app once and captures what the user would first see. AsyncTask work runs inline,
 * and a stub server is started unless the stub property says "stopped". If Act_Main starts a
 * prompt, that activity is then built from the started intent. The text of the front screen's
 * visible TextViews is printed, and its window is drawn into a bitmap and written as a PNG. The
 * server is stopped in the finally block even when a step fails.
 */
package garvidor.companyapp.training;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

import garvidor.companyapp.training.Base_Partion.Main.Activity.Act_Main;
import stubs.StubServer;

/**
 * The start, not a test: Robolectric, the host here, launches Act_Main as the launcher would; its version
 * check asks the stub server, and the screen that is then in front is printed with its text and saved
 * as target/start.png. Run by the README's start command:
 * mvn -q test -Dtest=StartApp [-Dstub.type=force|""] [-Dstub.version=2] [-Dstub=stopped]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With stub=stopped the version check can't reach a server, so Act_Main stays in front;
        // otherwise the type defaults to "force" and the version code to 2.
        HttpServer server = "stopped".equals(System.getProperty("stub")) ? null
                : StubServer.start(System.getProperty("stub.type", "force"), Long.parseLong(System.getProperty("stub.version", "2")));
        try {
            Activity screen = Robolectric.buildActivity(Act_Main.class).setup().get();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            if (opened != null) {
                // asSubclass throws ClassCastException if the started component is not an
                // Activity.
                screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            View root = screen.getWindow().getDecorView();
            printText(root);
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Native graphics mode, set on the class, makes this draw real pixels into the bitmap.
            root.draw(new Canvas(picture));
            // The path is relative to the working directory, so the run must start where the
            // target folder exists.
            try (FileOutputStream png = new FileOutputStream("target/start.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("Saved target/start.png");
        } finally {
            if (server != null) {
                server.stop(0);
            }
        }
    }

    private static void printText(View view) {
        // Walks the view tree depth first and prints only TextViews that are shown, meaning
        // visible along with all their ancestors and attached; buttons, being TextViews, print
        // too.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
