/*
 * Lets a logged-in user view and edit their sex and birth date. onCreate first shows the values
 * stored in preferences, then requests the server's copy by login ID, and that reply overwrites
 * the radio buttons and the birthday. The birthday button opens a date picker built in
 * onCreateDialog, which writes back into the shared birthday string. Save checks the input and
 * posts the birthday and sex, and only a success result copies them into preferences.
 */
package com.velvivel.view.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.velvivel.R;
import com.velvivel.controller.PreferenceHelper;
import com.velvivel.controller.WorkAPIHelper;
import com.velvivel.data.Money8DBHelper;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.model.ResultWorker;
import com.velvivel.model.UserWorker;
import com.velvivel.model.entry.ResultEntity;
import com.velvivel.model.entry.UserEntity;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.utils.ProgressDialogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends ParentsActivity implements View.OnClickListener {
	Money8DBHelper mHelper;
	SQLiteDatabase db;
	ContentValues row;

	private final int DATE_DIALOG = 1;
	private final int TIME_DIALOG = 2;
	/**
	 * Shared by the picker, the save request and the user reply; an empty value means no date was
	 * chosen and blocks saving.
	 */
	String birthday="";
	private ImageButton btnCancle, btnSave;
	private RadioButton rbtnMan, rbtnWoman;
	private Button btnBirthday;
	boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_info);
		checkUpdateVersion(MyInfoActivity.this, false);

		//初始化页面组件
		setTitleText(MyInfoActivity.this, "我的信息");
		initLeftMenu(MyInfoActivity.this);
		
		btnSave = (ImageButton) findViewById(R.id.btn_save);
		btnCancle = (ImageButton) findViewById(R.id.btn_cancle);
		btnBirthday = (Button) findViewById(R.id.btn_birthday);

		rbtnWoman = (RadioButton) findViewById(R.id.rbtn_woman);
		rbtnMan = (RadioButton) findViewById(R.id.rbtn_man);

		btnSave.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		btnBirthday.setOnClickListener(new BtnDateOnClickListener(DATE_DIALOG));
		
		// A stored sex of 1 selects man, and any other value selects woman, so one button is
		// always checked after this.
		if(PreferenceHelper.getInstance().getSex() == 1 ){
			rbtnMan.setChecked(true);
		}else{
			rbtnWoman.setChecked(true);
		}
		birthday = PreferenceHelper.getInstance().getAge();
		btnBirthday.setText(birthday);
		
		requestUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			MyInfoActivity.this.finish();
			break;
		case R.id.btn_save:
			if (rbtnMan.isChecked() || rbtnWoman.isChecked()) {
				if(birthday.equals("")){
					Toast toast = Toast.makeText(MyInfoActivity.this, "请选择出生年。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					requestSetUserInfo();
				}		
			} else {
				Toast toast = Toast.makeText(MyInfoActivity.this, "请选择性别。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Date date=null;

		// Lenient parsing also accepts the unpadded form the picker writes, such as "1990-3-5"; a
		// failed parse leaves date null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = sdf.parse(birthday);
		} catch (Exception e) {
		}
		Calendar calendar = Calendar.getInstance();
		// an unset or unparsable birthday starts the picker at today
		if (date != null) {
			calendar.setTime(date);
		}

		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker datePicker, int year,
						int month, int dayOfMonth) {
					// The picker's month is zero-based, hence the +1; choosing 5 March 1990 passes
					// month 2 and yields "1990-3-5", with no zero padding.
					birthday = "" + year + "-" + (month + 1) + "-" + dayOfMonth;
					btnBirthday.setText(birthday);

				}
			};
			
			// showDialog builds a dialog once per id and then reuses it, so the start date comes
			// from birthday as it was when the picker was first opened.
			dialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}
	
	/**
	 * Opens the managed dialog whose id it was given, so the date button reaches onCreateDialog
	 * through showDialog.
	 */
	private class BtnDateOnClickListener implements View.OnClickListener {
		private int dialogId = 0;

		public BtnDateOnClickListener(int dialogId) {
			this.dialogId = dialogId;
		}

		public void onClick(View view) {
			MyInfoActivity.this.showDialog(dialogId);
		}
	}
	
	private void requestUserInfo() {
		StringBuilder url = new StringBuilder();
		String docurl = "http://www.service-host.example/WebService/GetUserByPhoneNumber";
		url.append(docurl);

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("phoneNumber", PreferenceHelper.getInstance().getLoginId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (WorkAPIHelper.requestUser(url.toString(), jobj, null,
				MyInfoActivity.this)) {
			ProgressDialogHelper.show(this);
			proHeader.setVisibility(View.VISIBLE);
		}

	}
	
	private void requestSetUserInfo() {
		StringBuilder url = new StringBuilder();
		String docurl = "http://www.service-host.example/WebService/SetUser";
		url.append(docurl);

		JSONObject jobj = new JSONObject();
		try {
			jobj.put("phoneNumber", PreferenceHelper.getInstance().getLoginId());
			// The birthday string is sent in the age field, and sex is encoded as 1 for man and 0
			// for woman.
			jobj.put("age", birthday);
			jobj.put("sex", rbtnMan.isChecked() ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The update goes through requestRegist, and its reply comes back as a ResultWorker.
		if (WorkAPIHelper.requestRegist(url.toString(), jobj, null,
				MyInfoActivity.this)) {
			ProgressDialogHelper.show(this);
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
		
		if (null != worker && null != request) {
			// The server's values replace the screen, including any date already picked if this
			// reply arrives later.
			if(worker instanceof UserWorker){
				UserEntity entity = (UserEntity) request.getResult();
				
				if(entity.getSex() == 1 ){
					rbtnMan.setChecked(true);
				}else{
					rbtnWoman.setChecked(true);
				}
				birthday = entity.getAge();
				btnBirthday.setText(birthday);
			}
			if(worker instanceof ResultWorker){
				ResultEntity entity = (ResultEntity) request.getResult();
				
				// Only "0" saves the values to preferences; "1" reports a failure, and any other
				// code shows nothing.
				if(entity.getResult().equals("0")){
					PreferenceHelper.getInstance().setAge(birthday);
					PreferenceHelper.getInstance().setSex(rbtnMan.isChecked() ? 1 :0);
					Toast toast = Toast.makeText(MyInfoActivity.this, "保存成功。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else if(entity.getResult().equals("1")){
					Toast toast = Toast.makeText(MyInfoActivity.this, "保存失败。", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}
	
	@Override
	public void onListFailed(Money8ListWorker worker) {
		// A failed request re-enables Save without showing a message.
		ProgressDialogHelper.dismiss();
		proHeader.setVisibility(View.GONE);
		btnSave.setEnabled(true);
		
	}
}
