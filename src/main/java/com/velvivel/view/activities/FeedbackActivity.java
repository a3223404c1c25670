/*
 * Collects free-text feedback and posts it with the device ID through WorkAPIHelper. The send
 * button is disabled while the request runs and is enabled again by onListCompleted or
 * onListFailed. A result of "1" shows a failure message; any other result opens MainActivity and
 * closes this screen.
 */
package com.velvivel.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.velvivel.R;
import com.velvivel.controller.PreferenceHelper;
import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.ResultWorker;
import com.velvivel.model.entry.ResultEntity;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.utils.ProgressDialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends ParentsActivity implements
		View.OnClickListener {
	private ImageButton btnLeft;
	private ImageButton btnSave;
	private ImageButton btnCancel;

	private EditText editContents;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		btnLeft = (ImageButton) findViewById(R.id.btn_left);
		btnSave = (ImageButton) findViewById(R.id.btn_save);
		btnCancel = (ImageButton) findViewById(R.id.btn_cancle);
		editContents = (EditText) findViewById(R.id.edit_contents);

		btnLeft.setBackgroundResource(R.drawable.btn_back_selector);
		btnLeft.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		setTitleText(this, "意见反馈");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
		// Back and cancel both just close the screen.
		case R.id.btn_cancle:
			this.finish();
			break;
		case R.id.btn_save:
			if (TextUtils.isEmpty(editContents.getText())) {
				Toast toast = Toast.makeText(FeedbackActivity.this, "请输入您的意见。",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				editContents.requestFocus();
				break;
			}
			requestFeedBack();
			break;
		default:
			break;
		}
	}

	private void requestFeedBack() {
		StringBuilder url = new StringBuilder();
		String docurl = "http://www.rewards-service.example/WebService/AddFeedback";
		url.append(docurl);

		JSONObject jobj = new JSONObject();
		try {
			// The device ID, not the login id, is sent under the "phoneNumber" key.
			jobj.put("phoneNumber", PreferenceHelper.getInstance().getDeviceID());
			jobj.put("contents", editContents.getText());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		// The progress UI and the disabled button apply only when WorkAPIHelper reports that the
		// request started; otherwise the screen stays as it was.
		if (WorkAPIHelper.requestFeedback(url.toString(), jobj,
				null, this)) {
			ProgressDialogHelper.show(FeedbackActivity.this);
			proHeader.setVisibility(View.VISIBLE);
			btnSave.setEnabled(false);
		}
	}

	@Override
	public void onListCompleted(Money8ListWorker worker,
			Money8ListRequest request) {
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);
		btnSave.setEnabled(true);
		if (worker != null && request != null) {
			if (worker instanceof ResultWorker) {
				// Only "1" counts as failure. Every other value is treated as success, so an
				// unexpected code also leaves the screen.
				ResultEntity result = (ResultEntity) request.getResult();
				if (result.getResult().equals("1")) {
					Toast toast = Toast.makeText(FeedbackActivity.this, "提交失败。",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Toast toast = Toast.makeText(FeedbackActivity.this, "提交成功。",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					startActivity(new Intent(
							FeedbackActivity.this, MainActivity.class));
					this.finish();
				}

			}
		}
	}

	@Override
	public void onListFailed(Money8ListWorker worker) {
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);
		btnSave.setEnabled(true);
	}
}
