package com.velvivel.view.activities;

import android.content.Intent;
import android.os.Bundle;

import com.velvivel.controller.PreferenceHelper;

/**
 * Shares a Weibo advert: Weibo's SDK is not here, so the advert's share message and link go to
 * the system's share chooser, and the screen closes. Without extras (the lock screen's call) the
 * current advert is shared.
 */
public class WBShareActivity extends ParentsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String shareMsg = intent.getStringExtra("sharemsg");
		String linkUrl = intent.getStringExtra("linkurl");
		if (shareMsg == null) {
			shareMsg = PreferenceHelper.getInstance().getCurrentShareMsg();
			linkUrl = PreferenceHelper.getInstance().getCurrentLinkUrl();
		}

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, shareMsg + " " + linkUrl);
		startActivity(Intent.createChooser(share, "分享到微博"));
		finish();
	}
}
