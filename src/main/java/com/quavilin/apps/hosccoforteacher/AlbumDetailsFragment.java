/*
 * Loads one album's photos in the background and shows them in a grid, then lets the user view
 * them full size or select and delete them. Loading posts a runnable that starts GetAlbumDataTask.
 * That task fills three static lists in parallel order (thumb URL, origin URL, photo ID), zips
 * them into photosItem and binds a new adapter. In delete mode a tap toggles the adapter's flag
 * and the static selectIDs, which the activity's confirm item checks before calling deletePhoto.
 * Deleting sends the joined IDs on a background task, and when the server reports success it
 * reattaches the fragment to reload and broadcasts "reload-album-fragment".
 */
package com.quavilin.apps.hosccoforteacher;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.devspark.progressfragment.ProgressFragment;
import com.quavilin.apps.hosccoforteacher.model.ParseData;
import com.quavilin.apps.hosccoforteacher.model.ServerAPI;
import com.quavilin.apps.hosccoforteacher.model.TeacherDataSave;
import com.quavilin.apps.utils.ImageOverlayView;
import com.quavilin.apps.utils.encryption.BuildPostInfo;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumDetailsFragment extends ProgressFragment {
    public GridView albumGridView;
    private ParseData parseData;


    public boolean isDeleteMode=false;
    private boolean photosDeleted;
    /**
     * Static and rebuilt by CreatePhotoList; each map holds "thumb_url", "origin_url" and
     * "photo_id" for one photo.
     */
    public static ArrayList<HashMap<String, Object>> photosItem;
    public static ArrayList<String> photosThumbURLArrayList;
    public static ArrayList<String> photosOriginURLArrayList;
    public static ArrayList<String> photosIDArrayList;
    /**
     * IDs picked in delete mode, in tap order; first created, and emptied again, by each
     * enterDeleteMode call.
     */
    public static ArrayList<String> selectIDs;
    private static Bundle bundle;
    /**
     * Set by newInstance rather than stored as fragment arguments; GetAlbumFromServer sends
     * albumID with every fetch.
     */
    private static String albumID,albumTitle;
    private Handler mHandler;
    private ProgressDialog progressDialog;

    private AlbumDetailsAdapter photosAdapter;
    static ServerAPI SAPI;
    public static ImageViewer imageViewer;
    private static Context mContext;

    private ImageOverlayView overlayView;
    /**
     * Comma-joined IDs built on the UI thread by deletePhoto and read by DelPhotosFromServer on a
     * background thread.
     */
    private String photo_ids;

    private View v;
    /*** 取数含延迟*/
    private Runnable mShowContentRunnable = new Runnable() {
        @Override
        public void run() {
            new GetAlbumDataTask().execute();
        }
    };
    /**
     * Run on a new thread by deletePhoto; it only starts DelPhotoDataTask, whose network work
     * happens in doInBackground.
     */
    private Runnable mDelContentRunnable = new Runnable() {
        @Override
        public void run() {
            new DelPhotoDataTask().execute();
        }
    };
    public static AlbumDetailsFragment newInstance(Bundle mbundle) {
        AlbumDetailsFragment fragment = new AlbumDetailsFragment();
        bundle=mbundle;
        albumID=mbundle.getString("albumID");
        albumTitle=mbundle.getString("albumName");
        return fragment;
    }
    /**
     * Keeps the activity's static flag in step and rebuilds the menu so the activity inflates the
     * delete or normal variant. The grid then gets a new adapter, because a cell's icon visibility
     * is fixed when the cell is inflated.
     */
    public void enterDeleteMode(boolean status)
    {
        isDeleteMode=status;
        AlbumDetailsActivity.isDeleteMode=isDeleteMode;
        //清空存放了所有Item ID的集合
        selectIDs=new ArrayList<>();
        //重置Adapter
        for(int i=0;i<photosAdapter.isSelectList.size();i++)
        {
            photosAdapter.isSelectList.get(i).put("isSelected",false);
        }

        getActivity().invalidateOptionsMenu();

        //刷新
        photosAdapter=new AlbumDetailsAdapter(mContext, photosItem, R.layout.album_photo_grid_view_item, new String[] { "thumb" }, new int[] { R.id.itemThumb });
        photosAdapter.setEnterDeleteMode(isDeleteMode);
        albumGridView.setAdapter(photosAdapter);
        //绑定监听
        albumGridView.setOnItemClickListener(new OnPhotoItemClickListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is kept in v and handed to setContentView in onActivityCreated; the returned
        // view is ProgressFragment's own, which switches between progress, empty text and v.
        v=inflater.inflate(R.layout.fragment_album_details, container, false);
        albumGridView = v.findViewById(R.id.albumGV);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The instance survives configuration changes, and the activity's findFragmentById check
        // then reuses it instead of adding a second one.
        setRetainInstance(true);

        setHasOptionsMenu(true);
        // Kept as a static application context; the toasts, adapters and broadcasts below use it.
        mContext = getActivity().getApplication().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mHandler.removeCallbacks(mShowContentRunnable);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs again each time the fragment is detached and reattached, which the upload and
        // delete paths use to reload; initData empties the lists first so a reload does not append
        // to the old photos.
        super.onActivityCreated(savedInstanceState);

        parseData = new ParseData();
        SAPI=new ServerAPI();

        initData();
        initUI();

        // Setting the content view before the empty text and the loading state gives
        // ProgressFragment the view those calls act on.
        setContentView(v);
        setEmptyText(R.string.no_photos);
        obtainData();
    }
    private void obtainData(){
        // Create a Handler to enable mShowContentRunnable to be run on the UI thread.
        setContentShown(false);
        // The grid stays hidden behind the progress indicator until GetAlbumDataTask's
        // onPostExecute shows it.
        mHandler = new Handler();
        mHandler.post(mShowContentRunnable);
    }
    private void initData() {

        photosItem = new ArrayList<>();
        photosIDArrayList = new ArrayList<>();
        photosThumbURLArrayList = new ArrayList<>();
        photosOriginURLArrayList = new ArrayList<>();

    }

    private void initUI() {

    }


    /**
     *
     * 删除的相关代码
     */
    public static void CreatePhotoList() {
        //管理名等列表
        photosItem=new ArrayList<>();
        // The thumb list's size drives the loop, so all three lists must be the same length.
        // GetAlbumFromServer appends to all three for each photo, so index i is the same photo in
        // each; two fetched photos give two maps.
        for (int i = 0; i < photosThumbURLArrayList.size(); i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("thumb_url", photosThumbURLArrayList.get(i));
            map.put("origin_url",photosOriginURLArrayList.get(i));
            map.put("photo_id",photosIDArrayList.get(i));
            photosItem.add(map);
        }
    }
    public void deletePhoto()
    {
        String delPhotos="";
        // Joins IDs with commas and no trailing comma, so "12", "15", "20" becomes "12,15,20"; the
        // activity calls this only with at least one ID selected.
        for(int j=0;j<selectIDs.size();j++)
        {
            if (j != selectIDs.size() - 1) {
                delPhotos += selectIDs.get(j) + ",";
            } else {
                delPhotos += selectIDs.get(j);
            }
        }
        photo_ids=delPhotos;
        // The dialog blocks the UI until DelPhotoDataTask's onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.submiting), true);
        new Thread(mDelContentRunnable).start();
    }
    private void DelPhotosFromServer()
    {


        List<BasicNameValuePair> INparams = new LinkedList<>();
        INparams.add(new BasicNameValuePair("tid", TeacherDataSave.getTeacherDetails().getTeacher_ID()));
        INparams.add(new BasicNameValuePair("access_token", TeacherDataSave.getTeacherDetails().getAccessToken()));
        INparams.add(new BasicNameValuePair("photo_ids", photo_ids));

        String out= parseData.DelPhoto(INparams);
        // Reset first so a JSON error or a non-1 status leaves the flag false and no success is
        // reported.
        photosDeleted = false;
        try {
            JSONObject resultJSONObj = new JSONObject(out);
            int status=resultJSONObj.getInt("status");
            photosDeleted = status==1;
            // Status 1 means success; the fragment is then detached and reattached so its view is
            // rebuilt and the album fetched again.
            if(status==1)
            {
                getActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commit();
            }
            else
            {
                // This runs on a background thread, so show the toast on the main thread
                final String failureMessage = getString(R.string.add_failure);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, failureMessage, Toast.LENGTH_LONG ).show();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取相册列表的相关代码
     */
    private void GetAlbumFromServer()
    {


        List<BasicNameValuePair> INparams = new LinkedList<>();

        // Fetch parameters go through BuildPostInfo.build before sending, while the delete request
        // passes its pairs directly.
        INparams.add(new BasicNameValuePair("schoolID", TeacherDataSave.getTeacherDetails().getSchool_id()));
        INparams.add(new BasicNameValuePair("classID", TeacherDataSave.getTeacherDetails().getClass_id()));
        INparams.add(new BasicNameValuePair("accCode", TeacherDataSave.getTeacherDetails().getAccCode()));
        INparams.add(new BasicNameValuePair("albumID", albumID));
        String out= parseData.GetAlbumPhotos(BuildPostInfo.build(INparams));
        try {
            JSONArray arr = new JSONArray(out);

            // An empty array switches ProgressFragment to the no-photos text. Either way the UI
            // change is posted to the main thread, and it is skipped if the fragment has no
            // activity by then.
            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonObj = arr.getJSONObject(i);
                    photosThumbURLArrayList.add(jsonObj.getString("thumb_url"));
                    photosOriginURLArrayList.add(jsonObj.getString("origin_url"));
                    photosIDArrayList.add(jsonObj.getString("photo_id"));

                }
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setContentEmpty(false);
                        }
                    });
            } else {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setContentEmpty(true);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class GetAlbumDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {

            // Fetching must finish before CreatePhotoList, which zips the freshly filled lists.
            GetAlbumFromServer();
            CreatePhotoList();
            return null;
        }
        @Override
        protected void onPostExecute(String[] result) {
            if (isVisible()) {
                // If we're visible, then disable the indeterminate progress bar so that
                // the GridView is shown.
                setContentShown(true);
            }
            // A new adapter each time, with all selection flags starting false; the from/to
            // arguments play no part in binding because the adapter's getView binds each cell
            // itself.
            photosAdapter=new AlbumDetailsAdapter(mContext, photosItem, R.layout.album_photo_grid_view_item, new String[] { "thumb" }, new int[] { R.id.itemThumb });
            albumGridView.setAdapter(photosAdapter);

            albumGridView.setOnItemClickListener(
                    new OnPhotoItemClickListener());

            super.onPostExecute(result);
        }
    }
    private class DelPhotoDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {

            DelPhotosFromServer();
            return null;
        }
        @Override
        protected void onPostExecute(String[] result) {
            // Leaves delete mode; only a delete the server confirmed is reported and tells the
            // album list to reload.
            progressDialog.dismiss();
            //把多选改为false
            enterDeleteMode(false);
            if (photosDeleted) {
                Toast.makeText(mContext, getString(R.string.deleted), Toast.LENGTH_LONG).show();
                Intent intent = new Intent("reload-album-fragment");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
            super.onPostExecute(result);
        }
    }

    class OnPhotoItemClickListener implements GridView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, final View itemView, final int position, long id) {
            // Outside delete mode a tap opens the full-size viewer over the origin URLs, starting
            // at the tapped photo.
            if(!isDeleteMode)
            {
                overlayView = new ImageOverlayView(getActivity(), 4);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        imageViewer = new ImageViewer.Builder<>(getActivity(), photosOriginURLArrayList)
                                .setStartPosition(position)
                                .setOverlayView(overlayView)
                                .show();
                    }
                });
            }
            //删除多选模式
            else
            {
                // The icon on the tapped cell is changed directly, while the flag is kept for
                // getView. Both the flag and the ID are looked up by the tap position, which
                // indexes the same photo in photosIDArrayList.
                ImageView ico = itemView.findViewById(R.id.selectionIcon);
                boolean isItemSelected = photosAdapter.isSelectList.get(position).get("isSelected");

                if (isItemSelected) {
                    //设置为未选中ICON，修改List并移除值

                    ico.setImageDrawable(getResources().getDrawable(R.drawable.check_normal));
                    photosAdapter.isSelectList.get(position).put("isSelected", false);
                    // Removes the first matching ID string, undoing the add made when the photo
                    // was selected.
                    selectIDs.remove(photosIDArrayList.get(position));
                    //删除List中该值
                } else {
                    //设置为已选中ICON，修改List，将对应ID加入Arraylist

                    ico.setImageDrawable(getResources().getDrawable(R.drawable.checked));
                    photosAdapter.isSelectList.get(position).put("isSelected", true);
                    selectIDs.add(photosIDArrayList.get(position));
                    //记录删除列表参数
                }
            }
        }
    }
}
