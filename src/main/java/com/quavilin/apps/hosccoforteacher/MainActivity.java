/*
 * Runs the teacher app's main screen. onCreate builds four fragments in a fixed order (handbooks,
 * post handbook, albums, teachers) and puts them in a ViewPager that a bottom navigation bar
 * drives. It also saves or clears the login details passed by the launching intent, sets the push
 * tags, may show a delayed update prompt and listens for album reload broadcasts. The page
 * listener records the selected index, and onCreateOptionsMenu builds that page's menu and title
 * from it. Menu actions are routed to fragments by list index. Adding an album and logging out run
 * on background threads, which report back through Handlers that dismiss the shared progress
 * dialog.
 */
package com.quavilin.apps.hosccoforteacher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.quavilin.apps.hosccoforteacher.model.ParseData;
import com.quavilin.apps.hosccoforteacher.model.ServerAPI;
import com.quavilin.apps.hosccoforteacher.model.TeacherDataSave;
import com.quavilin.apps.utils.encryption.Des3;
import com.quavilin.apps.utils.language.InAPPLanguage;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private SharedPreferences settings;
    /**
     * Static, set in onCreate and returned by getContext. Dialogs, toasts and the push tag calls
     * use it, so it refers to whichever MainActivity was created last.
     */
    private static Context mContext;
    private ParseData parseData;
    /**
     * Supplies the feedback mail address and the fallback Facebook page URL used by the menu
     * actions.
     */
    private ServerAPI SAPI;
    /**
     * Shared by the add-album and logout flows: each shows it before starting its thread, and the
     * matching Handler dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     * Static so that the reload helpers and switchToHandbookFragment can reach the pager and
     * adapter from other classes; both are null until onCreate has run.
     */
    public static IndexFragmentAdapter mAdapter;
    public static ViewPager mPager;
    /**
     * The index of each fragment is its page position. Indices 0 to 3 are cast to
     * HandbooksFragment, PostHandbookFragment, AlbumsFragment and TeachersFragment elsewhere, so
     * the order must match the instantiate calls in onCreate.
     */
    private static List<Fragment> mFragments;
    public static FragmentManager fm;
    /**
     * Set on the UI thread by the add-album dialog just before mAddAlbumRunnable starts; the
     * runnable reads it as album_name.
     */
    private String inputAlbumTitle;
    private TabPageIndicator mIndicator;

    private static final String FRAGMENT1 = HandbooksFragment.class.getName();
    private static final String FRAGMENT2 = PostHandbookFragment.class.getName();
    private static final String FRAGMENT3 = AlbumsFragment.class.getName();
    private static final String FRAGMENT4 = TeachersFragment.class.getName();
    /**
     * Index of the selected page, written by OnFunctionPageChangeListener and read by
     * onCreateOptionsMenu; being static, it is shared by all instances.
     */
    private static int CurrentPage = 0;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Log tag used by mAliasCallback when reporting the push tag result.
     */
    private static final String TAG = "JPush";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before the push tag call and checkUpdateVersion, which both use mContext.
        mContext=this;
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setIcon(R.drawable.home_icon);

        SAPI=new ServerAPI();
        parseData=new ParseData();

        fm = getSupportFragmentManager(); //得到fragmentmanager的实例

        mFragments = new ArrayList<Fragment>(); //新建一个布局层
        // Fragment.instantiate creates each fragment by class name with no arguments; the list
        // order fixes the page order.
        mFragments.add(Fragment.instantiate(this, FRAGMENT1));
        mFragments.add(Fragment.instantiate(this, FRAGMENT2));
        mFragments.add(Fragment.instantiate(this, FRAGMENT3));
        mFragments.add(Fragment.instantiate(this, FRAGMENT4));


        settings = PreferenceManager.getDefaultSharedPreferences(this);

        mAdapter = new IndexFragmentAdapter(getSupportFragmentManager(), mFragments); // 实例化fragment adapter

        mPager = findViewById(R.id.pager); // 实例化 viewpage
        mPager.setAdapter(mAdapter); // 设置viewpage 的adapter
        mPager.setOnPageChangeListener(new OnFunctionPageChangeListener());//绑定监听
        // A limit of 4 with four pages keeps the views of all pages retained instead of destroying
        // them when they go off-screen.
        mPager.setOffscreenPageLimit(4);

        // BottomNavigationViewEx extends BottomNavigationView
        BottomNavigationViewEx bnve = findViewById(R.id.bnve);
        // Links navigation items to pager pages so that tapping and swiping stay in sync; the next
        // three calls turn off shifting layouts and item animation.
        bnve.setupWithViewPager(mPager);
        bnve.enableShiftingMode(false);
        bnve.enableItemShiftingMode(false);
        bnve.enableAnimation(false);
        bnve.setTextSize(10);

        // Persists or clears the saved login from the extras of the intent that started this
        // activity.
        saveup();

        //推送标签
        Set<String> tags = new HashSet<>();
        List<String> list = new ArrayList<>();
        // Tag for all teachers of the school: for a school short name "ABC" it is "ABCteacher".
        list.add(TeacherDataSave.getTeacherDetails().getSchool_short_name() + "teacher"); //全校老師

        // Tag for this class's teacher, joined with no separators: "ABC", acc code "1A" and
        // teacher ID "T7" give "ABC1AteacherT7".
        list.add(TeacherDataSave.getTeacherDetails().getSchool_short_name()
                + TeacherDataSave.getTeacherDetails().getAccCode()
                + "teacher" + TeacherDataSave.getTeacherDetails().getTeacher_ID()); //本班老師

        tags.addAll(list);
        // The push service reports the outcome later through mAliasCallback, which only logs it.
        JPushInterface.setTags(mContext, tags, mAliasCallback);

        //check update version
        checkUpdateVersion();
        //adpater reload
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("reload-album-fragment"));

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Prompts only when the server's first version notice has is_prompt "1" and its version string
     * differs from the built-in "2.0.1". Strings are compared for equality, so "2.0.2" prompts,
     * and so would an older "2.0.0", while "2.0.1" does not. An empty notice list skips
     * everything.
     */
    private void checkUpdateVersion() {
        //check update
        if (TeacherDataSave.getTeacherDetails().getVersion_notice().size() > 0) {
            String currentVersionName = "2.0.1";
            String serverVersion = TeacherDataSave.getTeacherDetails().getVersion_notice().get(0).getVersion();
            Boolean isPrompt = false;
            if (TeacherDataSave.getTeacherDetails().getVersion_notice().get(0).getIs_prompt().equals("1")) {
                isPrompt = true;
            }
            if (isPrompt && !currentVersionName.equals(serverVersion)) {
                String message = "";
                final String link = TeacherDataSave.getTeacherDetails().getVersion_notice().get(0).getLink();
                // Chooses the message text by app language code; for a code other than ct, cn or
                // en the message stays empty and only the title shows.
                if (InAPPLanguage.getSystemLanguage(mContext).equals("ct")) {
                    message = TeacherDataSave.getTeacherDetails().getVersion_notice().get(0).getCt();
                } else if (InAPPLanguage.getSystemLanguage(mContext).equals("cn")) {
                    message = TeacherDataSave.getTeacherDetails().getVersion_notice().get(0).getCn();
                } else if (InAPPLanguage.getSystemLanguage(mContext).equals("en")) {
                    message = TeacherDataSave.getTeacherDetails().getVersion_notice().get(0).getEn();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getString(R.string.version_update)).setMessage(message)
                        .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User clicked OK button
                                if (!link.equals("")) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(link));
                                    startActivity(i);
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });
                final AlertDialog dialog = builder.create();
                // The dialog is built now but shown 2000 ms later by a Handler tied to the main
                // thread's looper.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        dialog.show();
                    }
                }, 2000);

            }
        }
    }

    /**
     * Jumps to page 1, the post-handbook fragment; it needs mPager to have been set by onCreate.
     */
    public static void switchToHandbookFragment(){
        mPager.setCurrentItem(1);
    }

    /**
     * Does nothing when no view has focus; otherwise it clears the focus and hides the soft
     * keyboard for that view's window.
     */
    private void hideKeyboard(){
        View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Acts only when the intent has the needsaveacc key; without it, the user_info values stay as
     * they were.
     */
    private void saveup() {
        SharedPreferences APPSetting = getSharedPreferences("user_info", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = APPSetting.edit();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null && extras.containsKey("needsaveacc")) {
            boolean needsave = extras.getBoolean("needsaveacc", false);
            boolean needautologin = extras.getBoolean("needautologin", false);
            String u = extras.getString("u");
            String p = extras.getString("p");

            // If needsaveacc is true, it stores the user name, the password passed through
            // Des3.encode and the auto-login flag. If false, it blanks user and pass and turns
            // auto-login off.
            if (needsave) {
                mEditor.putString("user", u);
                String EncryptPWD = "";
                try {
                    // If encoding throws, the exception is dropped and an empty string is stored
                    // as pass.
                    EncryptPWD = Des3.encode(p);
                } catch (Exception e) {

                }
                mEditor.putString("pass", EncryptPWD);
                if (needautologin) {
                    mEditor.putBoolean("isAutoLogin", true);
                } else {
                    mEditor.putBoolean("isAutoLogin", false);
                }
                // commit writes synchronously, so the values are on disk before onCreate
                // continues.
                mEditor.commit();
            } else {
                mEditor.putString("user", "");
                mEditor.putString("pass", "");
                mEditor.putBoolean("isAutoLogin", false);
                mEditor.commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rerun whenever onPageSelected calls invalidateOptionsMenu, so the menu and title always
        // follow CurrentPage. Pages 0, 2 and 3 hide the keyboard first; page 2 inflates no menu
        // here.
        switch (CurrentPage){
            case 0:
                hideKeyboard();
                getMenuInflater().inflate(R.menu.main_menu_refresh, menu);
                //更新标题
                HandbooksFragment fragment = (HandbooksFragment) mFragments.get(0);
                String className = TeacherDataSave.getTeacherDetails().getClass_name();
                if (InAPPLanguage.getSystemLanguage(mContext).equals("en")){
                    className = TeacherDataSave.getTeacherDetails().getClass_short_name();
                }
                getSupportActionBar().setTitle(fragment.selectedDate + " "+ className);
                break;
            case 1:
                getMenuInflater().inflate(R.menu.main, menu);
                // The title appends PostHandbookFragment's static currentSelectedDate to the
                // publish-handbook label.
                getSupportActionBar().setTitle(getString(R.string.tab_publish_handbook) + " "+ PostHandbookFragment.currentSelectedDate);
                break;
            case 2:
                hideKeyboard();
                getSupportActionBar().setTitle(getString(R.string.tab_albums));
                break;
            case 3:
                hideKeyboard();
                getMenuInflater().inflate(R.menu.timeline_main, menu);
                getSupportActionBar().setTitle(getString(R.string.tab_teachers));
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Handbook and album actions are forwarded to the fragments at indices 0, 1 and 2 through
        // casts, which depend on the fragment order set in onCreate.
        switch (id) {
            case R.id.add_album_menu:
                addAlbumDialog();
                break;
            case R.id.del_album_menu:
                enterDeleteMode();
                break;

            case R.id.calendar_menu_handbook: {
                PostHandbookFragment afragment = (PostHandbookFragment) mFragments.get(1);
                afragment.dateDialog();
            }
            break;

            case R.id.change_lang_item:
                langDialogChoice();
                break;
            case R.id.modify_password_item:
                switchToActivity(ChangePasswordFragmentActivity.class);
                break;
            // Opens a mail composer for the feedback address with a subject built from resources,
            // such as "[comment][app name][Android]", then records an analytics count event.
            case R.id.comment_item: {
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:" + SAPI.getFeedbackEmail()));
                data.putExtra(Intent.EXTRA_SUBJECT, "["+getString(R.string.comment) + "]" + "[" + getString(R.string.app_name) + "][Android]");
                data.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(data);
                CountEvent countEvent = new CountEvent("19");
                JAnalyticsInterface.onEvent(this, countEvent);
            }
            break;
            case R.id.report_item: {
                Intent data = new Intent(Intent.ACTION_SENDTO);
                data.setData(Uri.parse("mailto:" + SAPI.getFeedbackEmail()));
                data.putExtra(Intent.EXTRA_SUBJECT, "["+getString(R.string.report_error) + "]" + "[" + getString(R.string.app_name) + "][Android]");
                data.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(data);
                CountEvent countEvent = new CountEvent("20");
                JAnalyticsInterface.onEvent(this, countEvent);
            }
            break;
            case R.id.facebook_item: {
                getOpenFacebookIntent(this);
                CountEvent countEvent = new CountEvent("21");
                JAnalyticsInterface.onEvent(this, countEvent);
            }
            break;

            case R.id.about_item: {
                switchToActivity(AboutUsFragmentActivity.class);
                CountEvent countEvent = new CountEvent("22");
                JAnalyticsInterface.onEvent(this, countEvent);
            }
            break;
            case R.id.logout_item:
                logoutDialog();
                break;

            case R.id.calendar_menu: {
                HandbooksFragment afragment = (HandbooksFragment) mFragments.get(0);
                afragment.dateDialog();
            }
            break;

            case R.id.refresh_menu: {
                HandbooksFragment afragment = (HandbooksFragment) mFragments.get(0);
                afragment.reloadHomework();
            }
            break;

            case R.id.edit_menu:
                switchToActivity(WriteTimelineFragmentActivity.class);
                break;
        }
        // After any case, including unhandled IDs, the superclass result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the albums fragment at adapter position 2 into delete mode.
     */
    private void enterDeleteMode(){
        ((AlbumsFragment)mAdapter.getItem(2)).enterDeleteMode(true);
    }

    /**
     * On confirm, it copies the typed title into inputAlbumTitle, shows the progress dialog and
     * starts mAddAlbumRunnable on a new thread. An empty title is sent unchanged.
     */
    private void addAlbumDialog() {
        // 建立一個AlertDialog建構器 
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // 建立一個EditText元件 
        final EditText edittext = new EditText(mContext);
        // 設定Dialog的訊息. 
        alert.setMessage(getString(R.string.please_input_album_name));
        // 設定Dialog的標題. 
        alert.setTitle(getString(R.string.add_album));
        // 將EditText元件添入對話方塊中. 
        alert.setView(edittext);
        // 設定當按下確認按鈕將會執行的事件 
        alert.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                inputAlbumTitle = edittext.getText().toString(); // 取得edittext輸入的內容 
                progressDialog = ProgressDialog.show(MainActivity.this, null,
                        getString(R.string.submiting), true);
                new Thread(mAddAlbumRunnable).start();
            }
        });
        // 設定當按下取消按鈕將會執行的事件 
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        // 顯示alert對話方塊介面
        alert.show();
    }

    /**
     * Runs off the UI thread. It sends tid, access_token and album_name through parseData.AddAlbum
     * and parses the reply as JSON. Status 1 goes to addAlbumSuccessHandler. Any other status
     * shows a failure toast and goes to addAlbumFailureHandler. A reply that is null, not JSON or
     * has no status also reaches the failure handler, with no toast.
     */
    private Runnable mAddAlbumRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            //send to server
            List<BasicNameValuePair> INparams = new LinkedList<BasicNameValuePair>();
            INparams.add(new BasicNameValuePair("tid", TeacherDataSave.getTeacherDetails().getTeacher_ID()));
            INparams.add(new BasicNameValuePair("access_token", TeacherDataSave.getTeacherDetails().getAccessToken()));
            INparams.add(new BasicNameValuePair("album_name", inputAlbumTitle));
            String out = parseData.AddAlbum(INparams);
            //get return
            try{
                JSONObject output = new JSONObject(out);
                int status = output.getInt("status");
                if (status == 1) {
                    addAlbumSuccessHandler.sendMessage(msg);
                } else {
                    // Toast needs the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, getString(R.string.add_failure), Toast.LENGTH_LONG).show();
                        }
                    });
                    addAlbumFailureHandler.sendMessage(msg);
                }
            }catch (Exception e){
                e.printStackTrace();
                addAlbumFailureHandler.sendMessage(msg);
            }

        }

    };

    /**
     * The checked item comes from lang_setting_key, defaulting to 0. Picking an entry stores its
     * index (0, 1 or 2, in the order of items), dismisses the dialog and restarts the app at once.
     */
    private void langDialogChoice() {
        final String[] items = {"繁體中文", "简体中文", "English"};//创建item
        int currentLang = settings.getInt("lang_setting_key", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getString(R.string.Setting_language_title));
        builder.setSingleChoiceItems(items, currentLang, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                modifyLang(which);
                dialog.dismiss();
                restartAPP();

            }
        });
        builder.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so setLocale,
     * reading the same preferences, already sees the new value.
     */
    private void modifyLang(int lang) {
        //这里可以修改SharedPreferences,然后在程序入口从SharedPreferences取出来然后直接使用
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("lang_setting_key", lang);
        editor.apply();
        InAPPLanguage.setLocale(this, settings);
    }

    /**
     * Detaching and reattaching the albums fragment in one transaction rebuilds its view. A plain
     * commit throws IllegalStateException if it runs after the activity state has been saved.
     */
    public static void reloadAlbumFragment(){
        AlbumsFragment fragment = (AlbumsFragment)mAdapter.getItem(2);
       final FragmentTransaction ft = fm.beginTransaction();
        ft.detach(fragment).attach(fragment).commit();
    }

    /**
     * Same rebuild with commitAllowingStateLoss, which may run after state is saved; the broadcast
     * receiver and the add-album success handler use this version.
     */
    public static void reloadAlbumFragmentAllowingStateLoss(){
        AlbumsFragment fragment = (AlbumsFragment)mAdapter.getItem(2);
        final FragmentTransaction ft = fm.beginTransaction();
        ft.detach(fragment).attach(fragment).commitAllowingStateLoss();
    }

    // BroadcastReceiver for "reload-album-fragment" broadcasts
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadAlbumFragmentAllowingStateLoss();
        }
    };


    /**
     * Called after a language change. It finishes the login activity through its static instance,
     * starts the app's launch intent in a new, cleared task, finishes this activity, then kills
     * the process and exits.
     */
    private void restartAPP() {
        LoginFragmentActivity.instance.finish();
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        startActivity(i);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Inflates fragment_main and nothing else; it is not one of the four pager fragments.
     */
    public static class PlaceholderFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            return rootView;
        }
    }

    /**
     * Static hook for other classes to reload the handbooks fragment at index 0; mFragments must
     * have been filled by onCreate.
     */
    public static void reloadForOutside() {
        HandbooksFragment fragment = (HandbooksFragment) mFragments.get(0);
        fragment.reloadHomework();
    }

    /**
     * Puts the timeline list of the fragment at index 3 into its refreshing state.
     */
    public static void reloadTimelinesForOutside() {
        TeachersFragment mainFragment = (TeachersFragment) mFragments.get(3);
        mainFragment.timelineListView.setRefreshing();
    }

    /**
     * Only page selection does anything: the index is stored in CurrentPage and the menu is
     * invalidated so that onCreateOptionsMenu rebuilds it for that page.
     */
    class OnFunctionPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            CurrentPage = position;
            invalidateOptionsMenu();

        }
    }

    /*---------------------------------------------------------------------------
    / Facebook Intent
    /---------------------------------------------------------------------------*/
    public void getOpenFacebookIntent(Context context) {
        // getPackageInfo throws when the Facebook app package is not installed. That exception, or
        // any other one, leads to opening the ServerAPI page URL in WebPageFragmentActivity.
        try {
            // if the Facebook app is installed, use the first URL format.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent d = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + "100000000000001"));
            startActivity(d);
        } catch (Exception e) {
            //otherwise fall back to the second method, which works for most.
            switchToWebActivity(WebPageFragmentActivity.class, SAPI.getFacebook(), getString(R.string.facebook_like));
        }
    }

    /**
     * The target activity reads the url and title extras.
     */
    private void switchToWebActivity(Class<?> cls, String url, String title) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.setClass(this, cls);
        startActivity(intent);
    }

    private void switchToActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }

    /**
     * Returns the context of the most recently created MainActivity, or null before any onCreate.
     */
    public static Context getContext() {
        return mContext;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) opens the logout dialog. super.onKeyDown is never
        // called, so the default back handling does not start here; every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            logoutDialog();
        }
        return false;
    }

    /**
     * Yes clears the push tags by setting an empty set and turns off isAutoLogin while keeping the
     * stored user and pass. It then records an analytics event, shows the progress dialog and runs
     * mLogoutRunnable on a new thread.
     */
    protected void logoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.logout));
        builder.setMessage(getString(R.string.is_logout_account));
        builder.setNegativeButton(getString(R.string.no), new android.content.DialogInterface.OnClickListener() {
            // 這個按鈕是對話方塊的取消按鈕
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //停用jpush
                //清除标签
                Set<String> tags = new HashSet<>();
                List<String> list = new ArrayList<>();
                tags.addAll(list);
                JPushInterface.setTags(mContext, tags, mAliasCallback);

                //取消自動登入
                SharedPreferences APPSetting = getSharedPreferences("user_info", MODE_PRIVATE);
                SharedPreferences.Editor mEditor = APPSetting.edit();
                mEditor.putBoolean("isAutoLogin", false);
                mEditor.commit();

                CountEvent countEvent = new CountEvent("9");
                JAnalyticsInterface.onEvent(MainActivity.this, countEvent);

                progressDialog = ProgressDialog.show(MainActivity.this, null,
                        getString(R.string.logouting), true);
                new Thread(mLogoutRunnable).start();

            }
        });
        builder.create().show();
    }

    /**
     * Sends tid and access_token to parseData.teacherLogout; the return value is not checked, so
     * logoutHandler runs whatever the server replies.
     */
    private Runnable mLogoutRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            //send to server
            List<BasicNameValuePair> INparams = new LinkedList<BasicNameValuePair>();
            INparams.add(new BasicNameValuePair("tid", TeacherDataSave.getTeacherDetails().getTeacher_ID()));
            INparams.add(new BasicNameValuePair("access_token", TeacherDataSave.getTeacherDetails().getAccessToken()));

            parseData.teacherLogout(INparams);

            logoutHandler.sendMessage(msg);
        }
    };

    /**
     * Created with the activity on the main thread, so messages are handled there. It dismisses
     * the progress dialog, starts the launch intent in a cleared task, finishes this activity and
     * confirms with a toast.
     */
    Handler logoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
            startActivity(i);
            Toast.makeText(mContext, getString(R.string.logout_success), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Only dismisses the progress dialog; the runnable shows the failure toast for a non-1 status.
     */
    Handler addAlbumFailureHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
        }
    };

    /**
     * Dismisses the dialog, shows a success toast and rebuilds the albums fragment, allowing state
     * loss so it still works if state has already been saved.
     */
    Handler addAlbumSuccessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            Toast.makeText(mContext, getString(R.string.add_succeed), Toast.LENGTH_LONG).show();
            reloadAlbumFragmentAllowingStateLoss();
            //reload albums fragment
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only logs the setTags result: 0 as success, 6002 as a timeout to retry after 60 s, and any
     * other code as an error.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

}
