// Start command (see README): starts the school server stand-in on this machine, then the app under
// Robolectric, its host here: the manifest's application and launcher activity, as Android would.
// Saves a PNG of the screen shown under target/screenshots/. With -Dstart.user and
// -Dstart.password it also signs in on that screen and saves the screen that follows.
package launcher;

import schoolserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quavilin.apps.hosccoforteacher.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs as a JUnit test so that Robolectric supplies the Android runtime. AppTestRunner leaves the
 * schoolserver package to the normal class loader, so the server started here is the one the app
 * reaches. NATIVE graphics mode makes draw produce real pixels for the screenshots.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SchoolServer.start();
        // The manifest's launcher activity is found through the package manager and then built by
        // launch, as a device would start the app.
        Activity screen = launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        save(screen, "login");
        // Signing in happens only when both system properties are given; otherwise only the login
        // screenshot is saved.
        String user = System.getProperty("start.user"), password = System.getProperty("start.password");
        if (user != null && password != null) {
            // The view ids are looked up by resource name at run time instead of through R fields.
            int id = screen.getResources().getIdentifier("usernameET", "id", screen.getPackageName());
            ((EditText) screen.findViewById(id)).setText(user);
            ((EditText) screen.findViewById(screen.getResources().getIdentifier("newPasswordET", "id", screen.getPackageName()))).setText(password);
            screen.findViewById(screen.getResources().getIdentifier("loginbtn", "id", screen.getPackageName())).performClick();
            Intent next = null;
            // Polls for at most 300 rounds. Each round advances the main looper's clock by 100 ms
            // and sleeps 20 ms of real time so the app's background threads can answer, which
            // gives about 30 s of looper time. The loop stops at the first activity started.
            for (int i = 0; i < 300 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // Saves what the sign-in screen shows, such as an error message, before failing.
            if (next == null) {
                save(screen, "login-after");
                throw new AssertionError("signing in opened no screen: see target/screenshots/login-after.png");
            }
            Activity main = launch(next);
            // Advances the looper clock three seconds so that posts delayed up to that long, such
            // as the version notice, run before the screenshot is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            save(main, "main");
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        // The intent's component names the class to build; asSubclass throws if that class is not
        // an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, and visible attaches the window, which gives the
        // decor view the size that save needs.
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, so the activity must already be visible, as
        // launch ensures.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        // The directory is resolved against the working directory and created when missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + " saved as " + out.getAbsolutePath());
    }
}
