/*
 * Shows the class albums in a grid, opens an album on tap, and lets the user pick several albums
 * and delete them on the server. After the activity is created, the static lists are reset and a
 * handler starts GetAlbumsDataTask 2000 ms later. That task fills the lists off the main thread,
 * builds item maps and installs an AlbumsAdapter. In delete mode, taps toggle selectIDs and the
 * adapter's flags, and confirming sends the joined IDs through DelAlbumsDataTask. Index i names
 * the same album in every list, in albumsItem and in the grid.
 */
package com.quavilin.apps.hosccoforteacher;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.quavilin.apps.utils.encryption.BuildPostInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumsFragment extends ProgressFragment {

    static ServerAPI SAPI;

    private View v;
    private AlbumsAdapter albumsAdapter;
    public GridView albumsGridView;

    /**
     * Holds item maps keyed "cover", "name" and "count" for the adapter. The list is static, so
     * every instance of this fragment shares it.
     */
    public static ArrayList<HashMap<String, Object>> albumsItem;

    /**
     * These four lists are filled in step for each album, so one index names the same album in
     * each of them.
     */
    public static ArrayList<String> albumsIDArrayList;
    public static ArrayList<String> albumsNameArrayList;
    public static ArrayList<String> albumsPhotosCountArrayList;
    public static ArrayList<String> albumsCoverURLArrayList;

    /**
     * IDs of the albums picked in delete mode, in tap order. The list is reset whenever delete
     * mode changes.
     */
    private ArrayList<String> selectIDs;

    private ProgressDialog progressDialog;
    private ParseData parseData;
    /**
     * The application context, set in onCreate and used for toasts, adapters and intents.
     */
    private static Context mContext;

    /**
     * Decides which menu onCreateOptionsMenu inflates and what a grid tap does.
     */
    public boolean isDeleteMode = false;


    // Threading
    private Handler mHandler;
    /**
     * Comma-joined IDs that deleteAlbum sets before the delete thread starts and
     * DelAlbumsFromServer reads.
     */
    private String album_ids;
    /**
     * Set by DelAlbumsFromServer in the background and read in DelAlbumsDataTask.onPostExecute,
     * which runs after it.
     */
    private boolean albumsDeleted;

    /**
     * Posted to the main thread. It starts the fetch task after a further 2000 ms, through
     * mHandler so onDestroyView can drop that delayed start too.
     */
    private Runnable mShowContentRunnable= new Runnable() {

        @Override
        public void run() {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    new GetAlbumsDataTask().execute();
                }
            }, 2000);
        }
    };

    /**
     * Runs on the thread that deleteAlbum starts, and its only job is to launch DelAlbumsDataTask.
     */
    private Runnable mDelContentRunnable= new Runnable() {

        @Override
        public void run() {
            new DelAlbumsDataTask().execute();
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AlbumsFragment.
     */
    public static AlbumsFragment newInstance() {
        AlbumsFragment fragment = new AlbumsFragment();
        return fragment;
    }
    public AlbumsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_albums, container, false);
        // The inflated layout is kept in v and handed to setContentView in onActivityCreated,
        // while ProgressFragment's own view is what gets returned.
        albumsGridView = v.findViewById(R.id.albumsGV);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance is retained across configuration changes, and mContext comes from the
        // application rather than the activity.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        mContext= getActivity().getApplication().getApplicationContext();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mHandler is assigned in obtainData, which onActivityCreated calls. Both the posted
        // runnable and the delayed fetch start it queues are dropped.
        mHandler.removeCallbacksAndMessages(null);
        
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Done here to ensure that the View tree is ready and
        // Fragment.getView is available
        super.onActivityCreated(savedInstanceState);

        // Order matters here: initData must empty the lists before obtainData's fetch appends to
        // them, and setContentView needs the v that onCreateView inflated.
        parseData= new ParseData();
        SAPI= new ServerAPI();

        initData();
        setContentView(v);
        setEmptyText(R.string.no_photos);
        obtainData();
    }

    public void obtainData(){
        // Shows the progress state until GetAlbumsDataTask finishes. This is called from
        // onActivityCreated on the main thread, so the new Handler posts there.
        setContentShown(false);
        mHandler = new Handler();
        mHandler.post(mShowContentRunnable);
    }


    // onCreateOptionsMenu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // invalidateOptionsMenu in enterDeleteMode makes this run again, so the menu follows the
        // current mode.
        if(isDeleteMode){
            inflater.inflate(R.menu.album_main_delete, menu);
        }else{
            inflater.inflate(R.menu.album_main, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id= item.getItemId();
        switch (id) {
        case R.id.del_album_menu_confirm:
            // Confirming with nothing picked only shows a warning, and any other item ID falls
            // through to the superclass.
            if(selectIDs.size()==0){
                Toast.makeText(mContext, getString(R.string.please_choose_albums_wanna_delete), Toast.LENGTH_LONG).show();
            }else{
                deleteAlbum();
            }
            break;
        case R.id.del_album_menu_finish:
            enterDeleteMode(false);
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Joins selectIDs with commas. For example, "3", "7" and "9" become "3,7,9", and a single ID
     * gets no comma.
     */
    private void deleteAlbum(){
        String delAlbums="";
        for (int j = 0; j < selectIDs.size(); j++) {
            if (j != selectIDs.size()-1) {
                delAlbums += (selectIDs.get(j) + ",");
            } else {
                delAlbums += (selectIDs.get(j));
            }
        }
        album_ids= delAlbums;
        // The dialog stays up until DelAlbumsDataTask.onPostExecute dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.submiting), true);
        new Thread(mDelContentRunnable).start();
        
    }

    /**
     * Switches delete mode on or off and rebuilds the grid adapter.
     * @param status
     */
    public void enterDeleteMode(boolean status){

        isDeleteMode= status;
        // Picks made before the switch are cleared both here and in the old adapter's flags.
        selectIDs= new ArrayList<String>();
        // Requires albumsAdapter, which GetAlbumsDataTask.onPostExecute creates.
        for (int i = 0; i < albumsAdapter.isSelectList.size(); i++) {
            albumsAdapter.isSelectList.get(i).put("isSelected", false);
        }
        getActivity().invalidateOptionsMenu();

        // A new adapter is built because AlbumsAdapter applies delete mode only when it inflates a
        // cell, and its isSelectList starts all false.
        albumsAdapter = new AlbumsAdapter(mContext, albumsItem, R.layout.album_grid_view_item,
                new String[] { "cover", "name", "count"}, new int[] {
                        R.id.itemCover, R.id.itemName, R.id.itemCount });
        albumsAdapter.setEnterDeleteMode(isDeleteMode);
        albumsGridView.setAdapter(albumsAdapter);
        albumsGridView.setOnItemClickListener(new OnAlbumItemClickListener());

    }

    private void initData() {

        // Resets the shared lists. GetAlbumsFromServer only appends, so skipping this step would
        // repeat albums.
        albumsItem = new ArrayList<HashMap<String, Object>>();
        albumsIDArrayList = new ArrayList<String>();
        albumsNameArrayList = new ArrayList<String>();
        albumsPhotosCountArrayList = new ArrayList<String>();
        albumsCoverURLArrayList = new ArrayList<String>();

        selectIDs= new ArrayList<String>();
    }

    /**
     * Starts cls with an intent that carries no extras.
     */
    private void switchToActivity(Class<?> cls, String albumID) {
        Intent intent = new Intent();
        intent.setClass(mContext, cls);
        startActivity(intent);
    }

    /**
     * Rebuilds albumsItem from the lists by index. It loops over albumsIDArrayList's size, so the
     * other three lists must be at least that long.
     */
    public static void CreateAlbumsList(){
        albumsItem = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < albumsIDArrayList.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("cover", albumsCoverURLArrayList.get(i));
            map.put("name", albumsNameArrayList.get(i));
            map.put("count", albumsPhotosCountArrayList.get(i));
            albumsItem.add(map);
        }
    }

    /**
     * Runs on the GetAlbumsDataTask worker thread.
     */
    private void GetAlbumsFromServer(){

        List<BasicNameValuePair> INparams= new LinkedList<BasicNameValuePair>();
        // The school, class and access code from the stored teacher details go through
        // BuildPostInfo.build before the request.
        INparams.add(new BasicNameValuePair("schoolID", TeacherDataSave.getTeacherDetails().getSchool_id()));
        INparams.add(new BasicNameValuePair("classID", TeacherDataSave.getTeacherDetails().getClass_id()));
        INparams.add(new BasicNameValuePair("accCode", TeacherDataSave.getTeacherDetails().getAccCode()));
        String out= parseData.GetAlbumList(BuildPostInfo.build(INparams));

        // A null reply changes neither the lists nor the empty state.
        if (out != null) {
            try {
                // A literal "null" reply means no albums: the lists stay empty and the empty text shows.
                if(out.equals("null")){
                    // there's no albums
                    if(this.getActivity() != null){
                        // Changing the content state touches views, so it is posted to the main
                        // thread, and only while the fragment still has an activity.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                setContentEmpty(true);
                            }
                        });
                    }
                }else{
                    // Each element must hold album_id, name, photos_count and cover_url, which are
                    // appended to the four lists in that order for each album.
                    JSONArray arr= new JSONArray(out);
                    if(arr.length() >0){
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObj = arr.getJSONObject(i);
                            albumsIDArrayList.add(jsonObj.getString("album_id"));
                            albumsNameArrayList.add(jsonObj.getString("name"));
                            albumsPhotosCountArrayList.add(jsonObj.getString("photos_count"));
                            albumsCoverURLArrayList.add(jsonObj.getString("cover_url"));
                        }
                        if(this.getActivity() != null){
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    setContentEmpty(false);
                                }
                            });
                        }
                    } else {


                        // An empty array, like the "null" reply, shows the empty text.
                        if(this.getActivity() != null){
                            getActivity().runOnUiThread(new Runnable() {

                                public void run() {
                                    setContentEmpty(true);
                                }
                            });
                        }
                    }
                }


            } catch (JSONException e) {
                // A malformed reply is only logged, and any albums appended before the bad element
                // remain in the lists.
                e.printStackTrace();
            } 
        }
    }

    /**
     * Runs on the DelAlbumsDataTask worker thread. Unlike the fetch, this passes the parameter
     * list to DelAlbum as it is.
     */
    private void DelAlbumsFromServer(){

        List<BasicNameValuePair> INparams = new LinkedList<BasicNameValuePair>();
        INparams.add(new BasicNameValuePair("tid", TeacherDataSave.getTeacherDetails().getTeacher_ID()));
        INparams.add(new BasicNameValuePair("access_token", TeacherDataSave.getTeacherDetails().getAccessToken()));
        INparams.add(new BasicNameValuePair("album_ids", album_ids));

        String out= parseData.DelAlbum(INparams);
        // Cleared first so that an unparseable reply counts as not deleted.
        albumsDeleted = false;

        try {
            JSONObject obj= new JSONObject(out);
            int status= obj.getInt("status");
            // Only a status of 1 counts as success.
            albumsDeleted = status==1;
            if(status==1){
                // Detaching and reattaching rebuilds this fragment's view, which reloads the album
                // list.
                getActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commit();       
            } else {
                // This runs on a background thread, so show the toast on the main thread
                final String failureMessage = getString(R.string.add_failure);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, failureMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    class OnAlbumItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position,
                long id) {

            // Outside delete mode, a tap opens the album's details, passing the ID and name from
            // the lists at the tapped position.
            if(!isDeleteMode){
                Intent intent= new Intent();
                intent.setClass(mContext, AlbumDetailsActivity.class);
                Bundle bundle= new Bundle();
                bundle.putString("albumID", albumsIDArrayList.get(position));
                bundle.putString("albumName", albumsNameArrayList.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                // The tapped cell's icon is updated directly, and the flag is stored so that a
                // later rebind shows the same mark.
                ImageView ico= itemView.findViewById(R.id.selectionIcon);
                boolean isItemSelected = albumsAdapter.isSelectList.get(position).get("isSelected");

                if(isItemSelected){
                    ico.setImageDrawable(getResources().getDrawable(R.drawable.check_normal));
                    albumsAdapter.isSelectList.get(position).put("isSelected", false);
                    // Removing by value drops the first matching ID string.
                    selectIDs.remove(albumsIDArrayList.get(position));
                } else {
                    ico.setImageDrawable(getResources().getDrawable(R.drawable.checked));
                    albumsAdapter.isSelectList.get(position).put("isSelected", true);
                    selectIDs.add(albumsIDArrayList.get(position));
                }  
            }

        }

    }

    // Background tasks
    private class GetAlbumsDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected void onPostExecute(String[] result) {
            // Content is shown only while the fragment is visible.
            if (isVisible()) {
                setContentShown(true);
            }
            // The adapter is built even when the list is empty, so enterDeleteMode has one to
            // reset. The from and to arrays only satisfy SimpleAdapter, since AlbumsAdapter binds
            // cells itself.
            albumsAdapter = new AlbumsAdapter(mContext, albumsItem, R.layout.album_grid_view_item,
                    new String[] { "cover", "name", "count"}, new int[] {
                            R.id.itemCover, R.id.itemName, R.id.itemCount});
            albumsGridView.setAdapter(albumsAdapter);
            albumsGridView.setOnItemClickListener(new OnAlbumItemClickListener());
            super.onPostExecute(result);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // The fetch must finish before CreateAlbumsList copies the lists into albumsItem.
            GetAlbumsFromServer();
            CreateAlbumsList();
            return null;
        }
    }

    private class DelAlbumsDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected void onPostExecute(String[] result) {
            // This runs after DelAlbumsFromServer returns, so albumsDeleted holds the reply.
            // Delete mode ends whether or not the delete worked.
            progressDialog.dismiss();
            enterDeleteMode(false);
            // Only a delete the server confirmed is reported.
            if (albumsDeleted) Toast.makeText(mContext, getString(R.string.deleted), Toast.LENGTH_LONG).show();
            super.onPostExecute(result);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            DelAlbumsFromServer();

            return null;
        }
    }

}
