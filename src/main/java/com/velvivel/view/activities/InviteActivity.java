package com.velvivel.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.velvivel.R;
import com.velvivel.controller.PreferenceHelper;
import com.velvivel.model.Money8ListWorker;
import com.velvivel.request.Money8ListRequest;
import com.velvivel.view.UpdateManager;

/**
 * Invites friends: the invitation goes to a WeChat chat or the WeChat timeline, or to QQ and
 * Weibo through the system's share chooser.
 */
public class InviteActivity extends ParentsActivity implements View.OnClickListener {

	private TextView txtName;
	private IWXAPI api;

	/** The invitation, with the app's download link (stored by the update check). */
	String invitation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_pop);
		// The update check stores the download link; the invitation takes it once the check answers.
		new UpdateManager(this, false) {
			@Override
			public void onListCompleted(Money8ListWorker worker, Money8ListRequest request) {
				super.onListCompleted(worker, request);
				showInvitation();
			}
		}.checkUpdate();
		setTitleText(this, "邀请好友");
		initLeftMenu(this);

		txtName = (TextView) findViewById(R.id.txt_name);
		showInvitation();

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.registerApp("YOUR_WECHAT_APP_ID");

		findViewById(R.id.btn_weixin).setOnClickListener(this);
		findViewById(R.id.btn_pengyou).setOnClickListener(this);
		findViewById(R.id.btn_qq).setOnClickListener(this);
		findViewById(R.id.btn_weibo).setOnClickListener(this);
	}

	/** Shows the invitation with the download link stored so far. */
	private void showInvitation() {
		invitation = "锁屏看广告就能赚钱，快来和我一起赚钱吧！下载地址："
				+ PreferenceHelper.getInstance().getUpdateLink();
		txtName.setText(invitation);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_weixin:
			sendToWeChat(SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.btn_pengyou:
			sendToWeChat(SendMessageToWX.Req.WXSceneTimeline);
			break;
		case R.id.btn_qq:
		case R.id.btn_weibo:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, invitation);
			startActivity(Intent.createChooser(share, "邀请好友"));
			break;
		}
	}

	/** Sends the invitation to WeChat as a web page: a chat (session) or the timeline. */
	private void sendToWeChat(int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = PreferenceHelper.getInstance().getUpdateLink();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "邀请好友";
		msg.description = invitation;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
}
