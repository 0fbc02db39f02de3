/*
 * Lets a signed-in teacher change their password. A button click validates the three fields on the
 * UI thread, shows a progress dialog and starts a worker thread. The worker sends the trimmed old
 * and new passwords, with the teacher ID and access token from TeacherDataSave, to
 * ParseData.teacherModifyPWD, stores the parsed status in the shared modifyStatus field, and then
 * messages the handler. The handler dismisses the dialog and shows a toast for that status. On
 * success it clears the fields and returns to LoginFragmentActivity with needlogout set to true.
 */
package com.quavilin.apps.hosccoforteacher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.quavilin.apps.hosccoforteacher.model.ParseData;
import com.quavilin.apps.hosccoforteacher.model.TeacherDataSave;
import com.quavilin.apps.utils.encryption.BuildPostInfo;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChangePasswordFragmentActivity extends AppCompatActivity {
	private EditText OldPasswordET;
	private EditText newPasswordET2;
    private EditText newPasswordET;
    private Button changePwdBTN;
	private ProgressDialog progressDialog;
	/**
	 * Starts at 9, which no case in the handler's switch handles. Each submission replaces it with
	 * the parsed status, or with 0 when the response fails to parse.
	 */
	private int modifyStatus = 9;
	private ParseData parseData;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Calls finish() after startActivity, so back from the next screen does not return here.
	 * LoginFragmentActivity.onResume reads the needlogout extra and clears its password field when
	 * the extra is true.
	 */
	private void switchToActivity(Class<?> cls, boolean needlogout) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		if(needlogout)
		{
			intent.putExtra("needlogout",true);
		}else{
			intent.putExtra("needlogout",false);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
		{
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only the first press of back finishes; held-down repeats are ignored. Every key returns
	 * false without calling super, so the superclass's key handling is skipped here.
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
        setContentView(R.layout.activity_change_password);
		parseData = new ParseData();

		// The order matters: initView's lookups need setContentView to have run first, and
		// bindEvent needs changePwdBTN from initView.
		initUI();
        initView();
        bindEvent();

	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	private void initUI() {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// The up arrow reaches onOptionsItemSelected as android.R.id.home, which finishes this
		// screen.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
		setTitle(getString(R.string.change_teacher_password));
	}

	private void initView() {
		OldPasswordET = findViewById(R.id.oldPasswordET);
		newPasswordET2 = findViewById(R.id.newpasswordET2);
		newPasswordET = findViewById(R.id.newPasswordET);
        changePwdBTN = findViewById(R.id.changepwdbtn);

	}

    private void bindEvent() {
        changePwdBTN.setOnClickListener(new ChangePwdOnClickListener());
    }

    class ChangePwdOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            String oldpwd = OldPasswordET.getText().toString();
            String newpwd = newPasswordET.getText().toString();
            String newpwd2 = newPasswordET2.getText().toString();

            if(IsAllPWDVaild(oldpwd, newpwd, newpwd2)){
                // Kept in a field so the handler can dismiss it once the worker reports back; the
                // dialog is indeterminate.
                progressDialog = ProgressDialog.show(ChangePasswordFragmentActivity.this, null, getString(R.string.submiting), true);
                // The request runs off the UI thread; its only result path is modifyStatus plus
                // the handler message.
                new Thread(mModifyPasswordRunnable).start();
            }
        }
    }


	/**
	 * Checks run in a fixed order, and only the first failure shows its dialog. Blank means empty
	 * or whitespace only. The length limits count untrimmed characters. Example: "abc12345",
	 * "newpass1", "newpass2" are all non-blank and 8 long, so the tests reach the equality check
	 * and show password_not_equal.
	 */
	private boolean IsAllPWDVaild(String oldpwd, String newpwd, String newpwd2){
		boolean valid = false;
		if(oldpwd.length() == 0 || oldpwd.trim().equals("")) {
			pwdErrorDialog(getString(R.string.must_input_old_password));
		}else if(newpwd.length() == 0 || newpwd.trim().equals("")){
			pwdErrorDialog(getString(R.string.must_input_new_password));
		}else if(newpwd2.length() == 0 || newpwd2.trim().equals("")) {
			pwdErrorDialog(getString(R.string.must_input_new_password_again));
		}else if(oldpwd.length() < 8){
            pwdErrorDialog(getString(R.string.old_password_length_long_8));
        }else if(newpwd.length() < 8){
            pwdErrorDialog(getString(R.string.new_password_length_long_8));
        }else if(newpwd2.length() < 8) {
            pwdErrorDialog(getString(R.string.new_password_length_long_8));
        }else if(!newpwd.equals(newpwd2)){
			pwdErrorDialog(getString(R.string.password_not_equal));
		}else{
			valid = true;
		}
		return valid;
	}

	/**
	 * The negative button's empty listener only lets the dialog close; the fields keep their text.
	 */
	protected void pwdErrorDialog(String content){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.password_error));
		builder.setMessage(content);
		builder.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	private Runnable mModifyPasswordRunnable = new Runnable() {
        public void run() {
            Message msg = new Message();
			List<BasicNameValuePair> INparams = new LinkedList<BasicNameValuePair>();
			INparams.add(new BasicNameValuePair("oldpwd", OldPasswordET.getText().toString().trim()));
			// Passes newPasswordET2, which after validation equals newPasswordET, so the trimmed
			// values match as well.
			INparams.add(new BasicNameValuePair("newpwd", newPasswordET2.getText().toString().trim()));
			// The ID and token come from the details stored by the login screen.
			INparams.add(new BasicNameValuePair("tid", TeacherDataSave.getTeacherDetails().getTeacher_ID()));
			INparams.add(new BasicNameValuePair("access_token", TeacherDataSave.getTeacherDetails().getAccessToken()));
			// The reply is expected to be JSON with an integer "status" field.
			String out = parseData.teacherModifyPWD(BuildPostInfo.build(INparams));
			// Any exception, including a failed request or a missing "status" key, counts as a
			// failed change (0).
			try {
				JSONObject jsonObject = new JSONObject(out);
				modifyStatus = jsonObject.getInt("status");
			} catch (Exception e) {
				e.printStackTrace();
				modifyStatus = 0;
			}

			// The message carries no data; the handler reads modifyStatus instead, so the status
			// must be written before this send.
			handler.sendMessage(msg);
        }
    };

	Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            progressDialog.dismiss();
			//0：失败1：成功2过期9未知错误
	         switch (modifyStatus)
            {
                // Statuses 0 and 3 show the same failure toast, and 2 shows the timeout toast. Any
                // other value, such as the initial 9, shows nothing but still logs the count
                // event.
                case 0:
                    Toast.makeText(getApplicationContext(), getString(R.string.change_password_failtrue), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
					OldPasswordET.setText("");
					newPasswordET.setText("");
					newPasswordET2.setText("");
                    Toast.makeText(getApplicationContext(), getString(R.string.change_password_success), Toast.LENGTH_SHORT).show();
					// Also finishes this activity, so success leaves the change screen.
					switchToActivity(LoginFragmentActivity.class, true);
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), getString(R.string.timeout), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), getString(R.string.change_password_failtrue), Toast.LENGTH_SHORT).show();
                    break;
            }

			// The count event is logged after every reply, whatever its status.
			CountEvent countEvent = new CountEvent("18");
			JAnalyticsInterface.onEvent(ChangePasswordFragmentActivity.this, countEvent);
        }
    };



	@Override
	protected void onResume() {
		super.onResume();
		// The class's canonical name is the page name, paired with onPageEnd in onPause.
		JAnalyticsInterface.onPageStart(getApplicationContext(), getClass().getCanonicalName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		JAnalyticsInterface.onPageEnd(getApplicationContext(), getClass().getCanonicalName());
	}
}
