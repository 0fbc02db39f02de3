/*
 * Shows one class handbook entry per day for the logged-in teacher and lets the teacher delete,
 * publish or repost it. onActivityCreated sets up the avatar and posts a background fetch that
 * fills seven parallel static lists, where index i in every list describes the same handbook. When
 * the fetch finishes, refreshHomeWorkData scans those lists for entries whose create_time begins
 * with selectedDate. The week strip and the date picker dialog both set selectedDate and then call
 * refreshHomeWorkData. A confirmed delete runs a background request, and on success the lists are
 * cleared and fetched again.
 */
package com.quavilin.apps.hosccoforteacher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.quavilin.apps.hosccoforteacher.model.ParseData;
import com.quavilin.apps.hosccoforteacher.model.ServerAPI;
import com.quavilin.apps.hosccoforteacher.model.TeacherDataSave;
import com.quavilin.apps.utils.ImageOverlayView;
import com.quavilin.apps.utils.encryption.BuildPostInfo;
import com.quavilin.apps.utils.language.InAPPLanguage;
import com.quavilin.apps.utils.view.FButton;
import com.loopj.android.image.SmartImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.timessquare.CalendarPickerView;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import noman.weekcalendar.WeekCalendar;
import noman.weekcalendar.listener.OnDateClickListener;

