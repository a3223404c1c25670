/*
 * Settings screen that opens the FAQ, notice and feedback screens, runs a version check and shows
 * the installed version name. It also has a switch backed by the "watch advert" preference.
 * onCreate sets the switch from the stored value before attaching its change listener. Turning the
 * switch on stores true, starts LockScreenService and registers the advert receiver. Turning it
 * off only stores false.
 */
package com.velvivel.view.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvivel.R;
import com.velvivel.controller.PreferenceHelper;
import com.velvivel.service.CommonMethod;
import com.velvivel.service.LockScreenService;
import com.velvivel.view.component.SlipButton;

/**
 * 系统设置页面Activity
 *
 */
public class SystemSettingActivity extends ParentsActivity implements View.OnClickListener{

	private ImageButton btnFaq;
	private ImageButton btnNotice;
	private ImageButton btnFeedback;
	private ImageButton btnVersion;
	private TextView txtVersion;
	private SlipButton btnOnOff;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.system_setting);
		// The version check runs once on entry with false; the version button runs it again with
		// true.
		checkUpdateVersion(this, false);
		setTitleText(this, "系统设置");
		initLeftMenu(this);
		
		btnFaq = (ImageButton) findViewById(R.id.btn_faq);
		btnNotice = (ImageButton) findViewById(R.id.btn_notice);
		btnFeedback = (ImageButton) findViewById(R.id.btn_feedback);
		btnVersion = (ImageButton) findViewById(R.id.btn_version);
		txtVersion = (TextView) findViewById(R.id.txt_version);
		btnOnOff = (SlipButton) findViewById(R.id.btn_on_off);
		
		// The switch mirrors the stored preference. Its change listener is attached later in
		// setListener, after this initial state is set.
		if(PreferenceHelper.getInstance().isWatchAdvert())
			btnOnOff.setCheck(true);
		else
			btnOnOff.setCheck(false);
		
		btnFaq.setOnClickListener(this);
		btnNotice.setOnClickListener(this);
		btnFeedback.setOnClickListener(this);
		btnVersion.setOnClickListener(this);
		
		setListener();
		
		String version;
		// If the package lookup throws, the exception is only printed and the version text keeps
		// whatever the layout gave it.
		try {
			version = getVersionName();
			txtVersion.setText(version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	///设置状态更新监听
	private void setListener(){
		btnOnOff.SetOnChangedListener(new SlipButton.OnChangedListener() {			
			public void OnChanged(boolean CheckState) {
				// The preference is written before the service is started and the receiver is
				// registered. The off branch does nothing beyond storing false.
				if(CheckState)
				{
					PreferenceHelper.getInstance().setIsWatchAdvert(true);	
					//开启锁屏广告服务
					startService(new Intent(SystemSettingActivity.this, LockScreenService.class));
					
					//启动锁屏广告功能
					CommonMethod.registAdvertReceiver(SystemSettingActivity.this);	
					
				}
				else
				{
					PreferenceHelper.getInstance().setIsWatchAdvert(false);
										
				}
					
			}
		});
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// FAQ and notice both open SentenceActivity, with type 1 and 2 respectively. No "faq"
		// extra is added here, so SentenceActivity's faqType ends up null for the FAQ list.
		case R.id.btn_faq:
			{
				Intent i = new Intent(this, SentenceActivity.class);
				i.putExtra("type", 1);
				
				startActivity(i);
				break;
			}
		case R.id.btn_notice:
			{
				Intent i = new Intent(this, SentenceActivity.class);
				i.putExtra("type", 2);
				
				startActivity(i);
				break;
			}
		case R.id.btn_feedback:
			{
				Intent i = new Intent(this, FeedbackActivity.class);				
				startActivity(i);
				break;
			}
		case R.id.btn_version:
			{
				checkUpdateVersion(this, true);
				break;
			}
		default:
			break;
		}
	}
	
	///获取当前包版本名
	private String getVersionName() throws Exception        {
	    // 获取packagemanager的实例
	   PackageManager packageManager = getPackageManager();
	   // getPackageName()是你当前类的包名，0代表是获取版本信息
	   PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
	   // versionName is the human-readable version declared for this package, as opposed to the
	   // numeric version code.
	   String version = packInfo.versionName;
	   return version;
	}
}
