/*
 * Both requests pass this activity as their listener, and onListCompleted tells the answers apart
 * by worker type: a UserWorker means a login answer, a ResultWorker means a code answer. Each
 * request shows the progress dialog and the header spinner only when WorkAPIHelper accepts it, and
 * both callbacks hide them first. A successful login stores the phone, the logged-in flag and the
 * point totals, then opens MainActivity and closes this screen.
 */
package com.velvivel.view.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.velvivel.R;
import com.velvivel.controller.PreferenceHelper;
import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.ResultWorker;
import com.velvivel.model.UserWorker;
import com.velvivel.model.entry.ResultEntity;
import com.velvivel.model.entry.UserEntity;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.utils.ProgressDialogHelper;
import com.velvivel.utils.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * (function) : 登录Activity. Logs a registered phone in (Login), or sends the typed phone a code
 * (SendMessageCode) and goes on to register it in Regist2Activity.
 */
public class LoginActivity extends ParentsActivity implements View.OnClickListener {

	private ImageButton btnLeft;
	private ImageButton btnLogin;
	private ImageButton btnRegist;
	private EditText editLoginId;
	private EditText editPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		btnLeft = (ImageButton) findViewById(R.id.btn_left);
		btnLogin = (ImageButton) findViewById(R.id.btn_login);
		btnRegist = (ImageButton) findViewById(R.id.btn_regist);
		editLoginId = (EditText) findViewById(R.id.edit_login_id);
		editPassword = (EditText) findViewById(R.id.edit_password);

		btnLeft.setBackgroundResource(R.drawable.btn_back_selector);
		btnLeft.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
		// the layout's accept and refuse buttons belong to com.obronix.Subscription, not to this screen
		((View) findViewById(R.string.weibosdk_demo_share_music_template).getParent()).setVisibility(View.GONE);

		setTitleText(this, "登录");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_login:
			// Checking stops at the first empty field: one toast, focus on that field, and nothing
			// is sent until both fields are filled.
			if (TextUtils.isEmpty(editLoginId.getText())) {
				ToastHelper.show(this, "请输入手机号。");
				editLoginId.requestFocus();
				break;
			}
			if (TextUtils.isEmpty(editPassword.getText())) {
				ToastHelper.show(this, "请输入密码。");
				editPassword.requestFocus();
				break;
			}
			requestLogin();
			break;
		case R.id.btn_regist:
			// Asking for a code needs only the phone; the password field is not read.
			if (TextUtils.isEmpty(editLoginId.getText())) {
				ToastHelper.show(this, "请输入手机号。");
				editLoginId.requestFocus();
				break;
			}
			requestGetCode();
			break;
		default:
			break;
		}
	}

	private void requestLogin() {
		StringBuilder url = new StringBuilder();
		String docurl = "https://service.example/WebService/Login";
		url.append(docurl);

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("phoneNumber", editLoginId.getText().toString());
			jobj.put("password", editPassword.getText().toString());
			// The device id is the random UUID that Money8Application stores on the first start.
			jobj.put("deviceID", PreferenceHelper.getInstance().getDeviceID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The dialog and spinner appear only when the helper returns true for the request.
		if (WorkAPIHelper.requestLogin(url.toString(), jobj, null, this)) {
			ProgressDialogHelper.show(this);
			proHeader.setVisibility(View.VISIBLE);
		}
	}

	private void requestGetCode() {
		StringBuilder url = new StringBuilder();
		String docurl = "http://service.example/WebService/SendMessageCode";
		url.append(docurl);

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("phone", editLoginId.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (WorkAPIHelper.requestSendCode(url.toString(), jobj, null, this)) {
			ProgressDialogHelper.show(this);
			proHeader.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onListCompleted(Money8ListWorker worker, Money8ListRequest request) {
		// These are hidden before the null checks, so even an answer with a null worker or request
		// clears the progress display.
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);
		if (worker != null && request != null) {
			if (worker instanceof UserWorker) {
				UserEntity entity = (UserEntity) request.getResult();
				// The login id is read from the field when the answer arrives, not when the
				// request was sent.
				PreferenceHelper.getInstance().setLoginId(editLoginId.getText().toString());
				PreferenceHelper.getInstance().setLogedIn(true);
				PreferenceHelper.getInstance().setTotalPoint(String.valueOf(entity.getTotalPoint()));
				PreferenceHelper.getInstance().setBalancePoint(String.valueOf(entity.getBalancePoint()));
				PreferenceHelper.getInstance().setEnablePoint(String.valueOf(entity.getEnablePoint()));

				// Calling finish() after starting MainActivity takes this screen off the back
				// stack.
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else if (worker instanceof ResultWorker) {
				ResultEntity result = (ResultEntity) request.getResult();
				// "1" means the code could not be sent and "2" means the phone is already
				// registered; any other value opens Regist2Activity with the phone.
				if (result.getResult().equals("1")) {
					ToastHelper.show(this, "发送失败。");
				} else if (result.getResult().equals("2")) {
					ToastHelper.show(this, "已登录的电话号码。");
				} else {
					// Unlike a login, this leaves the login screen open under Regist2Activity.
					Intent i = new Intent(this, Regist2Activity.class);
					i.putExtra("phone", editLoginId.getText().toString());
					startActivity(i);
				}
			}
		}
	}

	/**
	 * Login answers "" for a wrong phone or password, which the user parser cannot read: that
	 * failure is told here, with the way to find the password.
	 */
	@Override
	public void onListFailed(Money8ListWorker worker) {
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);
		// Only a failed login gets the dialog; a failed code request just hides the progress
		// display.
		if (worker instanceof UserWorker) {
			new AlertDialog.Builder(this)
					.setTitle("登录失败")
					.setMessage("手机号或密码错误。忘记密码了吗？")
					.setPositiveButton("找回密码", mFindClick)
					.setNegativeButton("取消", null)
					.show();
		}
	}

	/**
	 * Opens EditPasswordActivity with the extra Type set to "Find".
	 */
	DialogInterface.OnClickListener mFindClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			Intent intent = new Intent(LoginActivity.this, EditPasswordActivity.class);
			intent.putExtra("Type", "Find");
			startActivity(intent);
		}
	};
}
