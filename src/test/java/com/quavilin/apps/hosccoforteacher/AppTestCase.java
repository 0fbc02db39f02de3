package com.quavilin.apps.hosccoforteacher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/**
 * Runs the app under Robolectric against the school server stand-in on this machine, whose state
 * each test starts from the seed.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {
    protected static final String USER = "teacher@school.example";
    protected SchoolServer server;
    /** The MainActivity that signIn opened. */
    protected ActivityController<MainActivity> mainController;

    @Before
    public void startServer() {
        server = SchoolServer.start();
        server.reset();
    }

    /** Runs the main looper (and its clock) until the condition holds, while the app's threads work. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Clicks the view, or a dialog's button, and lets the main looper handle what that posted. */
    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the latest toast shows the string. */
    protected static void waitForLatestToast(Activity activity, int id) {
        waitFor("toast " + activity.getString(id), () -> activity.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity the app started, waiting for it. */
    protected static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The latest alert dialog once it shows the given title. */
    protected static AlertDialog dialogTitled(String title) {
        waitFor("dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs the step with System.exit refused, and says whether the app tried to end its process. */
    protected static boolean triesToExit(Runnable step) {
        SecurityManager securityManager = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the app ended its process");
            }
        });
        try {
            step.run();
            return false;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if ("the app ended its process".equals(t.getMessage())) return true;
            }
            throw e;
        } finally {
            System.setSecurityManager(securityManager);
        }
    }

    protected static LoginFragmentActivity startLogin() {
        return Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
    }

    /** Signs in with the seed account on the sign-in screen and opens the screen it starts. */
    protected MainActivity signIn() {
        LoginFragmentActivity login = startLogin();
        type(login, R.id.usernameET, USER);
        type(login, R.id.newPasswordET, server.password());
        login.findViewById(R.id.loginbtn).performClick();
        Intent main = nextStarted();
        assertNotNull(main.getComponent());
        mainController = Robolectric.buildActivity(MainActivity.class, main).setup().visible();
        MainActivity activity = mainController.get();
        waitFor("the handbooks to load", () -> activity.findViewById(R.id.weekCalendar).isEnabled());
        // the version notice shows two seconds after the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return activity;
    }
}
