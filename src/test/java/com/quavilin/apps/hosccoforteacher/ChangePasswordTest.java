/*
 * Tests the change-password screen, opened from MainActivity's menu after the version dialog is
 * dismissed. A valid change must reach the server, end the screen and return to sign-in with the
 * remembered password cleared. Each invalid form must show only its first failing rule in a
 * password_error dialog, with no request sent. Refused or failed requests must show their toast
 * and keep the old password. submit fills the three fields, clicks the button and waits for the
 * latest toast.
 */
package com.quavilin.apps.hosccoforteacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.quavilin.apps.utils.encryption.Des3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordTest extends AppTestCase {
    /**
     * Nine characters, long enough for the eight-character minimum.
     */
    private static final String NEW = "newpass99";

    @Test
    public void goodChangeSignsOutAndTheServerTakesTheNewPassword() throws Exception {
        String old = server.password();
        ChangePasswordFragmentActivity screen = openScreen();
        submit(screen, old, NEW, NEW, R.string.change_password_success);
        assertEquals(old, server.lastRequest("teacher_modify_pwd").get("oldpwd"));
        assertEquals(NEW, server.password());

        // A remembered password is cleared on the sign-in screen the app goes back to.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("user", USER).putString("pass", Des3.encode(old)).commit();
        Intent back = nextStarted();
        assertEquals(LoginFragmentActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("needlogout", false));
        assertTrue(screen.isFinishing());
        LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class, back).setup().get();
        assertEquals(USER, ((EditText) login.findViewById(R.id.usernameET)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.newPasswordET)).getText().toString());
    }

    @Test
    public void theFirstBrokenRuleIsShownAndNothingIsSent() {
        ChangePasswordFragmentActivity screen = openScreen();
        String pw = server.password();
        // Each row holds old, new, again and the expected message. Row four breaks three rules yet
        // expects the old-password length message, so the old password is checked first. Row two
        // shows that spaces alone count as no new password.
        Object[][] cases = {
                {"", NEW, NEW, R.string.must_input_old_password},
                {pw, "   ", NEW, R.string.must_input_new_password},
                {pw, NEW, "", R.string.must_input_new_password_again},
                {"short", "x", "y", R.string.old_password_length_long_8},
                {pw, "short", NEW, R.string.new_password_length_long_8},
                {pw, NEW, "short", R.string.new_password_length_long_8},
                {pw, NEW, "newpass98", R.string.password_not_equal}};
        for (Object[] c : cases) {
            // Clears the previous row's dialog so dialogTitled waits for the one this click opens.
            ShadowAlertDialog.reset();
            fill(screen, (String) c[0], (String) c[1], (String) c[2]);
            click(screen.findViewById(R.id.changepwdbtn));
            String message = String.valueOf(shadowOf(dialogTitled(screen.getString(R.string.password_error))).getMessage());
            assertEquals(screen.getString((Integer) c[3]), message);
        }
        assertNull(server.lastRequest("teacher_modify_pwd"));
    }

    @Test
    public void refusedChangesSayWhyAndKeepThePassword() {
        String old = server.password();
        ChangePasswordFragmentActivity screen = openScreen();
        // The server refuses a wrong old password, and the screen shows the general failure toast.
        submit(screen, "wrongpass1", NEW, NEW, R.string.change_password_failtrue);
        // Long enough for the app, but sent trimmed: the server refuses it (status 3).
        submit(screen, old, " abcdefg", " abcdefg", R.string.change_password_failtrue);
        assertEquals("abcdefg", server.lastRequest("teacher_modify_pwd").get("newpwd"));
        server.signIn();
        // After server.signIn the app's token no longer matches, and the screen shows the timeout
        // message for that answer.
        submit(screen, old, NEW, NEW, R.string.timeout);
        // A failed request is a failed change, not the previous answer again.
        server.down = true;
        submit(screen, old, NEW, NEW, R.string.change_password_failtrue);
        // None of the four refused attempts changed the server password or closed the screen.
        assertEquals(old, server.password());
        assertFalse(screen.isFinishing());
    }

    private ChangePasswordFragmentActivity openScreen() {
        MainActivity main = signIn();
        // The version notice appears after sign-in and is dismissed with its negative button
        // before the menu is used.
        click(dialogTitled(main.getString(R.string.version_update)).getButton(AlertDialog.BUTTON_NEGATIVE));
        shadowOf(main).clickMenuItem(R.id.modify_password_item);
        return Robolectric.buildActivity(ChangePasswordFragmentActivity.class, nextStarted()).setup().get();
    }

    private static void fill(ChangePasswordFragmentActivity screen, String old, String pw, String again) {
        type(screen, R.id.oldPasswordET, old);
        type(screen, R.id.newPasswordET, pw);
        type(screen, R.id.newpasswordET2, again);
    }

    private void submit(ChangePasswordFragmentActivity screen, String old, String pw, String again, int toast) {
        ShadowToast.reset();
        fill(screen, old, pw, again);
        click(screen.findViewById(R.id.changepwdbtn));
        // Waits on the latest toast rather than any toast, so an earlier submit's message cannot
        // satisfy the wait.
        waitForLatestToast(screen, toast);
    }
}
