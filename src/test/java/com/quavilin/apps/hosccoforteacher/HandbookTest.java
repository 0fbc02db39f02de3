/*
 * Drives the signed-in main screen's handbook tab under Robolectric. The tests check what the day
 * strip, the date dialog and the action button show for each day, and what reaches the test server
 * when a handbook is deleted or published. Each test starts from the inherited signIn helper and
 * the server field, and reads the seeded handbooks back by index through server.handbooks(). Days
 * are counted from today, so an expectation such as yesterday holding handbooks().get(2) holds
 * only while the seed ties its entries to dates counted back from today. Asynchronous outcomes are
 * awaited with waitFor or waitForLatestToast instead of being asserted at once.
 */
package com.quavilin.apps.hosccoforteacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import noman.weekcalendar.WeekCalendar;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class HandbookTest extends AppTestCase {

    /** Taps that day in the week strip, as a teacher does. */
    private static void pickDay(MainActivity main, int daysFromToday) {
        WeekCalendar week = main.findViewById(R.id.weekCalendar);
        // Example: daysFromToday -1 gives yesterday at 00:00, and that midnight DateTime is the
        // value compared with each child's tag.
        DateTime day = DateTime.now().withTimeAtStartOfDay().plusDays(daysFromToday);
        week.setSelectedDate(day);
        // Selecting the date alone is not a tap, so each child whose tag equals the day is clicked
        // to run the tap handler. If no child carries that tag, nothing is clicked.
        for (int i = 0; i < week.getChildCount(); i++) {
            if (day.equals(week.getChildAt(i).getTag())) click(week.getChildAt(i));
        }
    }

    private static String text(Activity activity, int id) {
        // Casts to TextView, so an id naming another kind of view throws ClassCastException, and
        // an id not in the layout throws NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyHandbookShowsTheChosenDaysEntry() {
        MainActivity main = signIn();
        // Right after sign-in today is selected, and today has no seeded entry, so the empty-today
        // text shows.
        assertEquals(main.getString(R.string.not_upload_photo_today), text(main, R.id.handbookContentTV));

        pickDay(main, -1);
        // Yesterday holds the third seeded handbook, and a day with an entry offers Delete.
        assertEquals(server.handbooks().get(2).content, text(main, R.id.handbookContentTV));
        assertEquals("陳美玲" + main.getString(R.string.teacher), text(main, R.id.teacherNameTV));
        assertEquals(main.getString(R.string.delete), text(main, R.id.actionBTN));
        click(main.findViewById(R.id.handbookPicIV));
        assertTrue(HandbooksFragment.imageViewer.isShowing());
        // Only the end of the URL is checked, so the base part of the image address stays out of
        // the test.
        assertTrue(HandbooksFragment.imageViewer.getUrls().get(0).endsWith("/hs/images/homeworks/hlps/" + server.handbooks().get(2).picture));

        // The calendar menu opens a dialog. Choosing three days ago and confirming loads that
        // day's entry, the second seeded one, and moves the strip to that day.
        shadowOf(main).clickMenuItem(R.id.calendar_menu);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CalendarPickerView) dialog.findViewById(R.id.calendar_view)).selectDate(DateTime.now().minusDays(3).toDate());
        click(dialog.findViewById(R.id.dialogButtonOK));
        assertEquals(server.handbooks().get(1).content, text(main, R.id.handbookContentTV));
        // The strip's children run Monday first, because Joda's getDayOfWeek goes from 1 for
        // Monday to 7 for Sunday. If three days ago was a Thursday (4), its child sits at index 3
        // and must carry that midnight as its tag.
        assertEquals(DateTime.now().minusDays(3).withTimeAtStartOfDay(), ((WeekCalendar) main.findViewById(R.id.weekCalendar)).getChildAt(DateTime.now().minusDays(3).getDayOfWeek() - 1).getTag());
    }

    @Test
    public void actionButtonFollowsTheDay() {
        MainActivity main = signIn();
        Button action = main.findViewById(R.id.actionBTN);
        // Today with no entry offers Publish, and the button is enabled.
        assertEquals(main.getString(R.string.publish), action.getText().toString());
        assertTrue(action.isEnabled());
        pickDay(main, -2);
        // Two days back with no entry offers Repost instead, and the button stays enabled.
        assertEquals(main.getString(R.string.repost), action.getText().toString());
        assertEquals(main.getString(R.string.not_upload_photo_this_day), text(main, R.id.handbookContentTV));
        assertTrue(action.isEnabled());
        pickDay(main, 1);
        // A future day disables the button and blanks its text.
        assertFalse(action.isEnabled());
        assertEquals("", action.getText().toString());

        // The date dialog only offers days up to today, so it starts on today for a later day.
        pickDay(main, 2);
        shadowOf(main).clickMenuItem(R.id.calendar_menu);
        CalendarPickerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.calendar_view);
        // Even though the strip shows a later day, the picker opens on today's midnight.
        assertEquals(DateTime.now().withTimeAtStartOfDay().toDate(), picker.getSelectedDate());
    }

    @Test
    public void deletingAHandbookAsksAndAnswersByStatus() {
        MainActivity main = signIn();
        pickDay(main, -1);
        click(main.findViewById(R.id.actionBTN));
        // Confirming the delete dialog sends delhomework with the entry's id 501, after which the
        // server holds two handbooks.
        click(dialogTitled(main.getString(R.string.delete_handbook)).getButton(AlertDialog.BUTTON_POSITIVE));
        waitForLatestToast(main, R.string.delete_handbook_success);
        assertEquals(2, server.handbooks().size());
        assertEquals("501", server.lastRequest("delhomework").get("hid"));
        // Once the list reloads, yesterday has no entry, so its button turns from Delete to
        // Repost.
        waitFor("the reload", () -> main.getString(R.string.repost).equals(text(main, R.id.actionBTN)));

        // After server.signIn(), the app's token gets a token_invalid answer, and the second
        // delete must leave the server's count at two.
        server.signIn();
        pickDay(main, -3);
        click(main.findViewById(R.id.actionBTN));
        click(dialogTitled(main.getString(R.string.delete_handbook)).getButton(AlertDialog.BUTTON_POSITIVE));
        waitForLatestToast(main, R.string.token_invalid);
        assertEquals(2, server.handbooks().size());
    }

    @Test
    public void publishingAHandbookUploadsItsPictureAndShowsIt() throws Exception {
        MainActivity main = signIn();
        click(main.findViewById(R.id.actionBTN));
        // Publish on today switches the pager to page 1, where the post form lives.
        assertEquals(1, MainActivity.mPager.getCurrentItem());
        PostHandbookFragment post = (PostHandbookFragment) MainActivity.mAdapter.getItem(1);
        // Submitting with no picture raises the upload prompt, and the negative button closes it.
        click(main.findViewById(R.id.submitBtn));
        AlertDialog prompt = dialogTitled(main.getString(R.string.upload_handbook_prompt));
        click(prompt.getButton(AlertDialog.BUTTON_NEGATIVE));

        File picture = File.createTempFile("handbook", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A small real JPEG gives the fragment a decodable picture to show and send.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent picked = new Intent().setData(Uri.fromFile(picture));
        // The picker's result is handed to onActivityResult directly, with no started activity in
        // between.
        post.onActivityResult(200, Activity.RESULT_OK, picked);
        click(main.findViewById(R.id.delBtnIV));
        // Removing the picture and resetting the dialog shadow means the prompt found next must be
        // a new one, which shows the form is back to having no picture.
        ShadowAlertDialog.reset();
        click(main.findViewById(R.id.submitBtn));
        dialogTitled(main.getString(R.string.upload_handbook_prompt));

        // A picture whose file is gone by the time of posting: the failure shows and the form stays.
        File gone = File.createTempFile("gone", ".jpg");
        try (FileOutputStream out = new FileOutputStream(gone)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        post.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        // The file is deleted after it was picked, so reading it at submit time fails.
        assertTrue(gone.delete());
        ((EditText) main.findViewById(R.id.contentET)).setText("數學：完成練習二");
        click(main.findViewById(R.id.submitBtn));
        waitForLatestToast(main, R.string.upload_failtrue_please_try_again);
        assertEquals("數學：完成練習二", text(main, R.id.contentET));
        // No addhomework request was recorded, so the failure came before the server was reached.
        assertNull(server.lastRequest("addhomework"));

        post.onActivityResult(200, Activity.RESULT_OK, picked);
        click(main.findViewById(R.id.submitBtn));
        // The seed holds three handbooks, so a count of four means the post arrived.
        waitFor("the upload", () -> server.handbooks().size() == 4);
        assertEquals(picture.getName(), server.lastRequest("addhomework").get("files"));
        // The expected date comes from the fragment's own formatter, so both sides format today
        // the same way.
        assertEquals(HandbooksFragment.getDate(System.currentTimeMillis(), "yyyy-MM-dd"), server.lastRequest("addhomework").get("hdate"));
        // On success the pager goes back to the handbooks tab, which then shows the new content
        // for today.
        waitFor("the handbooks tab to show it", () -> MainActivity.mPager.getCurrentItem() == 0
                && "數學：完成練習二".equals(text(main, R.id.handbookContentTV)));
    }

    @Test
    public void cameraPictureGoesThroughTheProviderAndUpCompressed() throws Exception {
        // the fragment fixed its folder when its class loaded, under the storage of the test of the time
        Field path = PostHandbookFragment.class.getDeclaredField("PATH");
        // PATH is a private static field, so it is read by reflection.
        path.setAccessible(true);
        File folder = new File((String) path.get(null));
        folder.mkdirs();
        // The storage root becomes PATH's parent, so paths built from getExternalStorageDirectory
        // below land beside PATH.
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
        MainActivity main = signIn();
        click(main.findViewById(R.id.actionBTN));
        PostHandbookFragment post = (PostHandbookFragment) MainActivity.mAdapter.getItem(1);
        // Both permissions are granted before the tap, so the next started activity is the camera
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main.findViewById(R.id.cameraBTN));
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write through a content URI under the app's provider authority
        // that ends in post.name.
        assertEquals("content://com.quavilin.apps.hosccoforteacher.provider/hoscco/" + post.name, output.toString());

        File shot = new File(Environment.getExternalStorageDirectory(), "Hoscco/" + post.name);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A 400x300 PNG at quality 100 is written where the camera would have put its picture.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The data is null because a camera result carries no Intent; the picture is already at
        // the output URI.
        post.onActivityResult(100, Activity.RESULT_OK, null);
        click(main.findViewById(R.id.submitBtn));
        waitFor("the upload", () -> server.handbooks().size() == 4);
        File sent = new File(Environment.getExternalStorageDirectory(), "Hoscco/hoscco_handbook_101.jpg");
        assertEquals(sent.getName(), server.lastRequest("addhomework").get("files"));
        // The sent JPEG must be smaller than the lossless PNG shot, which shows it was re-encoded
        // and not copied.
        assertTrue("recompressed", sent.length() > 0 && sent.length() < shot.length());
    }
}
