/*
 * Dialog that collects server host, port, service name, user name and password, passes them to
 * SNSService.login and then closes. The layout and the OK listener are set in onStart, which runs
 * each time the dialog is shown, so the fields exist whenever onClick reads them.
 */
package com.obronix;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.velvivel.R;
import com.obronix.client.SNSService;

public class SettingsDialog extends Dialog implements View.OnClickListener {
	private SNSService snsSvc = SNSService.getSnsService();
	
	public SettingsDialog(Context ctx) {
		super(ctx);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		setContentView(R.layout.lock_screen);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		setTitle("SNS Server Settings");
		Button ok = (Button) this.findViewById(R.string.weibosdk_demo_share_webpage_template);
		ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String host 	= getText(R.string.weibosdk_demo_test_webpage_url);
		String port 	= getText(R.string.weibosdk_demo_test_music_url);
		String service 	= getText(R.string.weibosdk_demo_test_video_url);
		String username = getText(R.string.weibosdk_demo_test_voice_url);
		String password = getText(R.string.weibosdk_demo_share_text_template);
		// The user name fills two consecutive login parameters, and the port is passed as a
		// string.
		snsSvc.login(host, port, service, username, username, password);
		dismiss();
	}
	
	/**
	 * Reads an EditText by id from the dialog's layout; the cast fails if that id is not an
	 * EditText.
	 */
	private String getText(int id) {
		EditText widget = (EditText) this.findViewById(id);
		return widget.getText().toString();
	}
}
