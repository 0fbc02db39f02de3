/*
 * Shows the signed-in teacher's header and a pull-to-refresh list of timeline posts fetched for
 * the teacher's school and class, where each post can be opened as a picture or deleted.
 * onActivityCreated creates the parser and server API, initData resets six parallel static lists
 * and fills the header, and obtainData queues GetTimelinesDataTask, whose background fetch fills
 * the lists before CreateNewsList turns them into row maps for the adapter. A pull runs
 * GetDataTask to clear, refetch and rebind; a confirmed delete runs DelTimelineDataTask, which on
 * success triggers that same refresh. The lists, rows, adapter, list view, SAPI and mContext are
 * static and shared by these steps.
 */
package com.quavilin.apps.hosccoforteacher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.devspark.progressfragment.ProgressFragment;
import com.quavilin.apps.hosccoforteacher.model.ParseData;
import com.quavilin.apps.hosccoforteacher.model.ServerAPI;
import com.quavilin.apps.hosccoforteacher.model.TeacherDataSave;
import com.quavilin.apps.utils.ImageOverlayView;
import com.quavilin.apps.utils.RelativeDateFormat;
import com.quavilin.apps.utils.encryption.BuildPostInfo;
import com.quavilin.apps.utils.language.InAPPLanguage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.image.SmartImageView;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.dallenix.avatarview.AvatarView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachersFragment extends ProgressFragment
{
    private static final String TAG = "TeachersFragment";

    /**
     * Created in obtainData; onDestroyView uses it again to drop a first load that is still
     * queued.
     */
    private Handler mHandler;
    /**
     * Inflated in onCreateView but put on screen only later, through setContentView in
     * onActivityCreated; onCreateView returns the superclass view instead.
     */
    private View v;
    /**
     * Application context taken in onCreate; static because the static CreateNewsList reads it for
     * the language check, the date text and the delete label.
     */
    private static Context mContext;

    private TextView classNameTV;
    private TextView teacherNameTV;
    private TextView schoolNameTV;

    private SmartImageView timeline_picIV;

    private AvatarView avatarIV;

    /**
     * Created in onActivityCreated; the delete task creates a new one if the field is still null
     * when it runs.
     */
    private ParseData parseData;
    /**
     * Static so the static CreateNewsList can build image URLs from it; set in onActivityCreated
     * before initData or any load uses it.
     */
    static ServerAPI SAPI;

    /**
     * Each load replaces the adapter; deleteTimelinePromptDialog and viewPic read rows through
     * whichever adapter is current.
     */
    public static PullToRefreshListView timelineListView;
    public static TeacherTimelineListAdpater timelinelistadapter;

    /**
     * Six parallel lists holding one entry per post at the same index. GetTimeLineFromServer
     * appends to all six for each JSON item, and CreateNewsList walks them by the size of the name
     * list.
     */
    public static ArrayList<String> timelineIDArrayList;
    public static ArrayList<String> timelineNameArrayList;
    public static ArrayList<String> timelineContentArrayList;
    public static ArrayList<String> timelineDateArrayList;
    public static ArrayList<String> timelinePicArrayList;
    public static ArrayList<String> timelinePicThumbArrayList;

    /**
     * Rows for the adapter, rebuilt from the parallel lists. Each map holds pic, thumb, name,
     * content, delete and id, plus date when it parsed.
     */
    public static ArrayList<HashMap<String, Object>> listItem;

    /**
     * Holds the viewer most recently opened by viewPic.
     */
    public static ImageViewer imageViewer;
    private ImageOverlayView overlayView;

    /**
     * ID of the post chosen for deletion. The prompt writes it on the UI thread and
     * DelTimelineDataTask sends it as msg_id from its background thread; it stays empty until a
     * row is picked.
     */
    private String currentSelectedTimelineID = "";

    /**
     * The open delete prompt; it is set to null once its delete button is pressed.
     */
    private AlertDialog alertDialog;

    /**
     * Created only when a delete is confirmed, so it stays null until then, which is why
     * onDestroyView checks it.
     */
    private Handler delTimelineHandler;

    /**
     * Takes no arguments; the fragment reads everything it needs from TeacherDataSave and the
     * server.
     */
    public static TeachersFragment newInstance()
    {
        TeachersFragment fragment = new TeachersFragment();
        return fragment;
    }

    /**
     * Only inflates the layout and looks up views. The header text is filled later by initData,
     * once SAPI exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //   Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_teachers, container, false);

        //   timeline List Layout
        timelineListView = v.findViewById(R.id.newsList);

        //   Teacher Info Layout
        teacherNameTV = v.findViewById(R.id.teacherNameTV);
        classNameTV = v.findViewById(R.id.classNameTV);
        avatarIV = v.findViewById(R.id.avatarIV) ;
        schoolNameTV = v.findViewById(R.id.SchoolNameTV);

        //   Set this contents to ProgressFragment
        return (super.onCreateView(inflater, container, savedInstanceState));
    }

    /**
     * The retained instance keeps its fields across activity recreation. mContext is the
     * application context, which outlives any one activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setRetainInstance(true);
        setHasOptionsMenu(true);
        mContext = getActivity().getApplication().getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    /**
     * Removes the first load and any delete runnable that are still queued, so neither starts
     * after the view is gone; a task already executing is not stopped.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mHandler.removeCallbacks(mShowContentRunnable);

        if(delTimelineHandler != null && delTimelineRunnable != null)
            delTimelineHandler.removeCallbacks(delTimelineRunnable);
    }

    /**
     * Saves nothing beyond the superclass state; the retained instance keeps the fields instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    /**
     * Order matters here. SAPI must exist before initData builds the avatar URL, the lists must
     * exist before any fetch appends to them, and setContentView places v before obtainData hides
     * it behind the progress view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //   Get Parse Data API to list timeline
        parseData = new ParseData();

        //   Get Server API used
        SAPI = new ServerAPI();

        initData();

        setContentView(v);

        //   Set empty text
        setEmptyText(R.string.empty);

        obtainData();
    }

    /**
     * Covers the fragment being shown or hidden in place. It reports page start and end to
     * analytics under the class's canonical name.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);

        Log.e(TAG, getClass().getCanonicalName() + " onHiddenChanged:" + hidden);
        if (hidden)
            JAnalyticsInterface.onPageEnd(getActivity(), getClass().getCanonicalName());
        else
            JAnalyticsInterface.onPageStart(getActivity(), getClass().getCanonicalName());
    }

    /**
     * Posted to delTimelineHandler after the user confirms; starts the delete request off the UI
     * thread.
     */
    private Runnable delTimelineRunnable = new Runnable() {
        @Override
        public void run() {
            new DelTimelineDataTask().execute();
        }
    };

    /**
     * Posted once by obtainData to start the first load.
     */
    private Runnable mShowContentRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            new GetTimelinesDataTask().execute();
        }
    };

    /**
     * Sends the delete with the captured ID, the teacher ID and the access token, then reports the
     * outcome with toasts. A success also refreshes the list; the task's result is always null.
     */
    private class DelTimelineDataTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected void onPreExecute()
        {
            Toast.makeText(getActivity(), getString(R.string.delete_timeline) + " - " + getString(R.string.handling), Toast.LENGTH_SHORT).show();
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params)
        {
            List<BasicNameValuePair> INparams = new LinkedList<>();

            INparams.add(new BasicNameValuePair("msg_id", currentSelectedTimelineID));
            INparams.add(new BasicNameValuePair("tid", TeacherDataSave.getTeacherDetails().getTeacher_ID()));
            INparams.add(new BasicNameValuePair("access_token", TeacherDataSave.getTeacherDetails().getAccessToken()));

            if (parseData == null)
                parseData = new ParseData();

            String out = parseData.DelTimelineList(INparams);
            try
            {
                // The analytics event is counted as soon as a reply arrives, before it is parsed,
                // so failed and malformed replies are counted too.
                CountEvent countEvent = new CountEvent("16");
                JAnalyticsInterface.onEvent(getActivity(), countEvent);

                // A reply that is not a JSON object, or that has no status key, throws
                // JSONException and ends in the catch with no toast.
                JSONObject jsonObject = new JSONObject(out);
                String status = jsonObject.getString("status");

                // Maps "1" to the success message plus a list refresh, "2" to the token message,
                // and any other value to the failure message.
                if (status.equals("1"))
                {
                    // Toasts and list calls must run on the UI thread, which doInBackground is
                    // not.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.delete_timeline_success), Toast.LENGTH_SHORT).show();
                            // setRefreshing puts the list into its refreshing state and, through
                            // the listener set on it, runs GetDataTask to reload the posts without
                            // the deleted one.
                            timelineListView.setRefreshing();
                        }
                    });
                }
                else if (status.equals("2"))
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.token_invalid), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else
                {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.delete_timeline_unsuccess), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return (null);
        }
    }

    /**
     * position indexes the rows of the adapter on screen, which a refresh running in the
     * background does not change. The ID is captured now, before the dialog opens, and the delete
     * task reads it later on a background thread.
     */
    public void deleteTimelinePromptDialog(int position)
    {
        // getItem returns a row map built by CreateNewsList, whose "id" came from the server's
        // msg_id.
        currentSelectedTimelineID = (String) ((Map<?, ?>) timelinelistadapter.getItem(position)).get("id");

        // runOnUiThread lets a caller on any thread open the prompt; on the UI thread it runs at
        // once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                //   Alert dialog to use
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.delete_timeline));
                builder.setMessage(getString(R.string.confirm_delete_timeline));
                builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // dialog and alertDialog are the same prompt here; it is closed and the
                        // reference dropped before the delete is started.
                        dialog.dismiss();
                        dialog.cancel();

                        alertDialog.dismiss();
                        alertDialog.cancel();
                        alertDialog = null;

                        //   start delete timeline asynctask
                        delTimelineHandler = new Handler();
                        delTimelineHandler.post(delTimelineRunnable);
                    }
                });
                // Back has no action of its own; the dialog closes itself on any button.
                builder.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    /**
     * First load: fetches on a background thread, then on the UI thread shows the content, builds
     * the rows and sets up pull-to-refresh and the adapter.
     */
    private class GetTimelinesDataTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected String[] doInBackground(Void... params)
        {
            GetTimeLineFromServer();

            return (null);
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            //   Remove Loading View
            setContentShown(true);

            // On the first load the rows are built on the UI thread after the fetch; a refresh
            // builds them on its background thread instead.
            CreateNewsList();

            // Only a pull down from the top of the list starts a refresh.
            timelineListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

            timelineListView.setPullLabel(getString(R.string.pull_down_load_new_msg));
            timelineListView.setRefreshingLabel(getString(R.string.loading_now));
            timelineListView.setReleaseLabel(getString(R.string.release_to_refresh));
            // This empty listener is replaced by ONNewsRefreshListener once the adapter has been
            // set.
            timelineListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                }
            });

            // The first load binds "pic", the full image URL, to the picture view, while a refresh
            // binds "thumb".
            timelinelistadapter = new TeacherTimelineListAdpater(mContext, listItem, R.layout.timeline_list_item,
                    new String[] {"pic", "name", "date", "content", "delete"},
                    new int[] {R.id.timeline_picIV, R.id.timeline_teacher_nameTV, R.id.timeline_timeTV, R.id.timeline_contentTV, R.id.timeline_delTV}, TeachersFragment.this);

            timelineListView.setAdapter(timelinelistadapter);

            timelineListView.setOnRefreshListener(new ONNewsRefreshListener());

            super.onPostExecute(result);
        }
    }

    /**
     * Rebuilds listItem from the six parallel lists, one map per index. Static, so it relies on
     * SAPI and mContext having been set.
     */
    public static void CreateNewsList()
    {
        // Assigns a fresh list on each call; rows from earlier calls are not reused.
        listItem = new ArrayList<>();

        // The single m and s still accept two-digit minutes and seconds when parsing, so a time
        // such as 10:05:09 is read correctly.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:m:s");
        // The name list sets the count, and the other five are read at the same index.
        int size = timelineNameArrayList.size();

        for(int i = 0; i < size; i++)
        {
            HashMap<String, Object> map = new HashMap<>();
            // For school short name "abc" and picture "a.jpg", pic becomes the timeline image
            // base, then "/abc/a.jpg". An empty picture name puts the placeholder drawable ID, an
            // Integer, in place of the URL string.
            if(!timelinePicArrayList.get(i).equals(""))
                map.put("pic", SAPI.getTTimelinesImage() + "/" + TeacherDataSave.getTeacherDetails().getSchool_short_name() + "/" + timelinePicArrayList.get(i));
            else
                map.put("pic", R.drawable.placeholder);

            // Whether thumb gets a URL depends on the full picture name being empty, not on the
            // thumb name.
            if(!timelinePicArrayList.get(i).equals(""))
                map.put("thumb", SAPI.getTTimelinesImage() + "/" +  TeacherDataSave.getTeacherDetails().getSchool_short_name() + "/" + timelinePicThumbArrayList.get(i));
            else
                map.put("thumb", R.drawable.placeholder);

            // The default name is replaced by the Chinese or English name when the system language
            // reads "cn" or "en"; any other value keeps the default.
            String teacherName = TeacherDataSave.getTeacherDetails().getTeacher_name();
            if(InAPPLanguage.getSystemLanguage(mContext).equals("cn"))
                teacherName = TeacherDataSave.getTeacherDetails().getTname_cn();
            else if(InAPPLanguage.getSystemLanguage(mContext).equals("en"))
                teacherName = TeacherDataSave.getTeacherDetails().getTname_en();

            map.put("name", teacherName);
            // Any exception from parsing or formatting leaves the row without a "date" key; the
            // remaining keys are still put.
            try
            {
                Date startTime = dateFormat.parse(timelineDateArrayList.get(i));
                map.put("date", RelativeDateFormat.format(mContext, startTime));
            }
            catch (Exception e)
            {
            }

            map.put("content", timelineContentArrayList.get(i));
            // Every row carries the same localized delete label.
            map.put("delete", mContext.getString(R.string.delete));
            map.put("id", timelineIDArrayList.get(i));

            listItem.add(map);
        }
    }

    /**
     * The listener does nothing; viewPic passes a single image, so the position never changes.
     */
    private ImageViewer.OnImageChangeListener getImageChangeListener() {
        return new ImageViewer.OnImageChangeListener() {
            @Override public void onImageChange(int position) {
            }
        };
    }

    /** Like the delete prompt, reads the row on screen at position. */
    public void viewPic(int position){
        Map<?, ?> row = (Map<?, ?>) timelinelistadapter.getItem(position);
        // The overlay is given the post's content as its description.
        overlayView = new ImageOverlayView(getActivity(), 2);
        overlayView.setDescription((String) row.get("content"));

        // Only the row's "pic" value is passed, so start position 0 is the only one.
        String[] posters = new String[]{(String) row.get("pic")};

        imageViewer = new ImageViewer.Builder<>(getActivity(), posters)
                .setStartPosition(0)
                .setOverlayView(overlayView)
                .setImageChangeListener(getImageChangeListener())
                .show();

    }

    /**
     * Resets the six timeline lists to empty and fills the header with
     * the signed-in teacher's school, name and class in the app language.
     */
    private void initData()
    {
        // Fresh lists replace any left from an earlier view of this retained fragment; later
        // fetches append to these.
        timelineNameArrayList = new ArrayList<>();
        timelineDateArrayList = new ArrayList<>();
        timelineContentArrayList = new ArrayList<>();
        timelinePicArrayList = new ArrayList<>();
        timelinePicThumbArrayList = new ArrayList<>();
        timelineIDArrayList = new ArrayList<>();

        //   Set Default Names
        String school_name = TeacherDataSave.getTeacherDetails().getSchool_name();
        String teacher_name = TeacherDataSave.getTeacherDetails().getTeacher_name();
        String class_name = TeacherDataSave.getTeacherDetails().getClass_name();

        // For "cn" the school and teacher names switch to Chinese; for "en" they switch to English
        // and the class shows its short name; any other value keeps the defaults.
        if(InAPPLanguage.getSystemLanguage(mContext).equals("cn"))
        {
            school_name = TeacherDataSave.getTeacherDetails().getSchool_name_cn();
            teacher_name = TeacherDataSave.getTeacherDetails().getTname_cn();
        }
        else if(InAPPLanguage.getSystemLanguage(mContext).equals("en"))
        {
            school_name = TeacherDataSave.getTeacherDetails().getSchool_name_en();
            teacher_name = TeacherDataSave.getTeacherDetails().getTname_en();
            class_name = TeacherDataSave.getTeacherDetails().getClass_short_name();
        }

        schoolNameTV.setText(school_name);
        teacherNameTV.setText(teacher_name);
        classNameTV.setText(class_name);

        // The avatar is loaded only when a thumbnail name is set. For thumbnail "t.jpg" the URL is
        // the avatar directory, then "/t.jpg".
        if(TeacherDataSave.getTeacherDetails().getTeacher_avatar_thumb() != null && !TeacherDataSave.getTeacherDetails().getTeacher_avatar_thumb().equals(""))
        {
            String avatarLink = SAPI.getTeacherAvatarDirectory() + "/" + TeacherDataSave.getTeacherDetails().getTeacher_avatar_thumb();
            avatarIV.setImageUrl(avatarLink);
        }
    }

    /**
     * Reports page start and end when the visible hint changes, but only while resumed; onResume
     * and onPause report the rest, so one visible period is not counted twice.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed())
        {
            Log.e(TAG, getClass().getCanonicalName() + " isVisibleToUser:" + isVisibleToUser);
            if (isVisibleToUser)
                JAnalyticsInterface.onPageStart(getActivity(), getClass().getCanonicalName());
            else
                JAnalyticsInterface.onPageEnd(getActivity(), getClass().getCanonicalName());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The page is counted only when the fragment is both shown and marked visible, which
        // matches the checks in setUserVisibleHint and onHiddenChanged.
        if (!isHidden() && getUserVisibleHint())
        {
            Log.e(TAG, getClass().getCanonicalName() + " onResume");
            JAnalyticsInterface.onPageStart(getActivity(), getClass().getCanonicalName());
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (!isHidden() && getUserVisibleHint())
        {
            Log.e(TAG, getClass().getCanonicalName() + " onPause");
            JAnalyticsInterface.onPageEnd(getActivity(), getClass().getCanonicalName());
        }
    }

    /**
     * Shows the progress view, then posts the first load to a Handler on the UI thread so it
     * starts after the current UI work; onDestroyView cancels it if it is still queued.
     */
    private void obtainData()
    {
        setContentShown(false);
        mHandler = new Handler();
        mHandler.post(mShowContentRunnable);
    }

    //   Listener of Pull Timeline Refresh
    class ONNewsRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>
    {
        /**
         * Each pull starts a new GetDataTask, whose onPostExecute ends the refreshing state.
         */
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView)
        {
            new GetDataTask().execute();
        }
    }

    /**
     * Refresh: clears and refills the six lists and rebuilds listItem on the background thread,
     * then swaps in a new adapter on the UI thread and ends the refresh.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected String[] doInBackground(Void... params)
        {
            // All six lists are cleared together so they stay equal in length. A failed fetch
            // leaves them empty, so the list then shows no rows.
            timelineDateArrayList.clear();
            timelineContentArrayList.clear();
            timelineNameArrayList.clear();
            timelinePicArrayList.clear();
            timelinePicThumbArrayList.clear();
            timelineIDArrayList.clear();

            //   Get Timeline Data from Server by post
            GetTimeLineFromServer();

            // News List settings
            CreateNewsList();

            return null;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            // A new adapter is built because listItem is now a different list object. This one
            // binds "thumb" to the picture view.
            timelinelistadapter = new TeacherTimelineListAdpater(mContext, listItem, R.layout.timeline_list_item,
                    new String[] {"thumb", "name", "date", "content", "delete"},
                    new int[] {R.id.timeline_picIV, R.id.timeline_teacher_nameTV, R.id.timeline_timeTV, R.id.timeline_contentTV, R.id.timeline_delTV}, TeachersFragment.this);

            timelineListView.setAdapter(timelinelistadapter); // Just Display update

            // Ends the refreshing state, whether it came from a pull or from setRefreshing after a
            // delete.
            timelineListView.onRefreshComplete();
            
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the school, class, access code and teacher IDs through BuildPostInfo and expects a
     * JSON array of posts. Items are appended without clearing or removing duplicates, so callers
     * that reload must clear the lists first.
     */
    private void GetTimeLineFromServer()
    {
        List<BasicNameValuePair> INparams = new LinkedList<>();

        INparams.add(new BasicNameValuePair("schoolID", TeacherDataSave.getTeacherDetails().getSchool_id()));
        INparams.add(new BasicNameValuePair("classID", TeacherDataSave.getTeacherDetails().getClass_id()));
        INparams.add(new BasicNameValuePair("accCode", TeacherDataSave.getTeacherDetails().getAccCode()));
        INparams.add(new BasicNameValuePair("teacherID", TeacherDataSave.getTeacherDetails().getTeacher_ID()));

        String out = parseData.GetTimelineList(BuildPostInfo.build(INparams));

        try
        {
            // A reply that is not a JSON array throws before the loop starts, leaving the lists as
            // they were.
            final JSONArray arr = new JSONArray(out);
            for (int i = 0; i < arr.length(); i++)
            {
                // List all timelines one by one

                JSONObject jsonObj = arr.getJSONObject(i);

                // All six keys are read before any list is touched, so an item missing a key
                // throws first. The lists stay aligned, and the items read before it remain.
                String timelineName = jsonObj.getString("name");
                String timelinePic = jsonObj.getString("link");
                String thumb = jsonObj.getString("thumb");
                String timelineContent = jsonObj.getString("content");
                String createTime = jsonObj.getString("create_time");
                String timelineID = jsonObj.getString("msg_id");

                //   Add all value to arraylist
                timelineNameArrayList.add(timelineName);
                timelineContentArrayList.add(timelineContent);
                timelineDateArrayList.add(createTime);
                timelinePicArrayList.add(timelinePic);
                timelinePicThumbArrayList.add(thumb);
                timelineIDArrayList.add(timelineID);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows a dialog with camera, album and back buttons; each click only closes it.
     */
    protected void changeAvatarDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.change_avatar));

        builder.setNegativeButton(getString(R.string.use_camera_take_photo),new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int which)
            {
            }
        });

        builder.setNeutralButton(getString(R.string.choose_from_album), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        builder.setPositiveButton(getString(R.string.back),new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                //   Nothing happens in here
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

}
