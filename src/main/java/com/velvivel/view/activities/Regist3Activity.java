/*
 * Checks that a password was typed twice alike, then posts it as JSON to the Regist service with
 * the phone number and verification code carried in the starting intent and the device id.
 * WorkAPIHelper answers through onListCompleted or onListFailed. A result of "0" stores the phone
 * as the logged-in user, closes the earlier registration screens and opens the advert list, while
 * "1", "2" and "3" each only show a toast.
 */
package com.velvivel.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.velvivel.ActivityStack;
import com.velvivel.R;
import com.velvivel.controller.PreferenceHelper;
import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.ResultWorker;
import com.velvivel.model.entry.ResultEntity;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.utils.ProgressDialogHelper;
import com.velvivel.utils.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * (function) : 注册3Activity. The phone and the code typed in Regist2Activity go with a password
 * to Regist, which checks the code; the phone is then logged in.
 */
public class Regist3Activity extends ParentsActivity implements View.OnClickListener {

	private ImageButton btnLeft;
	private ImageButton btnNext;
	private EditText editPassword;
	private EditText editRePassword;
	/**
	 * Read from the "phone" extra in onCreate; it is sent as phoneNumber and, on success, stored
	 * as the login id.
	 */
	private String strPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist3);

		btnLeft = (ImageButton) findViewById(R.id.btn_left);
		btnNext = (ImageButton) findViewById(R.id.btn_next);
		editPassword = (EditText) findViewById(R.id.edit_password);
		editRePassword = (EditText) findViewById(R.id.edit_re_password);

		btnLeft.setBackgroundResource(R.drawable.btn_back_selector);
		btnLeft.setOnClickListener(this);
		btnNext.setOnClickListener(this);

		strPhone = getIntent().getStringExtra("phone");
		setTitleText(this, "注册会员");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_next:
			// The checks run in order (empty password, empty confirmation, password under 6
			// characters, mismatch), and the first to fail shows a toast, focuses a field and
			// breaks out of the switch, so requestRegist runs only when all four pass; for example
			// "abc12" typed twice passes the first two and stops at the length check, since 5 < 6.
			if (TextUtils.isEmpty(editPassword.getText())) {
				ToastHelper.show(this, "请输入密码。");
				editPassword.requestFocus();
				break;
			}
			if (TextUtils.isEmpty(editRePassword.getText())) {
				ToastHelper.show(this, "请输入确认密码。");
				editRePassword.requestFocus();
				break;
			}
			// Only the first field's length is measured, because the last check requires the
			// confirmation to equal it anyway.
			if (editPassword.getText().length() < 6) {
				ToastHelper.show(this, "请输入6位以上的数字或字母。");
				editPassword.requestFocus();
				break;
			}
			if (!editPassword.getText().toString()
					.equals(editRePassword.getText().toString())) {
				ToastHelper.show(this, "密码不一致。");
				editPassword.requestFocus();
				break;
			}
			requestRegist();
			break;
		default:
			break;
		}
	}

	private void requestRegist() {
		StringBuilder url = new StringBuilder();
		String docurl = "https://service.example/WebService/Regist";
		url.append(docurl);

		// With Android's JSONObject, putting a null value removes the key, so an absent "code"
		// extra leaves "code" out of the body instead of sending null.
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("phoneNumber", strPhone);
			jobj.put("password", editPassword.getText().toString());
			jobj.put("code", getIntent().getStringExtra("code"));
			jobj.put("deviceID", PreferenceHelper.getInstance().getDeviceID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The progress dialog and header are shown only when requestRegist returns true; on false
		// the screen stays as it is.
		if (WorkAPIHelper.requestRegist(url.toString(), jobj, null, this)) {
			ProgressDialogHelper.show(this);
			proHeader.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onListCompleted(Money8ListWorker worker, Money8ListRequest request) {
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);
		// Replies from any worker other than ResultWorker are ignored here; the progress is
		// cleared above in every case.
		if (worker != null && request != null) {
			if (worker instanceof ResultWorker) {
				ResultEntity result = (ResultEntity) request.getResult();
				// The result is compared as a string, and any value other than "0" to "3" shows no
				// toast.
				if (result.getResult().equals("0")) {
					PreferenceHelper.getInstance().setIsRegist(true);
					PreferenceHelper.getInstance().setLoginId(strPhone);
					PreferenceHelper.getInstance().setLogedIn(true);
					ToastHelper.show(this, "注册成功。");
					// the screens of the registration close behind the advert list
					ActivityStack.finishActivity("LoginActivity");
					ActivityStack.finishActivity("Regist2Activity");
					// The advert list is started before this screen finishes, so Back from it does
					// not return to registration.
					startActivity(new Intent(this, MainActivity.class));
					finish();
				} else if (result.getResult().equals("2")) {
					ToastHelper.show(this, "已登录的电话号码。");
				} else if (result.getResult().equals("1")) {
					ToastHelper.show(this, "注册失败。");
				} else if (result.getResult().equals("3")) {
					ToastHelper.show(this, "验证码输入错误。");
				}
			}
		}
	}

	@Override
	public void onListFailed(Money8ListWorker worker) {
		// A failure only clears the progress, with no message, leaving the next button ready to
		// send again.
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);
	}
}
