/*
 * Lets the user answer a friend request whose sender id arrives as the "from" extra of the
 * launching Intent. One button accepts and the other refuses through SNSService, and the screen
 * finishes after any click.
 */
package com.obronix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velvivel.R;
import com.obronix.client.SNSService;

public class Subscription extends Activity {

	private MyOnClickListener mClickListener = new MyOnClickListener();
	private SNSService snsSvc = SNSService.getSnsService();
	private String from = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		findViewById(R.string.weibosdk_demo_share_music_template).setOnClickListener(mClickListener);
		findViewById(R.string.weibosdk_demo_share_video_template).setOnClickListener(mClickListener);
		
		// from stays null when the extra is missing, and that null is then passed to the service.
		from = getIntent().getStringExtra("from");
	}
 

	private class MyOnClickListener implements View.OnClickListener
	{

		public MyOnClickListener()
		{
		}

		@Override
		public void onClick(View v)
		{
			// Clicks on any other view skip both calls yet still finish the screen.
			switch( v.getId() ) {
			case R.string.weibosdk_demo_share_music_template:
				snsSvc.acceptFriend(from);
				break;
			case R.string.weibosdk_demo_share_video_template:
				snsSvc.refuseFriend(from);
				break;
			}
			Subscription.this.finish();
		}
	}
}
