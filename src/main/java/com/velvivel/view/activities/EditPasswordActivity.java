/*
 * Runs a password reset or change screen: the user asks for a verification code for a phone
 * number, then sends that code with a new password typed twice. The launching intent's "Type"
 * extra picks the mode, and in "Edit" mode the phone field is filled from the stored login id and
 * locked. Button presses check input locally and post JSON through WorkAPIHelper, and replies come
 * back to onListCompleted or onListFailed. Both replies arrive as a ResultWorker, so the
 * resultType field, set just before each request, tells the callback which result codes apply.
 */
package com.velvivel.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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

public class EditPasswordActivity extends ParentsActivity implements
		View.OnClickListener {
	private ImageButton btnLeft;
	private ImageButton btnSave;
	private ImageButton btnCancle;
	private ImageButton btnGetCode;

	private EditText editPhone;
	private EditText editCode;
	private EditText editNewPassword;
	private EditText editRePassword;

	private TextView txtCountdown;
	/**
	 * Seconds shown in the resend label. Each countdown tick lowers it by one, and it is reset to
	 * 60 when the timer finishes, so the next countdown starts from the same value.
	 */
	int secondsLeft = 60;

	/**
	 * Names the request sent last, "Code" or "Edit". onListCompleted reads it to choose how to
	 * interpret the result code, because both replies arrive as a ResultWorker. While it is still
	 * empty, a reply shows no message.
	 */
	String resultType = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_password);

		btnLeft = (ImageButton) findViewById(R.id.btn_left);
		btnSave = (ImageButton) findViewById(R.id.btn_save);
		btnCancle = (ImageButton) findViewById(R.id.btn_cancle);
		btnGetCode = (ImageButton) findViewById(R.id.btn_get_code);
		editPhone = (EditText) findViewById(R.id.edit_phone);
		editCode = (EditText) findViewById(R.id.edit_code);
		editNewPassword = (EditText) findViewById(R.id.edit_new_password);
		editRePassword = (EditText) findViewById(R.id.edit_re_password);
		txtCountdown = (TextView) findViewById(R.id.txt_countdown);

		btnLeft.setBackgroundResource(R.drawable.btn_back_selector);
		btnLeft.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);

		Intent intent = getIntent();
		// The intent must carry a "Type" extra, since equals is called on it directly. A value
		// other than "Find" or "Edit" leaves the title unset and the phone field editable.
		if (intent.getStringExtra("Type").equals("Find")) {
			setTitleText(this, "找回密码");

		} else if (intent.getStringExtra("Type").equals("Edit")) {
			editPhone.setText(PreferenceHelper.getInstance().getLoginId());
			editPhone.setEnabled(false);
			setTitleText(this, "修改密码");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_cancle:
			this.finish();
			break;
		case R.id.btn_get_code:
			if (TextUtils.isEmpty(editPhone.getText())) {
				Toast toast = Toast.makeText(EditPasswordActivity.this,
						"请输入手机号。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				editPhone.requestFocus();
				break;
			}
			// The button is disabled before the request so it cannot be pressed again while the
			// countdown runs. Only the timer's onFinish enables it again; onListFailed does not.
			btnGetCode.setEnabled(false);
			countdown();
			resultType = "Code";
			requestGetCode();
			break;
		case R.id.btn_save:
			if (TextUtils.isEmpty(editPhone.getText())) {
				Toast toast = Toast.makeText(EditPasswordActivity.this,
						"请输入手机号。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				editPhone.requestFocus();
				break;
			}
			if (TextUtils.isEmpty(editCode.getText())) {
				Toast toast = Toast.makeText(EditPasswordActivity.this,
						"请输入验证码。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				editCode.requestFocus();
				break;
			}
			if (TextUtils.isEmpty(editNewPassword.getText())) {
				Toast toast = Toast.makeText(EditPasswordActivity.this,
						"请输入新密码。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				editNewPassword.requestFocus();
				break;
			}
			if (TextUtils.isEmpty(editRePassword.getText())) {
				Toast toast = Toast.makeText(EditPasswordActivity.this,
						"请输入确认密码。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				editRePassword.requestFocus();
				break;
			}
			// Checks run in order and stop at the first failure. For example, a new password
			// "12345" is rejected for being under six characters before the two entries are
			// compared.
			if (editNewPassword.getText().length() < 6) {
				Toast toast = Toast.makeText(EditPasswordActivity.this,
						"请输入6位以上的数字或字母。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				editNewPassword.requestFocus();
				break;
			}
			if (!editNewPassword.getText().toString()
					.equals(editRePassword.getText().toString())) {
				Toast toast = Toast.makeText(EditPasswordActivity.this,
						"密码不一致。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				editNewPassword.requestFocus();
				break;
			}
			resultType = "Edit";
			requestEditPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * Ticks every 1000 ms over 61000 ms. The label is driven by secondsLeft, not by
	 * millisUntilFinished, so it reads 59, then 58, and so on. The timer is not kept in a field,
	 * so nothing here can cancel it.
	 */
	public void countdown() {
		new CountDownTimer(61000, 1000) {
			public void onTick(long millisUntilFinished) {
				secondsLeft = secondsLeft - 1;
				txtCountdown.setText(String.valueOf(secondsLeft) + "秒后重新发送");
			}

			public void onFinish() {
				secondsLeft = 60;
				btnGetCode.setEnabled(true);
				txtCountdown.setText("0秒后重新发送");
			}
		}.start();
	}

	private void requestGetCode() {
		StringBuilder url = new StringBuilder();
		String docurl = "http://www.rewards-service.example/WebService/SendEditPasswordCode";
		url.append(docurl);

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("phone", editPhone.getText().toString());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		// The progress UI is shown only when WorkAPIHelper reports that the request started. The
		// reply is handled in onListCompleted under resultType "Code".
		if (WorkAPIHelper.requestSendCode(url.toString(), jobj, null, this)) {
			ProgressDialogHelper.show(this);
			proHeader.setVisibility(View.VISIBLE);
			btnGetCode.setEnabled(false);
		}
	}

	private void requestEditPassword() {
		StringBuilder url = new StringBuilder();
		String docurl = "https://www.rewards-service.example/WebService/EditPassword2";
		url.append(docurl);

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("phoneNumber", editPhone.getText().toString());
			jobj.put("newPassword", editNewPassword.getText().toString());
			jobj.put("code", editCode.getText().toString());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		if (WorkAPIHelper
				.requestCheckUser(url.toString(), jobj, null, this)) {
			ProgressDialogHelper.show(this);
			proHeader.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onListCompleted(Money8ListWorker worker,
			Money8ListRequest request) {
		// The progress UI is hidden first so that it goes away even when the worker or the request
		// is null.
		proHeader.setVisibility(View.GONE);
		ProgressDialogHelper.dismiss();
		if (worker != null && request != null) {
			if (worker instanceof ResultWorker) {
				// For the code request, "1" and "2" are errors and every other value counts as
				// sent. On success the phone field is locked, so the code is later submitted with
				// the same number it was sent to.
				if (resultType.equals("Code")) {
					ResultEntity entity = (ResultEntity) request.getResult();
					if (entity.getResult().equals("1")) {
						Toast toast = Toast.makeText(
								EditPasswordActivity.this, "发送失败。",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (entity.getResult().equals("2")) {
						Toast toast = Toast.makeText(
								EditPasswordActivity.this, "未登录的手机号码。",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						Toast toast = Toast.makeText(
								EditPasswordActivity.this, "发送成功。",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						editPhone.setEnabled(false);
					}
				} else if (resultType.equals("Edit")) {
					ResultEntity entity = (ResultEntity) request.getResult();
					// For the edit request, only "0" closes the screen. "3" means a wrong code and
					// moves focus back to the code field. Values outside "0" to "3" show nothing.
					if (entity.getResult().equals("0")) {
						Toast toast = Toast.makeText(
								EditPasswordActivity.this, "修改成功。",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						this.finish();
					} else if (entity.getResult().equals("1")) {
						Toast toast = Toast.makeText(
								EditPasswordActivity.this, "修改失败。",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (entity.getResult().equals("2")) {
						Toast toast = Toast.makeText(
								EditPasswordActivity.this, "未登录的手机号码。",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (entity.getResult().equals("3")) {
						ToastHelper.show(EditPasswordActivity.this, "验证码输入错误。");
						editCode.requestFocus();
					}
				}
			}
		}
	}

	@Override
	public void onListFailed(Money8ListWorker worker) {
		// Only hides the progress UI; the get-code button stays disabled until the running
		// countdown finishes.
		proHeader.setVisibility(View.GONE);
		ProgressDialogHelper.dismiss();
	}
}
