/*
 * Tests the teachers' timeline page of the main screen: its header and rows, pull refresh, picture
 * viewing, deleting posts, and writing text and picture posts. The list is read through
 * TeachersFragment's static fields. rows() counts the adapter and row() builds a fresh row view,
 * and the waits poll these until the server's answer has reached the list. openTimeline clears the
 * static adapter before signing in, so a count from a previous test's adapter cannot end a wait
 * early. Some posts are added or deleted on the server through ParseData to see how the screen
 * handles changes made elsewhere.
 */
package com.quavilin.apps.hosccoforteacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavilin.apps.hosccoforteacher.model.ParseData;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import schoolserver.SchoolServer;

public class TimelineTest extends AppTestCase {

    @Test
    public void timelineShowsHeaderAndPostsNewestFirstRefreshesAndOpensAPicture() {
        MainActivity main = openTimeline();
        // The header holding the school, teacher and class names is the list view's parent.
        View header = (View) TeachersFragment.timelineListView.getParent();
        assertEquals("山徑小學", text(header, R.id.SchoolNameTV));
        assertEquals("陳美玲", text(header, R.id.teacherNameTV));
        assertEquals("一年級甲班", text(header, R.id.classNameTV));
        assertEquals(server.posts().get(0).content, text(row(0), R.id.timeline_contentTV));
        // The seed posts are 12 minutes, 3 hours and 2 days old, listed newest first.
        assertEquals("12" + main.getString(R.string.mintue_before), text(row(0), R.id.timeline_timeTV));
        assertEquals("3" + main.getString(R.string.hour_before), text(row(1), R.id.timeline_timeTV));
        assertEquals("2" + main.getString(R.string.day_before), text(row(2), R.id.timeline_timeTV));

        // A post written elsewhere shows after a pull, once, on top.
        new ParseData().AddTimeline(Arrays.asList(new BasicNameValuePair("msg_type", "0"), new BasicNameValuePair("content", "新動態"),
                new BasicNameValuePair("tid", "101"), new BasicNameValuePair("access_token", server.accessToken())));
        // setRefreshing starts a pull refresh, and the list must grow from 3 to 4 rows with the
        // new post on top.
        TeachersFragment.timelineListView.setRefreshing();
        waitFor("the refreshed timeline", () -> rows() == 4);
        assertEquals("新動態", text(row(0), R.id.timeline_contentTV));

        // Row 2 is the oldest seed post, and its picture opens the viewer with a single URL under
        // IMAGE_BASE.
        click(row(2).findViewById(R.id.timeline_picIV));
        assertTrue(TeachersFragment.imageViewer.isShowing());
        assertEquals(Arrays.asList(SchoolServer.IMAGE_BASE + "ttimelines/hlps/tl702.jpg"), TeachersFragment.imageViewer.getUrls());
    }

    @Test
    public void deletingAPostRemovesItOnTheServerAndFromTheList() {
        MainActivity main = openTimeline();
        // The row tapped while a pull refresh still waits for the server is the one deleted.
        synchronized (server) {
            TeachersFragment.timelineListView.setRefreshing();
            waitFor("the refresh to start", () -> TeachersFragment.timelineIDArrayList.isEmpty());
            click(row(0).findViewById(R.id.timeline_delTV));
        }
        waitFor("the refresh", () -> !TeachersFragment.timelineListView.isRefreshing());
        // The confirm dialog is answered only after the refresh has ended.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.delete_timeline), shadowOf(confirm).getTitle().toString());
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        waitForLatestToast(main, R.string.delete_timeline_success);
        assertEquals("701", server.lastRequest("delttimeline").get("msg_id"));
        // Two rows remain, and the top one is now 702.
        waitFor("the list without it", () -> rows() == 2);
        assertEquals("702", server.posts().get(0).id);
        assertEquals(server.posts().get(0).content, text(row(0), R.id.timeline_contentTV));
    }

    @Test
    public void deleteOfAGonePostOrWithAStaleTokenSaysSo() {
        MainActivity main = openTimeline();
        // 701 is deleted on the server without the screen knowing, so the screen's row 0 no longer
        // exists there.
        new ParseData().DelTimelineList(Arrays.asList(new BasicNameValuePair("msg_id", "701"),
                new BasicNameValuePair("tid", "101"), new BasicNameValuePair("access_token", server.accessToken())));
        delete(main, 0, R.string.delete_timeline_unsuccess);
        // After server.signIn() the app's token is stale, which the token_invalid toast for row 1
        // shows.
        server.signIn();
        delete(main, 1, R.string.token_invalid);
        assertEquals(2, server.posts().size());
        // Neither failure changes the server's two posts or the list's three rows.
        assertEquals(3, rows());
    }

