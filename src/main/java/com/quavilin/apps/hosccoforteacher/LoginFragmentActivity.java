/*
 * Signs a teacher in. Saved credentials can be restored from the "user_info" preferences, with the
 * password passed through Des3.decode. When auto-login is on, they are submitted at once by a
 * programmatic click. The click listener checks the password and the username, then a worker
 * thread sends username, password and os through ParseData.GetInitData. The worker parses the
 * reply with Gson into TeacherData and stores it in TeacherDataSave. The handler then decides by
 * the stored details: status "1" opens MainActivity, any other status shows the credentials
 * dialog, and no details show the connection dialog.
 */
package com.quavilin.apps.hosccoforteacher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.quavilin.apps.hosccoforteacher.model.ParseData;
import com.quavilin.apps.hosccoforteacher.model.TeacherData;
import com.quavilin.apps.hosccoforteacher.model.TeacherDataSave;
import com.quavilin.apps.utils.ProofUtils;
import com.quavilin.apps.utils.encryption.BuildPostInfo;
import com.quavilin.apps.utils.encryption.Des3;
import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class LoginFragmentActivity extends AppCompatActivity {
    /**
     * Set in onCreate to the most recently created instance; nothing in this class clears it.
     */
    public static AppCompatActivity instance;
    private EditText usernameET;
    private EditText passwordET;
    private CheckBox SaveCodeCB;
    private CheckBox autoLoginCB;
    private Button loginBTN;
    private ProgressDialog progressDialog;
    private ParseData parseData;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * getIntent is the intent that started this activity. ChangePasswordFragmentActivity starts it
     * with needlogout true after a successful change, so the password that readSetting restored is
     * wiped and auto-login does not resend the old one.
     */
    @Override
    protected void onResume() {

        JAnalyticsInterface.onPageStart(getApplicationContext(), getClass().getCanonicalName());
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null)
            if(bundle.containsKey("needlogout")){
                boolean needlogout = bundle.getBoolean("needlogout", false); //默認false
                if(needlogout){
                    passwordET.setText("");
                }
            }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JAnalyticsInterface.onPageEnd(getApplicationContext(), getClass().getCanonicalName());
    }

    /**
     * Only the first press of back finishes; repeats are ignored. Returning false without calling
     * super skips the superclass's key handling. Finishing this way also triggers the System.exit
     * in onDestroy.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
        }
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        parseData = new ParseData();
        setTitle("    " +getString(R.string.app_name));

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().hide();
        }

        // Recorded before the views are set up, so instance is set even if a later step throws.
        instance = this;
        // The order matters: readSetting may call loginBTN.callOnClick, which only logs in once
        // bindEvent has attached the listener, and both need the fields found by initView.
        initView();
        bindEvent();
        readSetting();


    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Both stored strings must be non-empty before either is restored. If Des3.decode throws, the
     * username is filled but the password is not. The non-empty check before callOnClick then
     * skips auto-login.
     */
    private void readSetting() {
        SharedPreferences APPSetting = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        final String username = APPSetting.getString("user", "");
        String password = APPSetting.getString("pass", "");
        if(!username.equals("")&& !password.equals("")){
            usernameET.setText(username);
            try {
                passwordET.setText(Des3.decode(password));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        boolean isAutoLogin = APPSetting.getBoolean("isAutoLogin", false);
        if(isAutoLogin){
            if(!usernameET.getText().toString().equals("") && !passwordET.getText().toString().equals("")){
                // Runs the login listener directly, so the same validation, progress dialog and
                // worker thread apply.
                loginBTN.callOnClick();
            }
        }
    }

    private void bindEvent() {
        loginBTN.setOnClickListener(new onLoginClickListener());

        // Unchecking save also unchecks auto-login, and checking auto-login also checks save, so
        // auto-login is never on without save. The guards stop the two listeners from looping. For
        // example, unchecking save sets auto-login to false, and the auto-login listener ignores a
        // false value.
        SaveCodeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(!isChecked) {
                    autoLoginCB.setChecked(isChecked);
                }
            }
        });

        autoLoginCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    SaveCodeCB.setChecked(isChecked);
                }

            }
        });
    }

    private void initView() {
        usernameET = findViewById(R.id.usernameET);
        passwordET = findViewById(R.id.newPasswordET);
        SaveCodeCB = findViewById(R.id.savecodecb);
        autoLoginCB = findViewById(R.id.autoLogincb);
        loginBTN = findViewById(R.id.loginbtn);
        showKeyboard();
    }
    /**
     * The task runs once, 300 ms later, on the Timer's own thread. It asks for the soft keyboard
     * on the username field.
     */
    private  void showKeyboard() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) usernameET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(usernameET, InputMethodManager.SHOW_FORCED);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                usernameET.setFocusable(true);
                // The single task is done, so the timer's thread can end.
                timer.cancel();
            }
        }, 300);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process when this activity is finished, for example by the back key, but
        // not when it is only recreated or reclaimed.
        if (isFinishing()) System.exit(0);
    }


    /**
     * Does not finish, so this activity stays below MainActivity. The username and password travel
     * as extras only when savecode is true, and needautologin then mirrors the auto-login box.
     * Otherwise both flags are false and no credentials are sent.
     */
    private void switchToActivity(Class<?> cls, boolean savecode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if(savecode){
            intent.putExtra("needsaveacc", true);
            intent.putExtra("u", usernameET.getText().toString());
            intent.putExtra("p", passwordET.getText().toString());
            if(autoLoginCB.isChecked()){
                intent.putExtra("needautologin", true);
            }else{
                intent.putExtra("needautologin", false);
            }
        }else{
            intent.putExtra("needsaveacc", false);
            intent.putExtra("needautologin", false);
        }
        startActivity(intent);
    }

    /**
     * Closing with the back button clears both fields, so a failed login cannot be resubmitted
     * unchanged.
     */
    protected void codeErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.username_password_error));
        builder.setMessage(getString(R.string.please_input_username_password));
        builder.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                usernameET.setText("");
                passwordET.setText("");
            }
        });
        builder.create().show();
    }

    /**
     * The empty listener only closes the dialog and leaves the typed credentials in place.
     */
    protected void connectErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cannot_connect));
        builder.setMessage(getString(R.string.cannot_connect_server));
        builder.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    private class onLoginClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // The length test already rejects empty input, so the "== 0" part never decides. The
            // trim test catches whitespace-only passwords of 8 or more, such as eight spaces. The
            // password is checked before the username.
            if(passwordET.getText().toString().length() < 8 || passwordET.getText().toString().length() == 0) {
                codeErrorDialog();
            }else if(passwordET.getText().toString().trim().equals("")){
                codeErrorDialog();
            }else if(!ProofUtils.IsVaildEmail(usernameET.getText().toString().trim())){
                codeErrorDialog();
            }else {
                progressDialog = ProgressDialog.show(LoginFragmentActivity.this, null, getString(R.string.loginning), true);
                new Thread(mLoginRunnable).start();
            }
        }
    }


    private Runnable mLoginRunnable = new Runnable() {
        public void run() {
            Message msg = new Message();
            // Sent as typed, untrimmed, although the email check used the trimmed username.
            String username = usernameET.getText().toString();
            String password = passwordET.getText().toString();
            TeacherData data;

            List<BasicNameValuePair> INparams = new LinkedList<BasicNameValuePair>();
            INparams.add(new BasicNameValuePair("username", username));
            INparams.add(new BasicNameValuePair("password", password));
            // The constant "a" is sent as the os parameter with every login.
            INparams.add(new BasicNameValuePair("os", "a"));
            String out = parseData.GetInitData(BuildPostInfo.build(INparams));

            // If parsing throws, setTeacherDetails is skipped and details stored by an earlier login
            // remain.
            try {
                Gson gson = new Gson();
                data = gson.fromJson(out, TeacherData.class);
                TeacherDataSave.setTeacherDetails(data);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // As in the password screen, the message carries nothing; the handler reads the stored
            // details.
            handler.sendMessage(msg);
        }
    };

    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Runs on the thread that created the handler, the activity's main thread, so it can
            // touch the dialogs and views.
            progressDialog.dismiss();
            if (TeacherDataSave.getTeacherDetails() != null) {
                // The status is compared as the string "1", not as a number.
                if (TeacherDataSave.getTeacherDetails().getStatus().equals("1")) {
                    // The focused view's keyboard is hidden before leaving, so it does not stay
                    // open over MainActivity.
                    View view = getCurrentFocus();
                    if (view != null) {
                        view.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // The save box alone decides whether MainActivity receives the credentials.
                    if (SaveCodeCB.isChecked()) {
                        switchToActivity(MainActivity.class, true);
                    } else {
                        switchToActivity(MainActivity.class, false);
                    }
                }else{
                    codeErrorDialog();
                }
            } else {
                connectErrorDialog();
            }
        }


    };

}
