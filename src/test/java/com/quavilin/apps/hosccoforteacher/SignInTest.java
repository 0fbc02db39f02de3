/*
 * Covers the sign-in screen: a successful sign-in with the seed account, when closing the screen
 * ends the app, how bad input is turned away before or after the server, and how saved credentials
 * lead to an automatic sign-in. The tests read TeacherDataSave, the server's last t_init request
 * and the user_info preferences to see what a sign-in left behind.
 */
package com.quavilin.apps.hosccoforteacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavilin.apps.hosccoforteacher.model.TeacherDataSave;
import com.quavilin.apps.utils.encryption.Des3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends AppTestCase {

    @Test
    public void signInWithTheSeedAccountOpensMainWithTheTeachersData() {
        MainActivity main = signIn();
        // The seed account's details, together with the token the server issued, end up in
        // TeacherDataSave.
        assertEquals("1", TeacherDataSave.getTeacherDetails().getStatus());
        assertEquals("101", TeacherDataSave.getTeacherDetails().getTeacher_ID());
        assertEquals(server.accessToken(), TeacherDataSave.getTeacherDetails().getAccessToken());
        assertEquals(USER, server.lastRequest("t_init").get("username"));
        // The request gives the client's os as "a".
        assertEquals("a", server.lastRequest("t_init").get("os"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void onlyFinishingTheSignInScreenEndsTheApp() {
        ActivityController<LoginFragmentActivity> login = Robolectric.buildActivity(LoginFragmentActivity.class).setup();
        // recreate tears the screen down without finish() and must not try to exit. Only after
        // finish() does destroying the screen try to.
        assertFalse("a rotation recreates the screen", triesToExit(login::recreate));
        login.get().finish();
        assertTrue("the back key ends the app", triesToExit(() -> login.pause().stop().destroy()));
    }

    @Test
    public void eachBadEntryShowsTheCredentialsDialogAndOnlyAWrongPasswordReachesTheServer() {
        // A seven-character password, eight spaces, and a username that is not an email address.
        // Each is turned away on the device, so no t_init request is ever recorded.
        String[][] entries = {{USER, "short12"}, {USER, "        "}, {"not-an-email", "teach1234"}};
        for (String[] entry : entries) {
            // Reset each round so that a dialog from the previous entry cannot satisfy the title
            // check.
            ShadowAlertDialog.reset();
            LoginFragmentActivity login = startLogin();
            type(login, R.id.usernameET, entry[0]);
            type(login, R.id.newPasswordET, entry[1]);
            login.findViewById(R.id.loginbtn).performClick();
            dialogTitled(login.getString(R.string.username_password_error));
            assertNull(server.lastRequest("t_init"));
        }
        LoginFragmentActivity login = startLogin();
        type(login, R.id.usernameET, USER);
        type(login, R.id.newPasswordET, "wrongpass1");
        login.findViewById(R.id.loginbtn).performClick();
        ShadowAlertDialog.reset();
        click(dialogTitled(login.getString(R.string.username_password_error)).getButton(android.app.AlertDialog.BUTTON_NEGATIVE));
        // This time t_init was sent. The server's refusal shows the same dialog, clears the
        // password field and starts no activity.
        assertNotNull(server.lastRequest("t_init"));
        assertEquals("", ((EditText) login.findViewById(R.id.newPasswordET)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberedAccountSignsInAgainByItself() throws Exception {
        LoginFragmentActivity login = startLogin();
        CheckBox save = login.findViewById(R.id.savecodecb);
        CheckBox auto = login.findViewById(R.id.autoLogincb);
        auto.setChecked(true);
        // Checking auto sign-in also checks saving.
        assertTrue("auto sign-in implies saving", save.isChecked());
        type(login, R.id.usernameET, USER);
        type(login, R.id.newPasswordET, server.password());
        login.findViewById(R.id.loginbtn).performClick();
        Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();

        SharedPreferences prefs = login.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        assertEquals(USER, prefs.getString("user", ""));
        // The password is stored Des3-coded, not as typed, and decoding gives it back.
        assertNotEquals(server.password(), prefs.getString("pass", ""));
        assertEquals(server.password(), Des3.decode(prefs.getString("pass", "")));
        assertTrue(prefs.getBoolean("isAutoLogin", false));

        // After server.reset(), a new sign-in screen fills in the username and signs in with no
        // taps, sending the decoded password.
        server.reset();
        LoginFragmentActivity again = startLogin();
        assertEquals(USER, ((EditText) again.findViewById(R.id.usernameET)).getText().toString());
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(server.password(), server.lastRequest("t_init").get("password"));

        save.setChecked(false);
        // Unchecking saving also unchecks auto sign-in, the reverse of the link above.
        assertFalse("not saving turns auto sign-in off", auto.isChecked());
    }
}
