/*
 * Drives MainActivity's albums tab and the AlbumDetailsActivity screen against the test server.
 * The tests check what the grids show and which request fields the server receives. Helpers wait
 * until both the adapter count and the laid-out children equal the expected tile count, tap tiles
 * through performItemClick, and idle the main looper. openAlbum opens an album screen from the
 * intent the app started and keeps its controller so a test can recreate that screen.
 */
package com.quavilin.apps.hosccoforteacher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AlbumTest extends AppTestCase {

    /** The albums tab of a signed-in MainActivity, once it shows n tiles. */
    private static GridView albumsTab(MainActivity main, int n) {
        // Page 2 is the albums tab, selected straight through the static mPager.
        MainActivity.mPager.setCurrentItem(2);
        return tiles(main, R.id.albumsGV, n);
    }

    /** The grid (re-found, as a reload rebuilds it) once it lays out n tiles. */
    private static GridView tiles(Activity activity, int id, int n) {
        GridView[] grid = new GridView[1];
        // Both counts must match, since the adapter can hold rows before the grid lays them out,
        // and getChildAt would then return null. The grid is found again on each check because a
        // reload replaces it.
        waitFor(n + " tiles", () -> (grid[0] = activity.findViewById(id)) != null && grid[0].getAdapter() != null
                && grid[0].getAdapter().getCount() == n && grid[0].getChildCount() == n);
        return grid[0];
    }

    private static String text(GridView grid, int position, int id) {
        return ((TextView) grid.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Idling runs what the click posted before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<AlbumDetailsActivity> detailsController;

    /** Taps an album tile of the albums tab and opens the album screen from the intent it started. */
    private AlbumDetailsActivity openAlbum(MainActivity main, int position, int photos) {
        // Waits for every server album first, so tile positions line up with server.albums().
        tap(albumsTab(main, server.albums().size()), position);
        Intent started = nextStarted();
        assertEquals(server.albums().get(position).id, started.getStringExtra("albumID"));
        assertEquals(server.albums().get(position).name, started.getStringExtra("albumName"));
        // The screen is built from the app's own intent, so it reads exactly the albumID and
        // albumName extras checked above.
        detailsController = Robolectric.buildActivity(AlbumDetailsActivity.class, started).setup().visible();
        AlbumDetailsActivity details = detailsController.get();
        tiles(details, R.id.albumGV, photos);
        return details;
    }

    private static void menu(Activity activity, int id) {
        // clickMenuItem hands the item to the activity's options-menu handling as if it were
        // tapped.
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(Activity activity, int id) {
        waitFor("toast " + activity.getString(id), () -> ShadowToast.showedToast(activity.getString(id)));
    }

    @Test
    public void albumsTabShowsTheSeedAlbumsWithNameAndCount() {
        MainActivity main = signIn();
        // The seed holds two albums, with three and two photos.
        GridView grid = albumsTab(main, 2);
        assertEquals("秋季旅行", text(grid, 0, R.id.itemName));
        assertEquals("3", text(grid, 0, R.id.itemCount));
        assertEquals("聖誕聯歡會", text(grid, 1, R.id.itemName));
        assertEquals("2", text(grid, 1, R.id.itemCount));
    }

    @Test
    public void addingAnAlbumThroughTheNameDialogReloadsTheGridWithIt() throws InterruptedException {
        MainActivity main = signIn();
        albumsTab(main, 2);
        menu(main, R.id.add_album_menu);
        AlertDialog dialog = dialogTitled(main.getString(R.string.add_album));
        ((EditText) shadowOf(dialog).getView()).setText("運動會");
        // The teacher leaves the app before the server answers.
        synchronized (server) {
            click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            mainController.pause().saveInstanceState(new Bundle()).stop();
        }
        // The success toast must still appear while the activity is stopped, and the new album is
        // third on the server.
        waitForToast(main, R.string.add_succeed);
        assertEquals("運動會", server.albums().get(2).name);
        mainController.start().resume();
        assertEquals("運動會", text(albumsTab(main, 3), 2, R.id.itemName));

        // Turned while the reloaded tab waits to fetch, the tab still holds each album once.
        MainActivity.reloadAlbumFragmentAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        mainController.recreate();
        albumsTab(mainController.get(), 3);
        // The real sleep lets the app's request threads answer, then idleFor advances the looper
        // clock so delayed work runs. A size of 3 means no album id was added twice.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, AlbumsFragment.albumsIDArrayList.size());
    }

    @Test
    public void deletingTickedAlbumsSendsTheirIdsInTickOrderAndLeavesTheEmptyText() {
        MainActivity main = signIn();
        albumsTab(main, 2);
        // Enters delete mode and confirms with nothing ticked, which must only toast and send no
        // del_album request.
        menu(main, R.id.del_album_menu);
        menu(main, R.id.del_album_menu_confirm);
        waitForToast(main, R.string.please_choose_albums_wanna_delete);
        assertNull(server.lastRequest("del_album"));

        GridView grid = albumsTab(main, 2);
        // Ticks tile 1 before tile 0, so the ids go out as "202,201", in tick order rather than
        // grid order.
        tap(grid, 1);
        tap(grid, 0);
        menu(main, R.id.del_album_menu_confirm);
        waitFor("the albums to go", () -> server.albums().isEmpty());
        assertEquals("202,201", server.lastRequest("del_album").get("album_ids"));
        TextView[] empty = new TextView[1];
        // The empty view is looked up in the parent of a freshly found grid on every pass.
        waitFor("the empty text", () -> (empty[0] = ((View) albumsTab(main, 0).getParent()).findViewById(android.R.id.empty)).isShown());
        assertEquals(main.getString(R.string.no_photos), empty[0].getText().toString());
    }

    @Test
    public void tappingAPhotoOpensTheViewerAtThatPhoto() {
        // imageViewer is static, so one left by an earlier test is cleared before checking that
        // this tap creates one.
        AlbumDetailsFragment.imageViewer = null;
        AlbumDetailsActivity details = openAlbum(signIn(), 0, 3);
        tap(details.findViewById(R.id.albumGV), 1);
        waitFor("the viewer", () -> AlbumDetailsFragment.imageViewer != null && AlbumDetailsFragment.imageViewer.isShowing());
        assertEquals(1, AlbumDetailsFragment.imageViewer.getCurrentPosition());
        // The viewer's URL list follows the album's photo order, so URL 1 ends with the second
        // photo's file name.
        assertTrue(AlbumDetailsFragment.imageViewer.getUrls().get(1).endsWith("/" + server.albums().get(0).photos.get(1).file));

        // Turned, the screen keeps its one photo grid.
        detailsController.recreate();
        tiles(detailsController.get(), R.id.albumGV, 3);
    }

    @Test
    public void pickedPhotosGoUpInOneRequestAndBothGridsReload() throws Exception {
        MainActivity main = signIn();
        AlbumDetailsActivity details = openAlbum(main, 1, 2);
        // The add item starts the image picker, whose intent is checked and then answered directly
        // instead of running the picker.
        menu(details, R.id.add_album_details_menu);
        Intent picker = nextStarted();
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());

        ArrayList<ImageItem> picked = new ArrayList<>();
        for (String name : new String[] {"one.png", "two.png"}) {
            ImageItem item = new ImageItem();
            // Real 40×30 PNG files are written so the picked paths point at decodable images.
            item.path = new File(details.getExternalFilesDir(null), name).getPath();
            try (FileOutputStream out = new FileOutputStream(item.path)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            picked.add(item);
        }
        // receiveResult delivers the picker's result as if it returned RESULT_CODE_ITEMS with the
        // two items.
        shadowOf(details).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, picked));
        waitFor("the upload", () -> server.albums().get(1).photos.size() == 4);
        // Both files go up in one add_album_photo request, named in pick order, for album 202, the
        // second seed album.
        assertEquals("one.png,two.png", server.lastRequest("add_album_photo").get("files"));
        assertEquals("202", server.lastRequest("add_album_photo").get("aid"));
        tiles(details, R.id.albumGV, 4);
        // The albums tab reloads too, and the second album's count goes from 2 to 4.
        waitFor("the albums tab to reload", () -> "4".equals(text(albumsTab(main, 2), 1, R.id.itemCount)));
    }

    @Test
    public void deletingTickedPhotosRemovesThemAndNothingTickedOnlyToasts() {
        AlbumDetailsActivity details = openAlbum(signIn(), 0, 3);
        menu(details, R.id.del_album_details_menu);
        menu(details, R.id.del_album_details_menu_confirm);
        waitForToast(details, R.string.please_choose_photos_wanna_delete);
        assertNull(server.lastRequest("del_album_photo"));

        GridView grid = tiles(details, R.id.albumGV, 3);
        tap(grid, 0);
        tap(grid, 2);
        menu(details, R.id.del_album_details_menu_confirm);
        waitFor("the photos to go", () -> server.albums().get(0).photos.size() == 1);
        // Photos 0 and 2 are ticked, so the middle one, 302, must be the only survivor.
        assertEquals("301,303", server.lastRequest("del_album_photo").get("photo_ids"));
        assertEquals("302", server.albums().get(0).photos.get(0).id);
        tiles(details, R.id.albumGV, 1);
    }

    @Test
    public void deletesTheServerRefusesShowTheFailureToastAndChangeNothing() {
        MainActivity main = signIn();
        albumsTab(main, 2);
        server.signIn(); // the app's token is stale now
        menu(main, R.id.del_album_menu);
        tap(albumsTab(main, 2), 0);
        menu(main, R.id.del_album_menu_confirm);
        waitForToast(main, R.string.add_failure);
        // Delete mode is read from the pager's third fragment, the albums tab.
        waitFor("delete mode to end", () -> !((AlbumsFragment) MainActivity.mAdapter.getItem(2)).isDeleteMode);
        assertFalse(ShadowToast.showedToast(main.getString(R.string.deleted)));
        assertEquals(2, server.albums().size());

        // Clears the toasts so the second half sees only what the photo delete shows.
        ShadowToast.reset();
        AlbumDetailsActivity details = openAlbum(main, 0, 3);
        menu(details, R.id.del_album_details_menu);
        tap(details.findViewById(R.id.albumGV), 0);
        menu(details, R.id.del_album_details_menu_confirm);
        waitForToast(details, R.string.add_failure);
        // isDeleteMode is static on AlbumDetailsActivity, so it is read off the class.
        waitFor("delete mode to end", () -> !AlbumDetailsActivity.isDeleteMode);
        assertFalse(ShadowToast.showedToast(details.getString(R.string.deleted)));
        assertEquals(3, server.albums().get(0).photos.size());
    }
}
