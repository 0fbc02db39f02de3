/*
 * Exercises the main screen's menu and back-key actions after sign-in: the version notice, push
 * tags, logout, the language switch, mail, the social page, the about screen and analytics
 * records. Each test reads what the app started through nextStarted or Robolectric shadows, and
 * builds the started activity when its content must be checked. Much of what the assertions
 * examine lives outside the activity: SharedPreferences, the JPush tag set, the default Locale and
 * the JAnalytics record list. The language test restores the default Locale itself.
 */
package com.quavilin.apps.hosccoforteacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainMenuTest extends AppTestCase {

    @Test
    public void versionNoticeOffersTheUpdateInTheAppLanguage() {
        MainActivity main = signIn();
        AlertDialog notice = dialogTitled(main.getString(R.string.version_update));
        // The message fills the offered version into the app-language text, and the positive
        // button opens the store page.
        assertEquals("新版本 2.1.0 已推出，請立即更新。", shadowOf(notice).getMessage().toString());
        click(notice.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent update = nextStarted();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("market://details?id=com.quavilin.apps.hosccoforteacher", update.getDataString());
    }

    @Test
    public void pushTagsNameTheSchoolsAndTheClasssTeachers() {
        signIn();
        // The tags must be exactly these two, compared as a set so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("hlpsteacher", "hlpsHL1Ateacher101")), JPushInterface.getTags());
    }

    @Test
    public void loggingOutEndsTheSessionAndReturnsToSignIn() {
        MainActivity main = signIn();
        // Set to true first, so the false read after logout proves that logout cleared it.
        main.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("isAutoLogin", true).commit();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key asks about logout, and the negative button cancels it, leaving the server
        // token in place.
        click(dialogTitled(main.getString(R.string.logout)).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNotNull(server.accessToken());

        shadowOf(main).clickMenuItem(R.id.logout_item);
        // Confirming from the menu starts the sign-in screen, drops the server token, turns auto
        // sign-in off, empties the push tags and shows a toast.
        click(dialogTitled(main.getString(R.string.logout)).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent back = nextStarted();
        assertEquals(LoginFragmentActivity.class.getName(), back.getComponent().getClassName());
        assertNull(server.accessToken());
        assertFalse(main.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("isAutoLogin", true));
        assertTrue(JPushInterface.getTags().isEmpty());
        assertEquals(main.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingEnglishRestartsTheAppInEnglish() {
        MainActivity main = signIn();
        shadowOf(main).clickMenuItem(R.id.change_lang_item);
        AlertDialog choice = dialogTitled(main.getString(R.string.Setting_language_title));
        // Saved here and restored in finally, so a Locale left set by the restart cannot carry
        // into other tests.
        Locale locale = Locale.getDefault();
        // Choosing item 2 must make the run try to exit, which triesToExit reports as true.
        assertTrue("restartAPP ends the process", triesToExit(() -> shadowOf(choice).clickOnItem(2)));
        try {
            // The choice is kept as the int 2 under lang_setting_key.
            assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("lang_setting_key", 0));
            Intent restart = nextStarted();
            assertEquals(LoginFragmentActivity.class.getName(), restart.getComponent().getClassName());
            // CLEAR_TASK must be set on the restart intent, and building the restarted sign-in
            // screen then shows English text.
            assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
            LoginFragmentActivity login = Robolectric.buildActivity(LoginFragmentActivity.class, restart).setup().get();
            assertEquals("Sign In", ((Button) login.findViewById(R.id.loginbtn)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void feedbackAndErrorReportsMailTheFeedbackAddress() {
        MainActivity main = signIn();
        // Shared subject tail: with comment string C the feedback subject reads [C][app
        // name][Android].
        String app = "[" + main.getString(R.string.app_name) + "][Android]";
        shadowOf(main).clickMenuItem(R.id.comment_item);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals("[" + main.getString(R.string.comment) + "]" + app, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(main).clickMenuItem(R.id.report_item);
        // The error report uses the same layout with the report_error string in front.
        assertEquals("[" + main.getString(R.string.report_error) + "]" + app, nextStarted().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void facebookPageOpensInFacebookOrInsideTheApp() {
        MainActivity main = signIn();
        shadowOf(main).clickMenuItem(R.id.facebook_item);
        Intent web = nextStarted();
        // With no social app installed, the menu opens the in-app web page activity, whose first
        // content child is a WebView loaded with the page's web address.
        WebPageFragmentActivity page = Robolectric.buildActivity(WebPageFragmentActivity.class, web).setup().get();
        assertEquals(main.getString(R.string.facebook_like), page.getTitle().toString());
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.facebook.com/example.page", shadowOf(view).getLastLoadedUrl());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        // Registering a package under that name in the shadow package manager makes the same menu
        // item start the app's own page link instead.
        shadowOf(main.getPackageManager()).installPackage(facebook);
        shadowOf(main).clickMenuItem(R.id.facebook_item);
        assertEquals("fb://page/100000000000001", nextStarted().getDataString());
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() {
        MainActivity main = signIn();
        shadowOf(main).clickMenuItem(R.id.about_item);
        AboutUsFragmentActivity about = Robolectric.buildActivity(AboutUsFragmentActivity.class, nextStarted()).setup().get();
        String shown = ((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        // The text begins with the app name and ends with the installed version, which is lower
        // than the one the update notice offers.
        assertTrue(shown, shown.startsWith(main.getString(R.string.app_name)) && shown.endsWith("v2.0.1"));
    }

    @Test
    public void analyticsRecordsPagesAndActions() {
        // Counting first limits the check to records added by this test, since earlier records may
        // still be in the list.
        int from = JAnalyticsInterface.getRecords().size();
        MainActivity main = signIn();
        MainActivity.mPager.setCurrentItem(1);
        shadowOf(main).clickMenuItem(R.id.about_item);
        List<String> records = JAnalyticsInterface.getRecords().subList(from, JAnalyticsInterface.getRecords().size());
        // containsAll ignores order and extra records. Moving to page 1 ends the handbooks page
        // and starts the post page, and the about item adds an event record.
        assertTrue(records.toString(), records.containsAll(Arrays.asList(
                "start:" + LoginFragmentActivity.class.getCanonicalName(),
                "start:" + HandbooksFragment.class.getCanonicalName(),
                "end:" + HandbooksFragment.class.getCanonicalName(),
                "start:" + PostHandbookFragment.class.getCanonicalName(),
                "event:22")));
    }
}
