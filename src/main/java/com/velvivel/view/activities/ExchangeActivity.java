/*
 * Runs the cash-out form. On open it shows cached balances from PreferenceHelper, then requests
 * fresh values by device ID. The amount spinner offers 100 or 200 元, and the apply button checks
 * login, the available amount and the filled fields before posting an exchange request. A single
 * callback, onListCompleted, handles both replies and tells them apart by worker type. A
 * UserWorker reply refreshes enablePoint and the stored balances, and a ResultWorker reply reports
 * the exchange outcome.
 */
package com.velvivel.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends ParentsActivity implements
		View.OnClickListener {
	private ImageButton btnLeft;
	private ImageButton btnApply;

	private EditText editBankNumber;
	private EditText editName;
	private EditText editPassword;

	private Spinner spBank;
	private Spinner spMoney;

	private TextView txtBalancePoint;
	private TextView txtEnablePoint;
	private TextView txtInputPwd;

	/**
	 * Available amount, rounded down to whole hundreds. It is set only from the user reply and
	 * stays 0 before that, which blocks applying until fresh data arrives.
	 */
	int enablePoint;
	/**
	 * Amount picked in the spinner. It is set during validation and sent as "price".
	 */
	int submitPoint = 0;

	ArrayAdapter<CharSequence> adspin;
	ArrayAdapter adspinMoney;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange);

		btnLeft = (ImageButton) findViewById(R.id.btn_left);
		btnApply = (ImageButton) findViewById(R.id.btn_apply);
		txtBalancePoint = (TextView) findViewById(R.id.txt_balance_point);
		txtEnablePoint = (TextView) findViewById(R.id.txt_enable_point);
		txtInputPwd = (TextView) findViewById(R.id.txt_input_pwd);
		editBankNumber = (EditText) findViewById(R.id.edit_bank_number);
		editName = (EditText) findViewById(R.id.edit_name);
		editPassword = (EditText) findViewById(R.id.edit_password);
		spBank = (Spinner) findViewById(R.id.spinner_bank);
		spMoney = (Spinner) findViewById(R.id.spinner_money);

		btnLeft.setBackgroundResource(R.drawable.btn_back_selector);
		txtInputPwd.setText("输入<赚钱8>密码");

		adspin = ArrayAdapter.createFromResource(this, R.array.banks,
				R.layout.spinner_item);
		adspin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spBank.setAdapter(adspin);

		ArrayList<String> arrMoneys = new ArrayList<String>();
		arrMoneys.add("100元");
		arrMoneys.add("200元");
		adspinMoney = new ArrayAdapter(this, R.layout.spinner_item, arrMoneys);
		adspinMoney
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMoney.setAdapter(adspinMoney);

		spMoney.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 8) {
					editBankNumber.setEnabled(false);
				} else {
					editBankNumber.setEnabled(true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btnLeft.setOnClickListener(this);
		btnApply.setOnClickListener(this);

		// These labels show cached values first; requestPoint replaces them once the server
		// replies.
		txtBalancePoint.setText(String.valueOf(PreferenceHelper.getInstance()
				.getBalancePoint()) + "元");
		txtEnablePoint.setText(String.valueOf(PreferenceHelper.getInstance()
				.getEnablePoint()) + "元");

		setTitleText(this, "兑换申请");
		// Request point
		requestPoint();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_apply:
			// A logged-out user is sent to LoginActivity without any field checks, and this form
			// stays behind it.
			if (!PreferenceHelper.getInstance().isLogedIn()) {
				Toast toast = Toast.makeText(this, "请登陆。",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Intent i = new Intent(ExchangeActivity.this,
						LoginActivity.class);
				startActivity(i);
			} else {
				// While enablePoint is 0 (no user reply yet, or less than 100 available), nothing
				// else is checked.
				if (enablePoint <= 0) {
					Toast toast = Toast.makeText(this, "可用金额要达到50元以上。",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				}
				if (TextUtils.isEmpty(editBankNumber.getText())) {
					Toast toast = Toast.makeText(this, "请输入银行账号。",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				}
				if (TextUtils.isEmpty(editName.getText())) {
					Toast toast = Toast.makeText(this, "请输入开户姓名。",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				}
				if (TextUtils.isEmpty(editPassword.getText())) {
					Toast toast = Toast.makeText(this, "请输入密码。",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				}
				// Spinner position 0 maps to 100 and position 1 maps to 200, matching the two
				// items added in onCreate.
				if (spMoney.getSelectedItemPosition() == 0) {
					submitPoint = 100;
				} else if (spMoney.getSelectedItemPosition() == 1) {
					submitPoint = 200;
				}

				// Compares against the rounded amount. With 250 available, enablePoint is 200, so
				// both choices pass. With 150 available it is 100, so choosing 200 is refused.
				if (submitPoint > enablePoint) {
					Toast toast = Toast.makeText(this, "申请金额不能大于可用金额。",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				}
				if (submitPoint < 100) {
					Toast toast = Toast.makeText(this, "申请金额不能小于100元。",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				}
				requestExchange();
			}
			break;
		default:
			break;
		}
	}

	private void requestPoint() {
		StringBuilder url = new StringBuilder();
		String docurl = "http://www.rewards-service.example/WebService/GetUserByDeviceID";
		url.append(docurl);

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("deviceID", PreferenceHelper.getInstance().getDeviceID());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		if (WorkAPIHelper
				.requestUser(url.toString(), jobj, null, this)) {
			ProgressDialogHelper.show(this);
			proHeader.setVisibility(View.VISIBLE);
		}
	}

	private void requestExchange() {
		StringBuilder url = new StringBuilder();
		String docurl = "https://www.rewards-service.example/WebService/AddExchangeHistory";
		url.append(docurl);

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("phoneNumber", PreferenceHelper.getInstance().getLoginId());
			// Banks are sent as 1-based indexes into R.array.banks, so the first entry is sent as
			// 1.
			jobj.put("bank", spBank.getSelectedItemPosition() + 1);
			jobj.put("cardNumber", editBankNumber.getText());
			jobj.put("name", editName.getText());
			jobj.put("price", submitPoint);
			jobj.put("type", 1);
			jobj.put("password", editPassword.getText());
			jobj.put("deviceID", PreferenceHelper.getInstance().getDeviceID());
		} catch (JSONException e) {

			e.printStackTrace();
		}
		// The apply button is disabled only when the request starts; onListCompleted or
		// onListFailed enables it again.
		if (WorkAPIHelper.requestExchange(url.toString(), jobj,
				null, this)) {
			ProgressDialogHelper.show(this);
			proHeader.setVisibility(View.VISIBLE);
			btnApply.setEnabled(false);
		}
	}

	@Override
	public void onListCompleted(Money8ListWorker worker,
			Money8ListRequest request) {
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);
		// The button is enabled on every reply, including the user refresh, which never disabled
		// it.
		btnApply.setEnabled(true);
		if (worker != null && request != null) {
			if (worker instanceof UserWorker) {
				UserEntity entity = (UserEntity) request.getResult();
				// The value is cast to int and then integer-divided. For example, 250 becomes 2
				// and then 200, so only whole hundreds can be applied for.
				enablePoint = ((int) entity.getEnablePoint() / 100) * 100;
				txtBalancePoint.setText(String
						.valueOf(entity.getBalancePoint())
						+ "元");
				txtEnablePoint.setText(String
						.valueOf(enablePoint) + "元");
				PreferenceHelper.getInstance().setTotalPoint(
						String.valueOf(entity.getTotalPoint()));
				PreferenceHelper.getInstance().setBalancePoint(
						String.valueOf(entity.getBalancePoint()));
				// The stored enable point keeps the unrounded server value. The label set from it
				// in onCreate can therefore differ from the rounded value shown here.
				PreferenceHelper.getInstance().setEnablePoint(
						String.valueOf(entity.getEnablePoint()));
			}
			if (worker instanceof ResultWorker) {
				ResultEntity result = (ResultEntity) request.getResult();
				// "1", "2" and "3" are failure codes. Any other value counts as success and opens
				// MyMoneyActivity, leaving this screen on the back stack.
				if (result.getResult().equals("1")) {
					Toast toast = Toast.makeText(this, "提交失败。",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (result.getResult().equals("2")) {
					Toast toast = Toast.makeText(this, "<赚钱8>密码错误。",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (result.getResult().equals("3")) {
					Toast toast = Toast.makeText(this, "可用金额不够。",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Toast toast = Toast.makeText(this, "提交成功。",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					startActivity(new Intent(ExchangeActivity.this,
							MyMoneyActivity.class));
				}

			}
		}
	}

	@Override
	public void onListFailed(Money8ListWorker worker) {
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);
		btnApply.setEnabled(true);
	}
}