    @Test
    public void writingPostsCountsCharactersAndSendsTextAndPicturePosts() throws Exception {
        MainActivity main = openTimeline();
        WriteTimelineFragmentActivity write = openWriter(main);
        EditText content = write.findViewById(R.id.timelineContentET);
        TextView counter = write.findViewById(R.id.CounterTV);
        content.setText(new String(new char[130]).replace('\0', '字'));
        // 130 characters leave 10 on the counter, which puts the limit at 140.
        assertEquals("10", counter.getText().toString());
        content.setSelection(130);
        // Twelve appends would make 142 characters, but the text stops at 140 and the counter
        // reads 0.
        for (int i = 0; i < 12; i++) content.append("好");
        assertEquals(140, content.length());
        assertEquals("0", counter.getText().toString());

        content.setText("今天的班會很成功。");
        // A text-only post sends msg_type 0 and closes the writer.
        click(write.findViewById(R.id.publishbtn));
        waitForLatestToast(main, R.string.upload_timeline_success);
        assertTrue(write.isFinishing());
        assertEquals("0", server.lastRequest("addttimeline").get("msg_type"));
        waitFor("the timeline with the post", () -> rows() == 4);
        assertEquals("今天的班會很成功。", text(row(0), R.id.timeline_contentTV));

        write = openWriter(main);
        // A 64x48 solid PNG in the app's external files folder, readable once the read permission
        // below is granted.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A picked picture whose file is gone by the time of posting: the failure shows, the screen stays.
        File gone = new File(picture.getParentFile(), "gone.png");
        // gone is a copy that is picked and then deleted, so reading it at publish time fails.
        Files.copy(picture.toPath(), gone.toPath());
        write.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        assertTrue(gone.delete());
        type(write, R.id.timelineContentET, "班會照片");
        click(write.findViewById(R.id.publishbtn));
        waitForLatestToast(main, R.string.upload_failtrue_please_try_again);
        assertFalse(write.isFinishing());

        shadowOf(write).clickMenuItem(R.id.album_menu);
        // The album menu asks for content with ACTION_GET_CONTENT, and receiveResult delivers the
        // pick back to the writer.
        Intent pick = shadowOf(write).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        click(write.findViewById(R.id.publishbtn));
        // write is reassigned above, so the lambda needs this effectively final copy.
        WriteTimelineFragmentActivity picWriter = write;
        waitFor("the picture post", () -> picWriter.isFinishing() && rows() == 5);
        // A picture post sends msg_type 1 and the file name, and the server keeps the .png ending.
        assertEquals("1", server.lastRequest("addttimeline").get("msg_type"));
        assertEquals("picked.png", server.lastRequest("addttimeline").get("files"));
        assertEquals("班會照片", server.posts().get(0).content);
        assertTrue(server.posts().get(0).picture.endsWith(".png"));
        assertEquals("班會照片", text(row(0), R.id.timeline_contentTV));
    }

    private MainActivity openTimeline() {
        // Set to null so that rows() reads -1 until the fragment sets a new adapter, and a
        // previous test's adapter cannot meet the wait.
        TeachersFragment.timelinelistadapter = null;
        MainActivity main = signIn();
        // The version notice is dismissed first. Page 3 is the timeline, and idling the main
        // looper lets the page switch run before the wait for three rows.
        click(dialogTitled(main.getString(R.string.version_update)).getButton(AlertDialog.BUTTON_NEGATIVE));
        MainActivity.mPager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("the timeline", () -> rows() == 3);
        return main;
    }

    private WriteTimelineFragmentActivity openWriter(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.edit_menu);
        // The edit menu starts the writer, and building it from the started intent gives a running
        // activity to drive.
        return Robolectric.buildActivity(WriteTimelineFragmentActivity.class, nextStarted()).setup().get();
    }

    /** Taps a row's delete text, confirms, and waits for the toast. */
    private void delete(MainActivity main, int position, int toast) {
        click(row(position).findViewById(R.id.timeline_delTV));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.delete_timeline), shadowOf(confirm).getTitle().toString());
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // Only the toast tells success from failure here.
        waitForLatestToast(main, toast);
    }

    private static int rows() {
        // -1 means there is no adapter yet, a count that no wait asks for.
        return TeachersFragment.timelinelistadapter == null ? -1 : TeachersFragment.timelinelistadapter.getCount();
    }

    private static View row(int position) {
        // A null convertView makes the adapter build a new row from current data instead of
        // reusing one already on screen.
        return TeachersFragment.timelinelistadapter.getView(position, null, TeachersFragment.timelineListView.getRefreshableView());
    }

    private static String text(View parent, int id) {
        // The id must name a TextView under parent; a missing id throws NullPointerException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
