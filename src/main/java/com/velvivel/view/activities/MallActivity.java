/*
 * Shows the user's balance and spendable amount, and lets a logged-in user trade that amount for a
 * 50 or 100 recharge card sent to a phone number. onCreate first shows the amounts stored in
 * preferences, then sends a user lookup by device ID and a product list fetch. Both replies, and
 * the later exchange reply, arrive in onListCompleted, which tells them apart by worker type. The
 * user reply sets enablePoint and the product reply fills arrProduct; onClick checks both before
 * requestExchange posts the order.
 */
package com.velvivel.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velvivel.R;
import com.velvivel.controller.PreferenceHelper;
import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.ProductListWorker;
import com.velvivel.model.ResultWorker;
import com.velvivel.model.UserWorker;
import com.velvivel.model.entry.ProductEntity;
import com.velvivel.model.entry.ResultEntity;
import com.velvivel.model.entry.UserEntity;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.utils.ProgressDialogHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MallActivity extends ParentsActivity implements
		View.OnClickListener {
	private ImageButton btnApply;
	private EditText editPhone, editPassword;
	private TextView txtBalancePoint, txtEnablePoint, txtInputPwd;
	private RadioButton rbtn_card50, rbtn_card100;
	/**
	 * Product list from the server: index 0 backs the 50 card button and index 1 the 100 card
	 * button. It is null until the product reply arrives.
	 */
	private ArrayList<ProductEntity> arrProduct;
	/**
	 * Spendable amount rounded down to a multiple of 50. It is set only from the user reply and
	 * stays 0 until then, which onClick treats as too little.
	 */
	int enablePoint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mall);
		checkUpdateVersion(MallActivity.this, false);
		
		// 初始化页面组件
		btnApply = (ImageButton) findViewById(R.id.btn_apply);
		txtBalancePoint = (TextView) findViewById(R.id.txt_balance_point);
		txtEnablePoint = (TextView) findViewById(R.id.txt_enable_point);
		txtInputPwd = (TextView) findViewById(R.id.txt_input_pwd);
		editPassword = (EditText) findViewById(R.id.edit_password);
		editPhone = (EditText) findViewById(R.id.edit_phone_number);
		rbtn_card50 = (RadioButton) findViewById(R.id.rbtn_card50);
		rbtn_card100 = (RadioButton) findViewById(R.id.rbtn_card100);
		
		txtInputPwd.setText("输入<赚钱8>密码");
		
		btnApply.setOnClickListener(this);
		
		// Stored values are shown until the user reply replaces them; the stored enable point is
		// the unrounded figure.
		txtBalancePoint.setText(PreferenceHelper.getInstance().getBalancePoint() + "元");
		txtEnablePoint.setText(PreferenceHelper.getInstance().getEnablePoint() + "元");
		setTitleText(MallActivity.this, "商城");
		
		initLeftMenu(MallActivity.this);
		
		// Both requests go out together, and their replies can arrive in either order.
		requestPoint();
		requestProducts();
	}

	@Override
	public void onClick(View v) {
		Toast toast;
		Intent mIntent;
		
		switch (v.getId()) {
		case R.id.btn_apply:

			if(!PreferenceHelper.getInstance().isLogedIn()){
				toast = Toast.makeText(MallActivity.this, "请登陆。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
				mIntent = new Intent(MallActivity.this, LoginActivity.class);
				startActivity(mIntent);
				
			}else {
				
				// enablePoint is already rounded to multiples of 50, so any amount under 50 shows
				// up here as 0.
				if(enablePoint <= 0){
					toast = Toast.makeText(MallActivity.this, "可用金额要达到50元以上。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
				}else if(!rbtn_card50.isChecked() && !rbtn_card100.isChecked()){
					toast = Toast.makeText(MallActivity.this, "请选择充值卡。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
				}else if(TextUtils.isEmpty(editPhone.getText())){
					toast = Toast.makeText(MallActivity.this, "请输入充值手机号。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
				}else if(TextUtils.isEmpty(editPassword.getText())){
					toast = Toast.makeText(MallActivity.this, "请输入密码。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
				}else {
					// 充值卡    判断可用金额是否大于充值卡金额
					int submitPoint=0;
					if (rbtn_card50.isChecked()) {
						// The cast drops any fraction of the price before it is compared.
						submitPoint = (int) arrProduct.get(0).getPrice();

					} else if (rbtn_card100.isChecked()) {
						submitPoint = (int) arrProduct.get(1)
								.getPrice();

					}
					// Compares the chosen card's price with the rounded spendable amount; for
					// example, price 100 against enablePoint 50 is rejected here before any
					// request is sent.
					if (submitPoint > enablePoint) {
						toast = Toast.makeText(MallActivity.this, "申请金额不能大于可用金额。", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					requestExchange();
				}
			}

			break;

		}
	}
	
	private void requestPoint() {
		StringBuilder url = new StringBuilder();
		String docurl = "http://www.service-host.example/WebService/GetUserByDeviceID";
		url.append(docurl);

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("deviceID", PreferenceHelper.getInstance().getDeviceID());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The progress indicator appears only when the helper reports that the request was
		// started.
		if (WorkAPIHelper.requestUser(url.toString(), jobj, null,
				MallActivity.this)) {
			ProgressDialogHelper.show(this);
			proHeader.setVisibility(View.VISIBLE);
		}

	}
	
	private void requestProducts() {
		String docurl = "http://www.service-host.example/WebService/GetProductsByCategoryID?categoryID=1";

		// The product request sends no body, because the category is carried in the query string.
		JSONObject jobj = null;

		if (WorkAPIHelper.requestProducts(docurl, jobj, null,
				MallActivity.this)) {
			ProgressDialogHelper.show(this);
			proHeader.setVisibility(View.VISIBLE);
		}

	}
	
	private void requestExchange(){
		ProductEntity product=null;
		if (rbtn_card50.isChecked()) {
			product=arrProduct.get(0);

		} else if (rbtn_card100.isChecked()) {
			product=arrProduct.get(1);

		}
		StringBuilder url = new StringBuilder();
		String docurl = "https://www.service-host.example/WebService/AddExchangeHistory";
		url.append(docurl);

		JSONObject jobj = new JSONObject();
		try {
			// phoneNumber is the account's login ID, while cardNumber is the phone number typed in
			// to be recharged; type is always 2 for this exchange.
			jobj.put("phoneNumber", PreferenceHelper.getInstance().getLoginId());
			jobj.put("productID", product.getId());
			jobj.put("price", product.getPrice());
			jobj.put("cardNumber", editPhone.getText());
			jobj.put("type", 2);
			jobj.put("password", editPassword.getText());
			jobj.put("deviceID", PreferenceHelper.getInstance().getDeviceID());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (WorkAPIHelper.requestExchange(url.toString(), jobj, null,
				MallActivity.this)) {
			ProgressDialogHelper.show(MallActivity.this);
			proHeader.setVisibility(View.VISIBLE);
			// The button stays disabled until either callback re-enables it, which blocks a second
			// submission while one is pending.
			btnApply.setEnabled(false);
		}
	}
	
	@Override
	public void onListCompleted(Money8ListWorker worker, Money8ListRequest request) {
		// Each completion, whatever request it answers, hides the progress UI and re-enables the
		// apply button.
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);
		btnApply.setEnabled(true);
		
		Toast toast;
		if (null != worker && null != request) {
			
			if(worker instanceof UserWorker){
				UserEntity entity = (UserEntity) request.getResult();
				// The cast to int happens before the division, so integer division rounds down to
				// a multiple of 50: 137.5 becomes 137, then 137 / 50 = 2, then 2 * 50 = 100; 49
				// gives 0.
				enablePoint = (int) entity.getEnablePoint() / 50 * 50;
				txtBalancePoint.setText(String.valueOf(entity.getBalancePoint()) + "元");
				txtEnablePoint.setText(String.valueOf(enablePoint) + "元");
				 
				// Preferences keep the server's raw enable point, not the rounded enablePoint.
				PreferenceHelper.getInstance().setTotalPoint(
						String.valueOf(entity.getTotalPoint()));
				PreferenceHelper.getInstance().setBalancePoint(
						String.valueOf(entity.getBalancePoint()));
				PreferenceHelper.getInstance().setEnablePoint(
						String.valueOf(entity.getEnablePoint()));
			}
			
			if(worker instanceof ProductListWorker){
				arrProduct = (ArrayList<ProductEntity>) request
						.getResult();
				// The card choices are made visible once arrProduct has been set.
				rbtn_card100.setVisibility(RadioButton.VISIBLE);
				rbtn_card50.setVisibility(RadioButton.VISIBLE);
			}
			
			if(worker instanceof ResultWorker){
				ResultEntity result = (ResultEntity) request.getResult();
				
				// Result codes are "1" for a failed submit, "2" for a wrong password and "3" for
				// too little spendable amount; any other code counts as success.
				if(result.getResult().equals("1")){
					toast = Toast.makeText(MallActivity.this, "提交失败。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
				}else if(result.getResult().equals("2")){
					toast = Toast.makeText(MallActivity.this, "<赚钱8>密码错误。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
				}else if(result.getResult().equals("3")){
					toast = Toast.makeText(MallActivity.this, "可用金额不够。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					
				}else{
					toast = Toast.makeText(MallActivity.this, "提交成功。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// On success the money screen opens on top, and this activity stays on the
					// back stack.
					startActivity(new Intent(MallActivity.this, MyMoneyActivity.class));
				}
			}
		}
	}
	
	@Override
	public void onListFailed(Money8ListWorker worker) {
		// A failed request only restores the UI; no message is shown.
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);
		btnApply.setEnabled(true);
		
	}

}
