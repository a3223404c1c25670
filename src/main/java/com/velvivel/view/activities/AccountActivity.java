/*
 * Shows the logged-in phone number and offers two actions: opening EditPasswordActivity with a
 * Type extra of "Edit", or deleting the account. Deleting needs confirmation first. The dialog's
 * positive button calls requestDeleteUser, which posts the phone number as JSON. If the request
 * starts, it shows progress and disables the delete button. The reply arrives in onListCompleted
 * or onListFailed, and both undo those UI changes. Only a result of "0" clears the stored login
 * state and opens IntroActivity.
 */
package com.velvivel.view.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends ParentsActivity implements
		View.OnClickListener {

	private ImageButton btnPassword;
	private ImageButton btnDelete;

	private TextView txtPhoneNumber;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.account);
		
		checkUpdateVersion(this,false);
		
		setTitleText(this, "账号设置");
		
		initLeftMenu(this);
		
		btnPassword = (ImageButton) findViewById(R.id.btn_edit_password);
		btnDelete = (ImageButton) findViewById(R.id.btn_delete_account);
		txtPhoneNumber = (TextView) findViewById(R.id.txt_phone);
		
		// The shown number is the stored login id, the same value later sent as phoneNumber when
		// deleting.
		txtPhoneNumber.setText(PreferenceHelper.getInstance().getLoginId());
		
		btnPassword.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		
	}

	public void onClick(View v) {

		Intent intent;
		
		switch (v.getId()) {
		case R.id.btn_edit_password:
			intent = new Intent(this, EditPasswordActivity.class);  
			intent.putExtra("Type", "Edit");
			startActivity(intent);
			break;
		case R.id.btn_delete_account:
			// Nothing is sent from here: only the positive button (mDeleteClick) triggers
			// requestDeleteUser, and the negative button has no listener, so it just closes the
			// dialog.
			new AlertDialog.Builder(this)
							.setTitle("删除账号")
			                .setMessage("您的所有数据将会丢失，确定要删除账号吗？")
			                .setPositiveButton("确定",
			                        mDeleteClick)
			                .setNegativeButton("取消", 
			                        null)
							.show();
			break;
		}
	}

	private void requestDeleteUser() {
		StringBuilder url = new StringBuilder();
		String docurl = "http://www.service-host.example/WebService/DeleteUser";
		url.append(docurl);

		JSONObject jobj = new JSONObject();
		try {
			// A JSONException is only printed, so the request would still go out without the phone
			// number.
			jobj.put("phoneNumber", PreferenceHelper.getInstance().getLoginId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Progress and the disabled button are applied only when requestRegist returns true;
		// disabling the button stops a second delete until a callback enables it again.
		if(WorkAPIHelper.requestRegist(url.toString(), jobj, null, this)){
			ProgressDialogHelper.show(this);
			proHeader.setVisibility(View.VISIBLE);
			btnDelete.setEnabled(false);
		}
	}
	
	
	
	public void onListCompleted(Money8ListWorker worker,
			Money8ListRequest request) {
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);
		btnDelete.setEnabled(true);
		if (worker != null && request != null) {
			// Checking the worker type first is what makes the cast of request.getResult() to
			// ResultEntity hold.
			if (worker instanceof ResultWorker) {
				ResultEntity entity = (ResultEntity) request
						.getResult();
				// "0" means success: the login flag, login id and advert-watch flag are reset
				// before going to IntroActivity. "1" shows a failure toast, and any other value
				// shows nothing.
				if (entity.getResult().equals("0")) {
					
					PreferenceHelper.getInstance().setLogedIn(false);
					PreferenceHelper.getInstance().setLoginId("");
					PreferenceHelper.getInstance().setIsWatchAdvert(false);
					
					Toast toast=Toast.makeText(this, "删除成功。", Toast.LENGTH_SHORT);    
					toast.setGravity(Gravity.CENTER, 0, 0);  
					toast.show();    
					
					Intent intent = new Intent(this, IntroActivity.class);
					startActivity(intent);

				} else if (entity.getResult().equals("1")) {
					
					Toast toast=Toast.makeText(this, "删除失败。", Toast.LENGTH_SHORT);    
					toast.setGravity(Gravity.CENTER, 0, 0);  
					toast.show();    
					
				}
			}
		}
	}

	/**
	 * Reverts the same three UI changes requestDeleteUser made and leaves the stored login state
	 * as it was.
	 */
	public void onListFailed(Money8ListWorker worker) {
		proHeader.setVisibility(View.GONE);
		ProgressDialogHelper.dismiss();
		btnDelete.setEnabled(true);
	}
	
	/**
	 * Handler for the confirmation dialog's positive button; it ignores which dialog and button
	 * fired it.
	 */
	DialogInterface.OnClickListener mDeleteClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
        	requestDeleteUser();
        }
    };
}