import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandbooksFragment extends Fragment {
	private static final String TAG = "HandbooksFragment";

	/**
	 * Runs mShowContentRunnable. obtainData replaces this handler, and onDestroyView removes
	 * pending posts from whichever handler the field holds at that point.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Always held as "yyyy-MM-dd" so that it can be compared with the first ten characters of each
	 * create_time.
	 */
	public String selectedDate;
	/**
	 * Created on each confirmed delete; onDestroyView uses it to drop a delete request that has
	 * not started yet.
	 */
	private Handler delHomeworkHandler;
	/**
	 * Holds the confirm dialog so that its positive button can dismiss it and drop the reference.
	 */
	private android.app.AlertDialog alertDialog;

	private ParseData parseData;
	static ServerAPI SAPI;
	/**
	 * Set by refreshHomeWorkData to the ID of the matched entry and sent as "hid" by
	 * DelHandbookDataTask. A day with no entry leaves the previous value in place.
	 */
	private String currentSelectedHandbookID = "";

	private ImageView avatarIV;
	private TextView teacherNameTV;
	private TextView handbookContentTV;
	private SmartImageView handbookPicIV;
	private ImageOverlayView overlayView;
	public static ImageViewer imageViewer;

	private ProgressDialog progressDialog;

	private WeekCalendar weekCalendar;
	private FButton actionBTN;

	/**
	 * Created once each; the setBTNActionTo methods swap one of them onto actionBTN.
	 */
	private View.OnClickListener myDeleteHomeworkBTNClickListener = new OnDeleteHomeworkBTNClickListener();
	private View.OnClickListener myRepostHomeworkBTNClickListener = new OnRepostHomeworkBTNClickListener();
	private View.OnClickListener myPublishHomeworkBTNClickListener = new OnPublishHomeworkBTNClickListener();


	/**
	 * Parallel lists: entry i of each list comes from JSON object i of the handbook response.
	 * Because they are static, every instance shares them; initData replaces them and
	 * reloadHomework clears them.
	 */
	public static ArrayList<String> HomeworkContentArrayList;
	public static ArrayList<String> HomeworkCreateTimeArrayList;
	public static ArrayList<String> HomeworkIDArrayList;
	public static ArrayList<String> HomeworkTeacherNameArrayList;
	public static ArrayList<String> HomeworkLinkArrayList;
	public static ArrayList<String> HomeworkLinkThumbArrayList;
	public static ArrayList<String> HomeworkAvatarURLArrayList;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The views found here must be bound before initUI and initData, which dereference
		// weekCalendar and handbookPicIV.
		View v = inflater.inflate(R.layout.fragment_handbooks, container, false);

		avatarIV = v.findViewById(R.id.handbookAvatarIV);
		teacherNameTV = v.findViewById(R.id.teacherNameTV);
		handbookContentTV = v.findViewById(R.id.handbookContentTV);
		handbookPicIV = v.findViewById(R.id.handbookPicIV);
		weekCalendar = v.findViewById(R.id.weekCalendar);
		actionBTN = v.findViewById(R.id.actionBTN);


		initUI();
		initData();

		return v;
	}


	private void initUI() {
		// Kept disabled until GetHandbookDataTask.onPostExecute has filled the lists, since date
		// clicks read them.
		weekCalendar.setEnabled(false);
	}
	/**
	 * Creates fresh lists, selects today and installs the first picture click listener and the
	 * week-strip listener.
	 */
	private void initData(){
		HomeworkContentArrayList = new ArrayList<String>();
		HomeworkCreateTimeArrayList = new ArrayList<String>();
		HomeworkIDArrayList = new ArrayList<String>();
		HomeworkTeacherNameArrayList = new ArrayList<String>();
		HomeworkLinkArrayList = new ArrayList<String>();
		HomeworkLinkThumbArrayList = new ArrayList<String>();
		HomeworkAvatarURLArrayList = new ArrayList<String>();

		//load current day
		Date today = new Date();
		// Formatted in the device's default locale and time zone, so it matches create_time only
		// when the server uses the same day boundary.
		selectedDate = getDate(today.getTime(), "yyyy-MM-dd");
		// Covers the period before any entry is shown. It opens a viewer for every entry on the
		// selected day, and refreshHomeWorkData replaces it with a listener bound to one index.
		handbookPicIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i;
				for(i=0;i<HomeworkContentArrayList.size();i++){
					// create_time must have at least ten characters; a shorter value throws
					// StringIndexOutOfBoundsException.
					String temp = HomeworkCreateTimeArrayList.get(i).substring(0, 10);
					if(temp.equals(selectedDate)){
						overlayView = new ImageOverlayView(getActivity(), 1);
						overlayView.setDescription(HomeworkContentArrayList.get(i));
						// The viewer is given the thumbnail URL, not the full-size link.
						String[] photoURL = {HomeworkLinkThumbArrayList.get(i)};
						imageViewer = new ImageViewer.Builder<>(getActivity(), photoURL)
								.setStartPosition(0)
								.setOverlayView(overlayView)
								.setImageChangeListener(getImageChangeListener())
								.show();

						CountEvent countEvent = new CountEvent("2");
						JAnalyticsInterface.onEvent(getActivity(), countEvent);
					}
				}
			}
		});

		if(weekCalendar!=null){
			weekCalendar.setOnDateClickListener(new OnDateClickListener() {
				@Override public void onDateClick(DateTime dateTime) {
					DateTimeFormatter formatterOutput = DateTimeFormat.forPattern("yyyy-MM-dd");
					// The action bar title is changed only when teacher details and a class name
					// exist. A failed cast or a missing action bar is caught and printed.
					if(TeacherDataSave.getTeacherDetails()!=null && TeacherDataSave.getTeacherDetails().getClass_name()!=null) {
						try{
							((MainActivity)getActivity()).getSupportActionBar().setTitle(dateTime.toString(formatterOutput) + " " + TeacherDataSave.getTeacherDetails().getClass_name()+" 手冊");
						}catch (Exception e){
							e.printStackTrace();
						}

					}
					// Joda formatting yields the same ten-character form as getDate, so the prefix
					// comparison in refreshHomeWorkData works for dates from either the strip or
					// the picker.
					selectedDate = dateTime.toString(formatterOutput);
					refreshHomeWorkData();
				}
			});
		}
	}

	/**
	 * Shown from the delete button. Only the positive button leads to a request, and it uses
	 * currentSelectedHandbookID as it stands when the task runs.
	 */
	private void deleteHandbookPromptDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.delete_handbook));
		builder.setMessage(getString(R.string.confirm_delete_handbook));
		builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
				// The dialog is dismissed through the field as well and then set to null; this
				// button can fire only while alertDialog holds the shown dialog.
				alertDialog.dismiss();
				alertDialog.cancel();
				alertDialog=null;
				// Posting defers the start of DelHandbookDataTask to the next turn of the message
				// loop, so onDestroyView can still remove it.
				delHomeworkHandler = new Handler();
				delHomeworkHandler.post(delHomeworkRunnable);

				CountEvent countEvent = new CountEvent("11");
				JAnalyticsInterface.onEvent(getActivity(), countEvent);
			}
		});
		// An empty listener is enough here, because AlertDialog dismisses itself after any button
		// click.
		builder.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Each setBTNActionTo method enables the button, then sets its label, colour and listener, so
	 * the last call decides what a tap does.
	 */
	private void setBTNActionToDelete(){

		if(!actionBTN.isEnabled()) actionBTN.setEnabled(true);

		actionBTN.setText(getString(R.string.delete));
		actionBTN.setButtonColor(getResources().getColor(R.color.fbutton_color_pomegranate));
		actionBTN.setOnClickListener(myDeleteHomeworkBTNClickListener);
	}

	private void setBTNActionToRepost(){
		if(!actionBTN.isEnabled()) actionBTN.setEnabled(true);

		actionBTN.setText(getString(R.string.repost));
		actionBTN.setButtonColor(getResources().getColor(R.color.fbutton_default_color));
		actionBTN.setOnClickListener(myRepostHomeworkBTNClickListener);
	}

	private void setBTNActionToPublish(){
		if(!actionBTN.isEnabled()) actionBTN.setEnabled(true);

		actionBTN.setText(getString(R.string.publish));
		actionBTN.setButtonColor(getResources().getColor(R.color.fbutton_color_belize_hole));
		actionBTN.setOnClickListener(myPublishHomeworkBTNClickListener);
	}

	/**
	 * The listener is left unchanged; a disabled button does not deliver clicks.
	 */
	private void setBTNActionToDisable(){
		actionBTN.setEnabled(false);
		actionBTN.setText("");
		actionBTN.setButtonColor(getResources().getColor(R.color.fbutton_color_silver));
	}

	private ImageViewer.OnImageChangeListener getImageChangeListener() {
		return new ImageViewer.OnImageChangeListener() {
			@Override public void onImageChange(int position) {
			}
		};
	}

	/**
	 * Clearing the lists before the reload keeps old entries from being appended twice. Runs on
	 * the UI thread; the week strip and the picture, which read the lists, stay disabled until
	 * they are filled again.
	 */
	public void reloadHomework(){

		HomeworkContentArrayList.clear();
		HomeworkCreateTimeArrayList.clear();
		HomeworkIDArrayList.clear();
		HomeworkTeacherNameArrayList.clear();
		HomeworkLinkArrayList.clear();
		HomeworkLinkThumbArrayList.clear();
		HomeworkAvatarURLArrayList.clear();
		weekCalendar.setEnabled(false);
		handbookPicIV.setEnabled(false);

		// The refetch is posted, not run inline, so the cleared and disabled state is applied
		// first.
		mHandler.post(mShowContentRunnable);
	}
	/**
	 * Walks every entry and rewrites the views on each match, so when several entries share a day,
	 * the last one's text, picture and ID remain. With no match, it shows a message and picks the
	 * button by comparing selectedDate with today.
	 */
	private void refreshHomeWorkData(){
		//get homework Contents to a big list variable
		//change homework display interface by selectedDate


		boolean dataExist = false;
		int i;
		for(i=0;i<HomeworkContentArrayList.size();i++){

			String temp = HomeworkCreateTimeArrayList.get(i).substring(0, 10);
			if(temp.equals(selectedDate)){
				// The placeholder is set first so that an old picture is not left showing while
				// the new URL loads.
				handbookPicIV.setImageDrawable(getResources().getDrawable(R.drawable.placeholder));
				// This text is overwritten just below by the logged-in teacher's name for the
				// current language. The branch for languages other than "ct" and "cn" uses
				// getTname_en without the R.string.teacher suffix.
				teacherNameTV.setText(HomeworkTeacherNameArrayList.get(i)+getString(R.string.teacher));
				if(InAPPLanguage.getSystemLanguage(getActivity()).equals("ct"))
					teacherNameTV.setText(TeacherDataSave.getTeacherDetails().getTeacher_name()+getString(R.string.teacher));
				else if(InAPPLanguage.getSystemLanguage(getActivity()).equals("cn"))
					teacherNameTV.setText(TeacherDataSave.getTeacherDetails().getTname_cn()+getString(R.string.teacher));
				else teacherNameTV.setText(TeacherDataSave.getTeacherDetails().getTname_en());

				handbookContentTV.setText(HomeworkContentArrayList.get(i));
				handbookPicIV.setImageUrl(HomeworkLinkThumbArrayList.get(i));
				dataExist = true;
				// The final copy of i lets the new listener open this entry after the loop has
				// moved on.
				final int finalI = i;
				handbookPicIV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						overlayView = new ImageOverlayView(getActivity(), 1);
						overlayView.setDescription(HomeworkContentArrayList.get(finalI));
						String[] photoURL = {HomeworkLinkThumbArrayList.get(finalI)};
						imageViewer = new ImageViewer.Builder<>(getActivity(), photoURL)
								.setStartPosition(0)
								.setOverlayView(overlayView)
								.setImageChangeListener(getImageChangeListener())
								.show();
					}
				});
				// A day with an entry offers only delete; currentSelectedHandbookID is set to the
				// same index so that the delete targets what is shown.
				setBTNActionToDelete();
				currentSelectedHandbookID = HomeworkIDArrayList.get(i);
			}
		}

		if(!dataExist){

			// Locale.US keeps parsing independent of the device's digit and calendar settings.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			String currentNow = format.format(new Date());
			String msg = getString(R.string.not_upload_photo_today);

			//change of Button
			boolean futureTime = false;
			try {
				Date clickDate = format.parse(selectedDate);
				// clickDate is midnight at the start of the selected day. For today, that midnight
				// has already passed, so today does not count as the future. For tomorrow, its
				// midnight is still ahead, so the button is disabled.
				if (new Date().before(clickDate)) {
					// This is future
					setBTNActionToDisable();
					futureTime = true;
				} else {
					futureTime = false;
					if(!actionBTN.isEnabled()) actionBTN.setEnabled(true);
				}
			} catch (ParseException e) {
				// When parsing fails, futureTime stays false and the button logic below treats the
				// day as past or today.
				e.printStackTrace();
			}

			// Today offers publish. Any other day switches to the "this day" message, and only a
			// past day offers repost; a future day stays disabled.
			if(selectedDate.equals(currentNow)){
				// change to publish homework btn
				setBTNActionToPublish();
			}
			else{// a past day can be reposted
				msg = getString(R.string.not_upload_photo_this_day);
				if(!futureTime) setBTNActionToRepost();
			}

			// switch the language and setText
			if(InAPPLanguage.getSystemLanguage(getActivity()).equals("ct")) teacherNameTV.setText(TeacherDataSave.getTeacherDetails().getTeacher_name()+getString(R.string.teacher));
			else if(InAPPLanguage.getSystemLanguage(getActivity()).equals("cn")) teacherNameTV.setText(TeacherDataSave.getTeacherDetails().getTname_cn()+getString(R.string.teacher));
			else teacherNameTV.setText(TeacherDataSave.getTeacherDetails().getTname_en());

				// INVISIBLE keeps the picture's layout space while only the message is shown.
				handbookContentTV.setVisibility(View.VISIBLE);
				handbookPicIV.setVisibility(View.INVISIBLE);
				handbookContentTV.setText(msg);
		}
		else{
			// display image view here.
			handbookPicIV.setVisibility(View.VISIBLE);
			// Blank handbook text collapses its view so that only the picture takes space.
			if(handbookContentTV.getText().toString().trim().equals("")) handbookContentTV.setVisibility(View.GONE);
			else handbookContentTV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * parseData and SAPI are created before obtainData, because the background fetch builds its
	 * image URLs from SAPI.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		parseData = new ParseData();
		SAPI = new ServerAPI();

		int rounded_value = 123;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(R.drawable.avatar_default)
				.showImageForEmptyUri(R.drawable.avatar_default)
				.showImageOnFail(R.drawable.avatar_default)
				.displayer(new RoundedBitmapDisplayer(rounded_value))
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);

		String teacherAvatar;
		if(TeacherDataSave.getTeacherDetails().getTeacher_avatar_thumb()!=null && !TeacherDataSave.getTeacherDetails().getTeacher_avatar_thumb().equals("")){
			teacherAvatar = SAPI.getTeacherAvatarDirectory() + "/" + TeacherDataSave.getTeacherDetails().getTeacher_avatar_thumb();
			ImageLoader.getInstance().displayImage(teacherAvatar, avatarIV, options);
		}
		else ImageLoader.getInstance().displayImage("drawable://"+R.drawable.avatar_default, avatarIV, options);

		obtainData();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only posts that have not started are removed; a task that is already running is not
		// stopped.
		mHandler.removeCallbacks(mShowContentRunnable);
		if(delHomeworkHandler!=null && delHomeworkRunnable!=null) delHomeworkHandler.removeCallbacks(delHomeworkRunnable);
	}

	private Runnable mShowContentRunnable = new Runnable() {
		@Override
		public void run() {
			new GetHandbookDataTask().execute();
		}
	};

	private Runnable delHomeworkRunnable = new Runnable() {
		@Override
		public void run() {
			new DelHandbookDataTask().execute();
		}
	};

	/**
	 * A new Handler replaces the field before posting, so later removeCallbacks calls target this
	 * handler.
	 */
	private void obtainData(){
		mHandler = new Handler();
		mHandler.post(mShowContentRunnable);
	}

    public void dateDialog(){

        // Uses MainActivity's context, not getActivity(), to build the dialog.
        Dialog dialog = new Dialog(MainActivity.getContext());
        dialog.setContentView(R.layout.dialog_date_picker);

        dialog.getWindow().setTitleColor(getResources().getColor(R.color.weather_hint));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // set the custom dialogue components - text, image and button
        final CalendarPickerView calendar = dialog.findViewById(R.id.calendar_view);

        Date today = new Date();
        Date tomorrow = new Date(today.getTime()+DateUtils.DAY_IN_MILLIS);
        // The selectable range runs from 168 days back to one day after today.
        Date day168before = new Date(today.getTime()-DateUtils.DAY_IN_MILLIS*168);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date date= format.parse(selectedDate);
            // A day picked on the week strip outside the picker's range starts the picker on today.
            if (date.before(day168before) || !date.before(tomorrow)) date = today;
            // tomorrow is the upper bound, so today is the latest day that can be picked.
            calendar.init(day168before, tomorrow)
                    .withSelectedDate(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Button dialogButton = dialog.findViewById(R.id.dialogButtonCancel);
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button dialogButtonOk = dialog.findViewById(R.id.dialogButtonOK);
        // Sets selectedDate from the picker and refreshes. For "en" it titles the bar with the
        // short class name, and then moves the week strip to the same day so that the two
        // selectors agree.
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedDate = getDate(calendar.getSelectedDate().getTime(),"yyyy-MM-dd");
                refreshHomeWorkData();

                try{
	                String className = TeacherDataSave.getTeacherDetails().getClass_name();
	                if(InAPPLanguage.getSystemLanguage(getActivity()).equals("en")) className=TeacherDataSave.getTeacherDetails().getClass_short_name();
	                ((MainActivity)getActivity()).getSupportActionBar().setTitle(selectedDate + " " + className);
                } catch (Exception e){e.printStackTrace();}

                DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd");
                // The string is parsed back into a Joda DateTime because WeekCalendar takes that
                // type.
                DateTime currentDate = format.parseDateTime(selectedDate);
                weekCalendar.setSelectedDate(currentDate);

                dialog.dismiss();
            }
        });
        dialog.show();
        // The event is sent when the dialog opens, not when a date is confirmed.
        CountEvent countEvent = new CountEvent("1");
        JAnalyticsInterface.onEvent(getActivity() , countEvent);
    }

    /**
     * Formats an epoch-millisecond time with the given pattern in the default locale and time
     * zone. Passing the Date through a Calendar leaves the instant unchanged, and "yyyy-MM-dd"
     * yields a ten-character string.
     */
    public static String getDate(long milliSeconds, String dateFormat)
	{
		// Create a DateFormatter object for displaying date in specified format.
		DateFormat formatter = new SimpleDateFormat(dateFormat);

		// Create a calendar object that will convert the date and time value in milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Only a resumed fragment reports here; before resume, onResume itself starts the page, so
		// each start pairs with one end.
		if (isResumed()) {
			Log.e(TAG, this.getClass().getCanonicalName() + " isVisibleToUser:" + isVisibleToUser);
			if (isVisibleToUser) {
				JAnalyticsInterface.onPageStart(getActivity(), this.getClass().getCanonicalName());
			} else {
				JAnalyticsInterface.onPageEnd(getActivity(), this.getClass().getCanonicalName());
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.e(TAG, this.getClass().getCanonicalName() + " onHiddenChanged:" + hidden);
		if (hidden) {
			JAnalyticsInterface.onPageEnd(getActivity(), this.getClass().getCanonicalName());
		} else {
			JAnalyticsInterface.onPageStart(getActivity(), this.getClass().getCanonicalName());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Both this method and onPause skip reporting while the fragment is hidden or not the
		// visible page, so setUserVisibleHint and onHiddenChanged handle those transitions.
		if (!isHidden() && getUserVisibleHint()) {
			Log.e(TAG, this.getClass().getCanonicalName() + " onResume");
			JAnalyticsInterface.onPageStart(getActivity(), this.getClass().getCanonicalName());
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (!isHidden() && getUserVisibleHint()) {
			Log.e(TAG, this.getClass().getCanonicalName() + " onPause");
			JAnalyticsInterface.onPageEnd(getActivity(), this.getClass().getCanonicalName());
		}
	}

	private class OnDeleteHomeworkBTNClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			deleteHandbookPromptDialog();
		}
	}


	private class OnRepostHomeworkBTNClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The chosen day is handed over through a static field before the pager switches to
			// page 1, so the posting page can read it when it appears.
			PostHandbookFragment.currentSelectedDate = selectedDate;
			MainActivity.mPager.setCurrentItem(1);
			CountEvent countEvent = new CountEvent("10");
			JAnalyticsInterface.onEvent(getActivity() , countEvent);
		}
	}


	private class OnPublishHomeworkBTNClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// Behaves like repost, except that no analytics event is sent.
			PostHandbookFragment.currentSelectedDate = selectedDate;
			MainActivity.mPager.setCurrentItem(1);
		}
	}


	/**
	 * Loads the class handbook list in the background.
	 */
	private class GetHandbookDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPostExecute(String[] pages) {
			// Runs on the UI thread after doInBackground, re-enables the controls that read the
			// lists, and shows the entry for the current selectedDate. The result is null and
			// unused.
			weekCalendar.setEnabled(true);
			handbookPicIV.setEnabled(true);
			refreshHomeWorkData();
			super.onPostExecute(pages);
		}

		@Override
		protected String[] doInBackground(Void... params) {

			List<BasicNameValuePair> INparams = new LinkedList<BasicNameValuePair>();

			INparams.add(new BasicNameValuePair("schoolID",TeacherDataSave.getTeacherDetails().getSchool_id()));
			INparams.add(new BasicNameValuePair("classID",TeacherDataSave.getTeacherDetails().getClass_id()));
			INparams.add(new BasicNameValuePair("accCode",TeacherDataSave.getTeacherDetails().getAccCode()));

			List<BasicNameValuePair> params1 = BuildPostInfo.build(INparams);

			String out;

			if(parseData==null) parseData = new ParseData();
			out = parseData.GetHandbookList(params1);

			try {
				//get Data Here
				JSONArray arr = new JSONArray(out);
				// All fields of an object are read before any list is appended, so a missing key
				// throws before a partial append. The lists stay the same length, and the loop
				// stops at that object.
				for(int i=0;i<arr.length();i++){
					JSONObject jsonObj = arr.getJSONObject(i);
					String schoolShort = TeacherDataSave.getTeacherDetails().getSchool_short_name();
					String Content = jsonObj.getString("content");
					String CreateTime = jsonObj.getString("create_time");
					String HomeworkID = jsonObj.getString("homework_id");
					String TeacherName = jsonObj.getString("teacher_name");
					// Image URLs are the homework image base, then the school's short name, then
					// the file name from the response.
					String link = SAPI.getHomeworksImage() + "/" +schoolShort + "/" + jsonObj.getString("link");
					String thumb = SAPI.getHomeworksImage() + "/" +schoolShort + "/" + jsonObj.getString("thumbnail");
					String avatarURL = SAPI.getTeacherAvatarDirectory() + "/" + jsonObj.getString("avatar_thumb");

					HomeworkContentArrayList.add(Content);
					HomeworkCreateTimeArrayList.add(CreateTime);
					HomeworkIDArrayList.add(HomeworkID);
					HomeworkTeacherNameArrayList.add(TeacherName);
					HomeworkLinkArrayList.add(link);
					HomeworkLinkThumbArrayList.add(thumb);
					HomeworkAvatarURLArrayList.add(avatarURL);
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	private class DelHandbookDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
			Toast.makeText(getActivity(), getString(R.string.delete_handbook)+" - "+getString(R.string.handling), Toast.LENGTH_SHORT).show();
			// Disabling the button blocks further taps until onPostExecute re-enables it.
			actionBTN.setEnabled(false);
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(String[] result) {
			actionBTN.setEnabled(true);
			super.onPostExecute(result);
		}

		@Override
		protected String[] doInBackground(Void... params) {

			List<BasicNameValuePair> INparams = new LinkedList<BasicNameValuePair>();

			// The handbook ID comes from the last entry matched by refreshHomeWorkData.
			INparams.add(new BasicNameValuePair("hid", currentSelectedHandbookID));
			INparams.add(new BasicNameValuePair("tid", TeacherDataSave.getTeacherDetails().getTeacher_ID()));
			INparams.add(new BasicNameValuePair("access_token", TeacherDataSave.getTeacherDetails().getAccessToken()));

			String out;

			if(parseData==null) parseData = new ParseData();
			// Unlike the list fetch, these parameters are sent without BuildPostInfo.build.
			out = parseData.DelHandbookList(INparams);

			try {
				JSONObject jsonObject = new JSONObject(out);
				String status = jsonObject.getString("status");
				// Status "1" shows success and reloads the lists, "2" shows the token_invalid
				// message, and any other value shows a failure message.
				if(status.equals("1")) {
					// reloadHomework clears the lists the UI reads, so it runs on the UI thread too.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), getString(R.string.delete_handbook_success), Toast.LENGTH_SHORT).show();
							reloadHomework();
						}
					});
				}
				else if(status.equals("2")){
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), getString(R.string.token_invalid), Toast.LENGTH_SHORT).show();
						}
					});
				}
				else {

					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), getString(R.string.delete_handbook_unsuccess), Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (JSONException e) {
				// On unparsable output, no message is shown; onPostExecute still re-enables the
				// button.
				e.printStackTrace();
			}

			return null;
		}
	}
}
